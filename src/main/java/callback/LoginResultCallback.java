package callback;

import com.common.account.bean.LoginResultBean;

/**
 * Result of one request to the account server, delivered on the main thread.
 */
public interface LoginResultCallback {
    /**
     * The server could not be reached.
     */
    void offLine();

    void onFail(String msg, String code);

    void onSuccess(LoginResultBean loginResultBean);
}
