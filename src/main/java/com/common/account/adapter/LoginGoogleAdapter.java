/*
 * Signs the user in with Google through Jetpack Credential Manager, sends the result to the server
 * as a login or a bind, and handles unbinding. login and bind set jumpType, show a waiting view,
 * register this adapter with LoginManager and request a Google ID token credential. handleSignIn
 * reads the sub claim from the token payload and builds the map passed to loginSfFromService.
 * Failures along that path go through showFailView, which reports bind failures to the listener
 * and shows a status view for logins. jumpType is shared by these steps and read again inside the
 * server callbacks.
 */
package com.common.account.adapter;

import callback.UnbindDialogCallback;
import callback.LoginResultCallback;
import callback.BaseCallback;

import android.net.Uri;
import android.os.CancellationSignal;
import android.text.TextUtils;
import android.util.Base64;

import androidx.credentials.Credential;
import androidx.credentials.CredentialManager;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.CustomCredential;
import androidx.credentials.GetCredentialRequest;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.exceptions.GetCredentialException;

import com.common.account.bean.LoginResultBean;
import com.common.account.core.BaseLoginAdapter;
import com.common.account.core.TypedLoginAdapter;
import com.common.account.utils.LoginFormat;
import com.common.account.utils.AccountHelper;
import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import login.LoginManager;

import org.json.JSONException;
import org.json.JSONObject;

import res.ResourceUtils;

public class LoginGoogleAdapter extends BaseLoginAdapter implements TypedLoginAdapter {

    /**
     * login sets it to 0; bind and unBind set it to 1. It decides the map keys, the waiting view
     * and whether results go to the bind or the login listeners.
     */
    private int jumpType = 0;//0 登录；1绑定

    /**
     * Created from mActivity on first use and reused after that, so it stays tied to the first
     * activity it saw.
     */
    private CredentialManager credentialManager;

    /**
     * Returns the sub claim of a JWT-style token: it splits on dots, Base64url-decodes the second
     * part and parses that as JSON. Example: for header.payload.signature, only payload is
     * decoded. A token with no dot, a payload that cannot be decoded or invalid JSON gives an
     * empty string, and a missing sub also gives an empty string through optString.
     */
    private String decodeGetSubId(String idToken) {
        // split takes a regular expression, so the dot has to be escaped.
        String[] split = idToken.split("\\.");
        if (split.length >= 2) {
            String content = base64Decode(split[1]);
            try {
                // base64Decode returns null on bad input, and isEmpty covers that case.
                if (!TextUtils.isEmpty(content)) {
                    JSONObject object = new JSONObject(content);
                    return object.optString("sub");
                }
            } catch (JSONException e) {
                log("decodeGetSubId json exception:" + e.getMessage());
            }
        }
        return "";
    }

