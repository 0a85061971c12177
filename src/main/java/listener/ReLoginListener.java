/*
 * Callback adding one method, onReLogin, to BaseCallback.
 */
package listener;

import callback.BaseCallback;

public interface ReLoginListener extends BaseCallback {
    void onReLogin();
}
