/*
 * Each public request builds a params map, picks a path and goes through post. post reads the URL
 * and token on the caller's thread, then runs the HTTP exchange on one background thread, so
 * requests go out one at a time in call order. request turns an answer into LoginResultCallback
 * calls by its code, and gameInfo does the same for GameInfoCallback, reading a top-level "value".
 * The switchAccount mark is state shared between setSwitchAccount and the next requestLogin.
 */
package com.common.account.utils;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.common.account.bean.LoginResultBean;
import com.common.common.ActivityTracker;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import callback.LoginResultCallback;
import listener.GameInfoCallback;
import login.LoginManager;
import login.LoginProvider;

/**
 * The one client of the account server: JSON over HTTP POST to the "account_server_url" setting
 * (manifest meta-data, else the string resource), sent on a background thread. Every answer is
 * {code, msg, data}; code "0" is success. Callbacks run on the main thread.
 */
public class AccountRequestManager {
    /**
     * Eager singleton, so the handler and executor exist from class load on.
     */
    private static final AccountRequestManager instance = new AccountRequestManager();
    private final Gson gson = new Gson();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * One worker thread: requests are sent strictly one after another, in the order they were
     * posted.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Copied into params and cleared by each requestLogin, so one setSwitchAccount(true) marks at
     * most one login.
     */
    private boolean switchAccount = false;

    public static AccountRequestManager getInstance() {
        return instance;
    }

    /**
     * Raw answer hook: offLine when no JSON came back, otherwise onAnswer with the parsed object,
     * whatever its code.
     */
    private interface Answer {
        void offLine();

        void onAnswer(JsonObject json);
    }

    private void log(String content) {
        AccountHelper.log("AccountRequestManager " + content);
    }

    private String serverUrl() {
        return ActivityTracker.getMetaData("account_server_url",
                AccountHelper.getInstance().getString("account_server_url"));
    }

    /**
     * Posts params to path with the stored token of the logged-in user.
     */
    private void post(final String path, final Map<String, Object> params, final Answer answer) {
        final String url = serverUrl() + path;
        // Read now, on the caller's thread, so the request carries the session of the moment it
        // was made; a null or empty token sends no token header.
        final String token = LoginManager.getInstance().getToken();
        // Serialized before queuing, so later changes to the params map do not reach this request.
        final String body = gson.toJson(params);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                JsonObject json = null;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    if (!TextUtils.isEmpty(token)) {
                        conn.setRequestProperty("token", token);
                    }
                    // The body is written and the stream closed before the response is read.
                    try (OutputStream out = conn.getOutputStream()) {
                        out.write(body.getBytes(StandardCharsets.UTF_8));
                    }
                    // HttpURLConnection throws IOException from getInputStream on an error status
                    // such as 404 or 500, so those answers end as offLine rather than onFail.
                    try (Reader in = new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8)) {
                        json = gson.fromJson(in, JsonObject.class);
                    }
                } catch (IOException | RuntimeException e) {
                    log(path + " offline: " + e);
                }
                // Final copy, so the main-thread Runnable can capture it.
                final JsonObject result = json;
                // Both outcomes are delivered on the main thread, after the background exchange
                // has finished.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result == null) {
                            answer.offLine();
                        } else {
                            answer.onAnswer(result);
                        }
                    }
                });
            }
        });
    }

    private void request(String path, Map<String, Object> params, final LoginResultCallback callback) {
        post(path, params, new Answer() {
            @Override
            public void offLine() {
                callback.offLine();
            }

            @Override
            public void onAnswer(JsonObject json) {
                // Missing fields parse as null; the code "0".equals check below is null-safe, so a
                // reply with no code goes to onFail with a null code.
                LoginResultBean bean = gson.fromJson(json, LoginResultBean.class);
                if ("0".equals(bean.getCode())) {
                    callback.onSuccess(bean);
                } else {
                    callback.onFail(bean.getMsg(), bean.getCode());
                }
            }
        });
    }

    private void gameInfo(String path, final String key, String value, final GameInfoCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("key", key);
        params.put("value", value);
        post(path, params, new Answer() {
            @Override
            public void offLine() {
                callback.onKeyFailed(key);
            }

            @Override
            public void onAnswer(JsonObject json) {
                JsonElement value = json.get("value");
                // Success needs code "0"; a missing or JSON-null value is reported as "", e.g.
                // {"code":"0"} gives onKeySuccess(key, "").
                if ("0".equals(json.get("code").getAsString())) {
                    callback.onKeySuccess(key, value == null || value.isJsonNull() ? "" : value.getAsString());
                } else {
                    callback.onKeyFailed(key);
                }
            }
        });
    }

    public void requestVerifyCode(Map<String, Object> params, LoginResultCallback callback) {
        request("/code", params, callback);
    }

    /**
     * A login with the token in params when byToken, else a new login of params' type. The
     * account switch mark goes with it once.
     */
    public void requestLogin(boolean byToken, Map<String, Object> params, LoginResultCallback callback) {
        // e.g. after setSwitchAccount(true) this login sends switchAccount=true and the next one
        // sends false.
        params.put("switchAccount", switchAccount);
        switchAccount = false;
        request(byToken ? "/login/token" : "/login", params, callback);
    }

    /**
     * action 0 logs in, 1 binds to the logged-in user, 2 changes the user's phone or email.
     */
    public void requestLoginWithCode(int action, Map<String, Object> params, LoginResultCallback callback) {
        // Any action other than 0 and 1 goes to /change, not just 2.
        if (action == 0) {
            requestLogin(false, params, callback);
        } else {
            request(action == 1 ? "/bind" : "/change", params, callback);
        }
    }

    public void requestUnBind(Map<String, Object> params, LoginResultCallback callback) {
        request("/unbind", params, callback);
    }

    /**
     * A token login with the stored token.
     */
    public void requestAutoLogin(LoginResultCallback callback) {
        Map<String, Object> params = new HashMap<>();
        // The token travels in the body here and also in the header that post adds.
        params.put("token", LoginManager.getInstance().getToken());
        // ATM's server type 0 is the token login code.
        params.put("type", LoginFormat.ATM.getType());
        params.put("subType", LoginFormat.ATM.getSubType());
        requestLogin(true, params, callback);
    }

    /**
     * Ends the local session without a request; notify tells the game.
     */
    public void logout(boolean notify) {
        // Only local state is cleared; no request is sent.
        LoginManager.getInstance().clearLoginInfo();
        if (notify) {
            LoginProvider.getInstance().notifyLogout();
        }
    }

    public void logout(LoginResultCallback callback) {
        // Empty params: the server has only the token header that post adds to tell the user.
        request("/logout", new HashMap<String, Object>(), callback);
    }

    public void cancelAccount(LoginResultCallback callback) {
        request("/cancel", new HashMap<String, Object>(), callback);
    }

    public void queryGameInfo(String key, GameInfoCallback callback) {
        // Gson leaves out null map values by default, so the query body carries just the key.
        gameInfo("/gameinfo/query", key, null, callback);
    }

    public void uploadGameInfo(String key, String value, GameInfoCallback callback) {
        gameInfo("/gameinfo/upload", key, value, callback);
    }

    /**
     * Marks the next login request as an account switch.
     */
    public void setSwitchAccount(boolean switchAccount) {
        this.switchAccount = switchAccount;
    }
}