    private String base64Decode(String str) {
        String result = null;
        try {
            // These flags match the unpadded URL-safe alphabet used in JWT segments; invalid input
            // throws IllegalArgumentException, which is caught below.
            byte[] bytes = Base64.decode(str, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
            // The bytes are turned into text with the platform default charset.
            result = new String(bytes, Charset.defaultCharset());
        } catch (IllegalArgumentException e) {
            log(e.getMessage());
        }
        return result;
    }

    private void doLoginFromService(HashMap<String, Object> map) {
        // On failure, the code -4 is flagged as the change notice. On success, a bind is reported
        // at once; a login shows a success status view and is reported when that view is
        // dismissed, or at once when there is no UI.
        loginSfFromService(jumpType, map, new LoginResultCallback() {
            @Override
            public void offLine() {
                log(" offLine");
                finishView("loading_login_tag", "login_status_tag");
            }

            public void onCancel() {
                log(" onCancel");
                finishView("loading_login_tag", "login_status_tag");
            }

            @Override
            public void onFail(String fail, String code) {
                log("loginFail code" + code + " msg " + fail);
                boolean isChangeTip = "-4".equals(code);
                showFailView(isChangeTip, getServiceFailMsg(fail, code), code);
            }

            @Override
            public void onSuccess(LoginResultBean loginResult) {
                if (isActive()) {
                    if (jumpType == 1) {
                        showToast(AccountHelper.getInstance().getString("jh_bind_suc"));
                        notifyBindSuccess(loginResult);
                    } else {
                        showView("login_status_tag", "success", new BaseCallback() {
                            @Override
                            public void onDisMiss() {
                                log("成功");
                                notifyLoginSuccess(loginResult);
                            }

                            @Override
                            public void onNoUiMiss() {
                                onDisMiss();
                            }
                        });
                    }
                }
            }
        });
    }

    private CredentialManager getCredentialManager() {
        if (credentialManager == null) {
            credentialManager = CredentialManager.Companion.create(mActivity);
        }
        return credentialManager;
    }

    private void handleSignIn(GetCredentialResponse result) {
        Credential credential = result.getCredential();

        // Only a CustomCredential of the Google ID token type is accepted; any other credential
        // fails with its type in the message.
        if (credential instanceof CustomCredential && GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL.equals(credential.getType())) {
            GoogleIdTokenCredential googleIdTokenCredential = GoogleIdTokenCredential.createFrom(credential.getData());
            // Any exception while reading the token or building the request becomes an
            // SDK:-prefixed failure, with fixed text used when the message is empty.
            try {
                String userId = decodeGetSubId(googleIdTokenCredential.getIdToken());

                // An empty sub means the token could not be read, so no server call is made.
                if (!TextUtils.isEmpty(userId)) {
                    //获取用户头像
                    Uri icon = googleIdTokenCredential.getProfilePictureUri();
                    //获取用户昵称
                    String name = googleIdTokenCredential.getDisplayName();
                    HashMap<String, Object> map = new HashMap<>();
                    // The same sub is sent as both openId and unionId.
                    map.put("openId", userId);
                    if (icon != null) {
                        map.put("icon", icon.toString());
                    }
                    map.put("unionId", userId);
                    // A bind sends the name as userName; a login sends it as both nickname and
                    // name.
                    if (jumpType == 1) {
                        map.put("userName", name);
                    } else {
                        map.put("nickname", name);
                        map.put("name", name);
                    }
                    log(" openId:" + userId + " icon:" + icon + " name:" + name);
                    doLoginFromService(map);
                } else {
                    showFailView("SDK:userId null");
                }
            } catch (Exception e) {
                String message = e.getMessage();
                if (TextUtils.isEmpty(message)) {
                    message = "get userInfo exception";
                }
                log(message);
                showFailView("SDK:" + message);
            }
        } else {
            // Catch any unrecognized custom credential type here.
            showFailView("SDK:loginType fail " + credential.getType());
        }
    }

    private void loginOrBind() {
        loadActivity();
        // A bind shows the loading view and a login shows the status view. The adapter is
        // registered as LoginManager's activity result handler before the credential request
        // starts.
        if (jumpType != 0) {
            showView("loading_login_tag");
        } else {
            showView("login_status_tag");
        }
        LoginManager.getInstance().setActivityResultHandler(this);
        login();
    }

    private void showFailView(String fail) {
        // Failures raised on the Google side always use code 0.
        showFailView(false, fail, "0");
    }

    private void showFailView(boolean isChangeTip, String fail, String code) {
        // Does nothing if the host is no longer active. Otherwise it closes both waiting views.
        // Bind failures show a toast and go to notifyBindFailed; login failures show the status
        // view on the UI thread, because this can be called from the credential executor thread.
        if (!isActive()) {
            log("showFailView mContext null");
            return;
        }
        finishView("loading_login_tag", "login_status_tag");
        if (jumpType == 1) {
            if (isChangeTip) {
                showToast(AccountHelper.getInstance().getString("jh_change_notice"));
            } else {
                showToast(AccountHelper.getInstance().getString("jh_dl_fail"));
            }
            notifyBindFailed(code);
        } else {
            mActivity.runOnUiThread(() -> showFailStatusView(fail, code));
        }
    }

    @Override
    public void bind(String id, String data) {
        log(" 绑定google");
        // id and data are ignored; a bind always goes through a fresh Google sign-in.
        jumpType = 1;
        loginOrBind();
    }

    @Override
    public int getSubType() {
        return LoginFormat.GOOGLE.getSubType();
    }

    @Override
    public int getType() {
        return LoginFormat.GOOGLE.getType();
    }

    @Override
    public void login(String id, String token) {
        super.login(id, token);
        jumpType = 0;
        log(" 进入GOOGLE登录");
        loginOrBind();
    }

    @Override
    public String loginType() {
        return LoginFormat.GOOGLE.getLoginType();
    }

    @Override
    public void unBind(String id, String unionId, String data) {
        log("解绑google");
        jumpType = 1;
        // Shows the unbind dialog with data. Confirming, or the no-UI path, shows loading and asks
        // the server to unbind id and unionId. Every server outcome closes the dialog and the
        // loading view; only success is reported as an unbind, and every other outcome is reported
        // as a close with jumpType 1.
        showView("login_un_bind", data, new UnbindDialogCallback() {
            @Override
            public void onConfirm() {
                showView("loading_login_tag");
                unBindFromService(id, unionId, new LoginResultCallback() {
                    @Override
                    public void offLine() {
                        log(" 解绑offLine");
                        finishView("login_un_bind", "loading_login_tag");
                        notifyClose(jumpType);
                    }

                    public void onCancel() {
                        log(" 解绑Cancel11");
                        finishView("login_un_bind", "loading_login_tag");
                        notifyClose(jumpType);
                    }

                    @Override
                    public void onFail(String fail, String code) {
                        finishView("login_un_bind", "loading_login_tag");
                        showToast(AccountHelper.getInstance().getString("jh_dl_fail"));
                        notifyClose(jumpType, code);
                        log("解绑失败");
                    }

                    @Override
                    public void onSuccess(LoginResultBean loginResult) {
                        log(" 解绑成功");
                        finishView("login_un_bind", "loading_login_tag");
                        notifyUnBindSuccess(loginResult);
                    }
                });
            }

            @Override
            public void onDisMiss() {
                log(" 解绑Cancel22");
                notifyClose(jumpType);
            }

            @Override
            public void onNoUiMiss() {
                onConfirm();
            }

            @Override
            public String unbindImg() {
                return "login_google_nobg";
            }
        });
    }

    private void login(){
        log("google login");
        // The web client id comes from the google_web_client_id string resource and is used to
        // build a Sign in with Google request.
        String webClientId = mActivity.getString(ResourceUtils.getResId("string", "google_web_client_id"));
        GetSignInWithGoogleOption googleIdOption = new GetSignInWithGoogleOption.Builder(webClientId).build();
        GetCredentialRequest request = new GetCredentialRequest.Builder().addCredentialOption(googleIdOption).build();
        CancellationSignal cancellationSignal = new CancellationSignal();
        // Runs if this signal is cancelled, and reports the cancel as a login failure.
        cancellationSignal.setOnCancelListener(() -> {
            log("google login cancel");
            showFailView("SDK:login cancel");
        });
        // A new single-thread executor for each request; both callbacks shut it down, so its
        // thread ends once a result or error arrives.
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        getCredentialManager().getCredentialAsync(
                mActivity,
                request,
                cancellationSignal, executorService, new CredentialManagerCallback<GetCredentialResponse, GetCredentialException>() {
                    @Override
                    public void onError(GetCredentialException e) {
                        log("getCredentialAsync error:" + e.getMessage());
                        executorService.shutdown();
                        // An empty exception message is replaced with fixed text, so the failure
                        // always carries a reason.
                        String error = TextUtils.isEmpty(e.getMessage()) ? "SDK:GetCredentialException" : "SDK:" + e.getMessage();
                        showFailView(error);
                    }

                    @Override
                    public void onResult(GetCredentialResponse getCredentialResponse) {
                        executorService.shutdown();
                        handleSignIn(getCredentialResponse);
                    }
                });
    }
}
