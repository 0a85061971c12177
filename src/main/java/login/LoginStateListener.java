/*
 * One method per notice that LoginProvider forwards; each notify method there calls exactly one of
 * these with the arguments it received, and only while a listener is set.
 */
package login;

/**
 * What the game hears of the login module; handed in with LoginProvider.setListener.
 */
public interface LoginStateListener {
    void onLoginSuccess();

    void onLoginFailed(String msg, String code);

    void onLoginCancelled();

    void onLogout();

    void onTokenExpired();

    void onUserCenterClosed();

    void onBindResult(String result);

    void onReplaceResult(String result);

    void onUnbindResult(String result);

    void onCancellationResult(String result);

    void onCancellationSuccess();

    void onQuerySuccess(String key, String value);

    void onQueryFailed(String key, String msg);

    void onUploadSuccess(String key);

    void onUploadFailed(String key);
}
