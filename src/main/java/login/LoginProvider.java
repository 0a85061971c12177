/*
 * Fans login module notices out to one LoginStateListener. Each notify method builds a short log
 * text, passes it to deliver, and calls the matching listener method with its own arguments only
 * when deliver reports a listener is set. setListener may replace or clear the listener at any
 * time, and later notices go to whichever is set then.
 */
package login;

import com.common.account.utils.AccountHelper;

/**
 * Hands each result to the game's listener; with none set the notice is only logged.
 */
public class LoginProvider {
    private static final LoginProvider instance = new LoginProvider();
    /**
     * Single listener; setting another replaces it, and setting null stops forwarding.
     */
    private LoginStateListener listener;

    public static LoginProvider getInstance() {
        return instance;
    }

    public void setListener(LoginStateListener listener) {
        this.listener = listener;
    }

    /**
     * Every notice is logged first, whether or not it reaches the game; the return value tells the
     * caller whether to forward.
     */
    private boolean deliver(String notice) {
        AccountHelper.log("LoginProvider " + notice + (listener == null ? " (no listener)" : ""));
        return listener != null;
    }

    public void notifyLoginSuccess() {
        if (deliver("loginSuccess")) {
            listener.onLoginSuccess();
        }
    }

    public void notifyLoginFailed(String msg, String code) {
        // The log text puts code before msg, while the listener receives msg first, then code.
        if (deliver("loginFailed " + code + " " + msg)) {
            listener.onLoginFailed(msg, code);
        }
    }

    public void notifyLoginCancelled() {
        if (deliver("loginCancelled")) {
            listener.onLoginCancelled();
        }
    }

    public void notifyLogout() {
        if (deliver("logout")) {
            listener.onLogout();
        }
    }

    public void notifyTokenExpired() {
        if (deliver("tokenExpired")) {
            listener.onTokenExpired();
        }
    }

    public void notifyUserCenterClosed() {
        if (deliver("userCenterClosed")) {
            listener.onUserCenterClosed();
        }
    }

    public void notifyBindResult(String result) {
        if (deliver("bindResult " + result)) {
            listener.onBindResult(result);
        }
    }

    public void notifyReplaceResult(String result) {
        if (deliver("replaceResult " + result)) {
            listener.onReplaceResult(result);
        }
    }

    public void notifyUnbindResult(String result) {
        if (deliver("unbindResult " + result)) {
            listener.onUnbindResult(result);
        }
    }

    public void notifyCancellationResult(String result) {
        if (deliver("cancellationResult " + result)) {
            listener.onCancellationResult(result);
        }
    }

    public void notifyCancellationSuccess() {
        if (deliver("cancellationSuccess")) {
            listener.onCancellationSuccess();
        }
    }

    public void notifyQuerySuccess(String key, String value) {
        // Only the key is logged; the value reaches the listener but never the log.
        if (deliver("querySuccess " + key)) {
            listener.onQuerySuccess(key, value);
        }
    }

    public void notifyQueryFailed(String key, String msg) {
        // Here both key and message are logged, as they are forwarded.
        if (deliver("queryFailed " + key + " " + msg)) {
            listener.onQueryFailed(key, msg);
        }
    }

    public void notifyUploadSuccess(String key) {
        if (deliver("uploadSuccess " + key)) {
            listener.onUploadSuccess(key);
        }
    }

    public void notifyUploadFailed(String key) {
        if (deliver("uploadFailed " + key)) {
            listener.onUploadFailed(key);
        }
    }
}
