/*
 * UserCenterView casts its callback to this and calls exactly one of these methods per button tap.
 */
package listener;

import callback.BaseCallback;

/**
 * Actions of the account centre.
 */
public interface SecurityListener extends BaseCallback {
    void onLogout();

    void onBind(String type);

    void onUnbind(String type, String id, String token, String widget);

    void onRelogin();

    void onCancelAccount();
}
