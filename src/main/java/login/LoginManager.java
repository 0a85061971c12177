/*
 * Runs account login for the app as one shared instance. It picks a login adapter by type from a
 * registry and starts it, and it tracks whether a login is running. When an adapter reports back
 * through the result methods, it stores the user data and token, notifies LoginProvider and sends
 * stat events. The user data lives in loginData in memory, the token in the "dbt_login_token"
 * preference and the JSON copy in "dbt_login_userInfo". The extras from userInfoStore serve as a
 * last fallback. Dialogs are shown and hidden through DialogNavigator by tag, and that navigator
 * also holds the flag that says whether login shows a page or runs without UI.
 */
package login;

import callback.ConfirmListener;
import listener.GameInfoCallback;
import listener.LoginListener;
import callback.LoginResultCallback;
import listener.ReLoginListener;
import listener.SecurityListener;
import manager.AdapterRegistry;
import manager.DialogNavigator;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.common.account.bean.LoginAccountInfo;
import com.common.account.bean.LoginDateBean;
import com.common.account.bean.LoginKey;
import com.common.account.bean.LoginResultBean;
import com.common.account.core.BaseLoginAdapter;
import com.common.account.core.LoadingView;
import com.common.account.core.StatusView;
import com.common.account.core.VerifyCodeListener;
import com.common.account.utils.AccountHelper;
import com.common.account.utils.AccountRequestManager;
import com.common.account.utils.AppKeyUtils;
import com.common.account.utils.LoginFormat;
import com.common.account.utils.UserInfoStore;
import com.common.common.ActivityTracker;
import com.common.common.OrientationUtils;
import com.common.common.login.UserInfo;
import com.common.common.utils.LoginTypeUtils;
import com.common.common.utils.PrefsHelper;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoginManager {

    /**
     * Created in the constructor. It shows and hides dialogs by tag string and stores the UI-login
     * flag that isUiLoginEnabled and resetLoginState read and write.
     */
    private DialogNavigator dialogNavigator = null;
    /**
     * Receives the next onActivityResult call just once, and is then cleared. startLogin,
     * noUiLogin and loginWithType also clear it so that a handler from an earlier attempt cannot
     * get a later result.
     */
    private BaseLoginAdapter activityResultHandler;
    /**
     * Maps a login type string to its adapter. Every caller here treats a null adapter as an
     * unsupported type and ends the login.
     */
    private AdapterRegistry adapterRegistry = new AdapterRegistry();
    private LoadingView loadingDialog;

    /**
     * volatile so that the double-checked locking in getInstance never hands out a reference to a
     * half-built instance.
     */
    private static volatile LoginManager instance;

    // 所有支持登录的 appkey
    private HashMap<String, LoginKey> loginKeys = new HashMap<>();

    private String defaultLoginType = "4";
    private int pendingCount = 0;
    /**
     * The type of the most recent adapter login. Success, failure and cancel stats use it as the
     * login name. It stays "-1" until the first adapter login starts.
     */
    private String lastLoginType = "-1";
    /**
     * Set by onUnbind to whether the type being unbound or changed is the phone login type.
     */
    private boolean isPhoneBind = false;
    /**
     * Computed in onLoginSuccess before loginData is replaced. It is true only when the new user
     * id equals the id that getUserId returned just before.
     */
    private boolean isSameUser = false;

    /**
     * In-memory copy of the last user data, or null when logged out. Getters fall back to the
     * stored JSON or token when it is null.
     */
    public LoginDateBean loginData;

    // 账号中心
    private StatusView userSecurityDialog;
    // 注销页面
    private StatusView cancellationDialog;
    private UserInfoStore userInfoStore = new UserInfoStore();
    /**
     * Loaded lazily by getToken from userInfoStore. It supplies a "token" and a "userId" when the
     * preferences hold none. getUserId reads it only after getToken has loaded it.
     */
    private Map<String, Object> cachedExtras;
    /**
     * True from the start of a login until a success, failure, cancel, close or missing-adapter
     * path clears it. startLogin ignores calls while it is true, and getLoginState reports 0.
     */
    private boolean loginInProgress = false;
    /**
     * Callbacks from the account center dialog that showUserInfo opens. Each action checks for a
     * live activity before it touches the UI.
     */
    SecurityListener securityListener = new SecurityListener() {
        @Override
        public void onLogout() {
            log(" 点击退出登录");
            if (currentActivity() == null) {
                return;
            }
            // Confirming shows the loading dialog and then logs out. Dismissing hides the confirm
            // dialog and closes the account center. The no-UI path logs out with no loading
            // dialog.
            dialogNavigator.showDialog("login_out_tag", "", new ConfirmListener() {
                @Override
                public void onConfirm() {
                    log("onConfirm");
                    if (isActivityAlive()) {
                        log(" 开始退出登录");
                        // The loading dialog uses the "loading_login_tag" that every logout
                        // callback hides, so it is closed on success, failure and offline alike.
                        loadingDialog = dialogNavigator.showDialog("loading_login_tag", "", null);
                        logout();
                    }
                }

                @Override
                public void onDisMiss() {
                    log("onCancel");
                    LoginManager.this.hideDialogs("login_out_tag");
                    // 关闭 dialog
                    LoginManager.this.dismissDialog("user_security_tag");
                }

                @Override
                public void onNoUiMiss() {
                    if (isActivityAlive()) {
                        log(" 开始退出登录");
                        logout();
                    }
                }
            });
        }

        @Override
        public void onBind(String type) {
            log(" 点击绑定");
            BaseLoginAdapter adapter = getAdapter(type);
            log("type:" + type + " login adapter:" + adapter);
            if (adapter != null) {
                if (isActivityAlive()) {
                    // Binding passes an empty id together with the current token, which comes from
                    // the preferences first and from the extras second.
                    adapter.bind("", getToken());
                }
            }
        }

        @Override
        public void onUnbind(String type, String id, String token, String widget) {
            BaseLoginAdapter adapter = getAdapter(type);
            log(" 点击解绑/更换");
            // For example, a type equal to LoginFormat.PHONE's login type sets isPhoneBind to
            // true, and any other type sets it to false.
            if (type.equals(LoginFormat.PHONE.getLoginType())) {
                isPhoneBind = true;
            } else {
                isPhoneBind = false;
            }
            // Only used for the log line below. The adapter gets id and token separately.
            String result = id+","+token;
            log("type:" + type + " id:" + result + " login adapter:" + adapter);

            Activity activity = currentActivity();
            if (adapter != null && activity != null) {
                adapter.unBind(id,token,widget);
            }

        }

        @Override
        public void onRelogin() {
            // The switch-account mark is set before the page opens. relogin=true drops the
            // LoginFormat.TU type from the offered list.
            AccountRequestManager.getInstance().setSwitchAccount(true);
            showLoginPage(true);
        }

        @Override
        public void onDisMiss() {
            log(" 关闭");
            LoginProvider.getInstance().notifyUserCenterClosed();
        }

        @Override
        public void onNoUiMiss() {
        }

        @Override
        public void onCancelAccount() {
            log(" 点击注销页面");
            showCancellationDialog();
        }
    };

    /**
     * Stores upgraded user data the same way onLoginSuccess does. Unlike onLoginSuccess, it hides
     * no dialogs, does not notify the game and leaves loginInProgress unchanged. data must be
     * non-null. The success flag is written even when the response holds no user data.
     */
    public void onUpgradeSuccess(LoginResultBean data) {
        loginData = data.getData();
        log(" 升级更新用户信息 loginSuccess : " + loginData);
        if (loginData != null) {
            // Written as-is, so an empty token in the response replaces the stored one.
            // handleLoginResult keeps the old token in that case.
            PrefsHelper.getInstance().putString("dbt_login_token",loginData.getToken());
            log(" loginSuccess token : " + maskToken(loginData.getToken()));
            Gson gson = new Gson();
            try {
                String json = gson.toJson(loginData);
                PrefsHelper.getInstance().putString("dbt_login_userInfo",json);
            } catch (Exception e) {
                log(" Exception : " + e);
            }
        }
        PrefsHelper.getInstance().putBoolean("account_login3_success",true);
    }

    /**
     * Callbacks from the login page ("loading_main_tag"). Picking a type starts that adapter with
     * a null id and null token. Dismissing counts as a cancel.
     */
    LoginListener loginListener = new LoginListener() {
        @Override
        public void onDisMiss() {
            log(" 取消登录");
            onLoginCancelled();
        }

        @Override
        public void onNoUiMiss() {

        }

        @Override
        public void onLogin(Context context, String type) {
            log("点击登录" + type);
            login(null, null, type);
        }
    };

    // 统计打点
    private String[] statEvents = {
            "dbt_jh_login_dlg_show",  // 登录框打开
            "dbt_jh_login_dlg_cancle", // 取消登录框
            "dbt_jh_login_start",  // 开始
            "dbt_jh_login_success",  // 成功
            "dbt_jh_login_cancle",  // 取消
            "dbt_jh_login_failed",  // 失败
            "dbt_jh_login_bind_success",  // 绑定成功
            "dbt_jh_login_bind_failed",  // 绑定失败
            "dbt_jh_login_replace_success",  // 更换成功
            "dbt_jh_login_replace_failed",  // 更换失败
            "dbt_jh_login_out_success",  // 登出成功
            "dbt_jh_login_out_failed",  // 登出失败
            "dbt_jh_login_offsite",  // 异地登录
    };

    /**
     * Indexed by LoginTypeUtils.getLoginIndex in trackLoginEvent, so the order must match that
     * index. An index of 11 or more would throw ArrayIndexOutOfBoundsException.
     */
    private String[] loginNames = {
            "游客", "手机", "邮箱", "QQ", "微信", "Facebook", "谷歌", "huawei", "Line", "谷歌游戏", "微信UnionID"
    };

    private LoginManager() {
        dialogNavigator = new DialogNavigator();
    }

    private void trackEvent(int i) {
        // Sends the event with no parameters, using the same {1, 4} array as every other stat call
        // in this class.
        OrientationUtils.onNewEvent(statEvents[i], new int[]{1, 4});
    }

    /**
     * The stat type is 1 for a phone, else 2.
     */
    private void trackEventWithOldNum(int i, boolean isPhone, String oldNum) {
        // Used for replace success (index 8) and replace failure (index 9). onSwitchFailed passes
        // its message in the oldNum slot.
        Map<String, Object> map = new HashMap<>();
        map.put("type", isPhone ? 1 : 2);
        map.put("oldNum", oldNum);
        OrientationUtils.onNewEvent(statEvents[i], map, new int[]{1, 4});
    }

    private void log(String content) {
        AccountHelper.log("DAULoginManager ---" + content);
    }

    private String maskToken(String token) {
        // Empty or null tokens come back unchanged, so the log still shows that none exists. Any
        // other token is logged as "***".
        return TextUtils.isEmpty(token) ? token : "***";
    }

    public static LoginManager getInstance() {
        // The first check skips locking once the instance exists. The second check, inside the
        // lock, stops two threads from each creating one.
        if (instance == null) {
            synchronized (LoginManager.class) {
                if (instance == null) {
                    instance = new LoginManager();
                }
            }
        }
        return instance;
    }

    private Activity currentActivity() {
        Activity activity = ActivityTracker.getInstance().getCurrentActivity();
        // A finishing activity counts as none. Most UI entry points return early when this gives
        // null.
        if (activity != null && !activity.isFinishing()) {
            return activity;
        }
        return null;
    }



    /**
     * Builds the stat map for login events. The name comes from loginNames, or is "auto" when the
     * index is -1.
     */
    private void trackLoginEvent(int i, String type, String msg) {
        Map<String, Object> map = new HashMap<>();
        int loginIndex = LoginTypeUtils.getLoginIndex(type);
        if (loginIndex != -1) {
            map.put("name", loginNames[loginIndex]);
        } else {
            map.put("name", "auto");
        }
        // Only the failure event (index 5) carries the error message. Other indices ignore msg.
        if (i == 5) {
            map.put("error_msg", msg);
        }
        if (i == 3) {
            if (loginData != null) {
                map.put("_dbt_user_id", loginData.getUserId());
                // The open id is added only when exactly one account is linked. For example, with
                // two linked accounts only _dbt_user_id is sent.
                if (loginData.getAccountInfo() != null && loginData.getAccountInfo().size() == 1) {
                    String openId = loginData.getAccountInfo().get(0).getOpenId();
                    if (!TextUtils.isEmpty(openId)) {
                        map.put("_open_id", openId);
                    }
                }
            }
        }
        OrientationUtils.onNewEvent(statEvents[i], map, new int[]{1, 4});
    }


    private void dismissDialog(String widget) {
        // 关闭 dialog
        dialogNavigator.dismissDialog(widget);
    }

    /**
     * Opens the account cancellation page. Confirming shows the loading dialog and sends the
     * cancel request, and the no-UI path sends it directly. Dismissing closes the cancellation
     * dialogs and the account center, but only while an activity is alive.
     */
    private void showCancellationDialog() {
        log(" 弹出注销页面");
        if (currentActivity() == null) {
            return;
        }
        cancellationDialog = (StatusView) dialogNavigator.showDialog("Cancellation_out_tag", "", new ConfirmListener() {
            @Override
            public void onConfirm() {
                log(" 用户确认");
                log(" 弹出状态框");
                loadingDialog = dialogNavigator.showDialog("loading_login_tag", "", null);
                cancelAccount();
            }

            @Override
            public void onDisMiss() {
                log("cancellationLogin onCancel222");
                if (isActivityAlive()) {
                    hideDialogs("login_status_tag", "Cancellation_out_tag", "Cancellation_third_out_tag");
                    // 关闭 dialog
                    dismissDialog("user_security_tag");
                }
            }

            @Override
            public void onNoUiMiss() {
                cancelAccount();
            }
        });
    }

    private void hideDialogs(String ... widget) {
        // 关闭 dialog
        dialogNavigator.hideDialogs(widget);
    }

    private void trackLoginStat(int i, String type) {
        trackLoginEvent(i, type, "");
    }

    /**
     * Gives the same answer as currentActivity() != null, because that method already filters out
     * finishing activities.
     */
    private boolean isActivityAlive() {
        Activity activity = currentActivity();
        return activity != null && !activity.isFinishing();
    }

    /**
     * Called when the token is no longer valid. The flag is cleared first so that the relogin
     * button's startLogin call is not ignored.
     */
    public void onTokenExpired() {
        loginInProgress = false;
        log(" token 失效....");
        clearLoginInfo();
        // 通知游戏
        LoginProvider.getInstance().notifyTokenExpired();
        if (isActivityAlive()) {
            // The offsite dialog and the offsite stat (12) appear only when an activity is alive.
            // State is cleared and the game is notified either way.
            hideDialogs("user_security_tag", "loading_main_tag");
            // 显示异地登录
            dialogNavigator.showDialog("login_offsite_tag", "", new ReLoginListener() {
                @Override
                public void onReLogin() {
                    log(" 重新登录---");
                    startLogin();
                }

                @Override
                public void onDisMiss() {
                    log(" 关闭---");
                }

                @Override
                public void onNoUiMiss() {
                    onDisMiss();
                }
            });
            trackEvent(12);
        }
    }

    /**
     * Sends the logout request. Only onSuccess clears the stored login. Failure keeps the session
     * and shows a toast, and offline only closes the dialogs.
     */
    public void logout() {
        // 请求接口
        AccountRequestManager.getInstance().logout(new LoginResultCallback() {

            @Override
            public void offLine() {
                log("用户离线");
                hideDialogs("login_status_tag", "loading_login_tag");
            }

            @Override
            public void onFail(String msg, String code) {
                log("登出失败");
                hideDialogs("login_status_tag", "loading_login_tag");
                AccountHelper.getInstance().showToast(AccountHelper.getInstance().getString("jh_dl_fail"));
                // 统计打点
                trackEvent(11);
            }

            @Override
            public void onSuccess(LoginResultBean data) {
                log("登出成功");
                clearLoginInfo();
                // 关闭 dialog
                hideDialogs("login_out_tag", "login_status_tag", "loading_login_tag");
                // 通知游戏登出
                onLogoutUi();
                // 统计打点
                trackEvent(10);
            }
        });
    }

    public void showLoginPage(boolean relogin) {
        loginInProgress = true;

        // Works on a copy, so the guest-type removal below changes only this call's list.
        List<String> loginTypes = new ArrayList<>(AccountHelper.getInstance().getLoginTypes());
        log(" 配置登录类型：" + loginTypes);
        log("0：游客，1：手机，2：邮箱，3：QQ，4：微信，5：fb，6：line ,7: 谷歌,8: 谷歌游戏");

        // With no configured types the login ends at once, and no page is shown and no callback is
        // sent.
        if (loginTypes.isEmpty()) {
            loginInProgress = false;
            return;
        }

        initAppKeys();

        if (relogin) {
            loginTypes.remove(LoginFormat.TU.getLoginType());
        }

        if (isUiLoginEnabled()) {
            // The page receives the list in its toString form, for example "[1, 4]" for types "1"
            // and "4".
            dialogNavigator.showDialog("loading_main_tag", loginTypes.toString(), loginListener);
            log(" 统计打点 ：展示登录页面");
            trackEvent(0);
        } else {
            // Without a page the first offered type logs in.
            BaseLoginAdapter targetAdapter = loginTypes.isEmpty() ? null : adapterRegistry.getAdapter(loginTypes.get(0));
            if (targetAdapter != null) {
                targetAdapter.login("", "");
            } else {
                loginInProgress = false;
            }
        }
    }

    /**
     * Requires user data in memory. Without it, the game gets a failure with an empty value and no
     * request is sent.
     */
    public void queryGameInfo(String key) {
        log(" 下拉游戏信息 " + key);
        if (loginData == null) {
            log(" 本地用户信息为空");
            LoginProvider.getInstance().notifyQueryFailed(key, "");
            return;
        }
        AccountRequestManager.getInstance().queryGameInfo(key, new GameInfoCallback() {
            @Override
            public void onKeyFailed(String key) {
                log(" 下拉游戏信息 key " + key);
                LoginProvider.getInstance().notifyQueryFailed(key, "");
            }

            @Override
            public void onKeySuccess(String key, String value) {
                log(" 下拉游戏信息 key " + key + ",value " + value);
                LoginProvider.getInstance().notifyQuerySuccess(key, value);
            }
        });

    }

    /**
     * As with queryGameInfo, the upload needs user data in memory and otherwise reports failure
     * for the key at once.
     */
    public void uploadGameInfo(String key, String value) {
        log(" 上传游戏信息");
        if (loginData == null) {
            log(" 本地用户信息为空");
            LoginProvider.getInstance().notifyUploadFailed(key);
            return;
        }
        AccountRequestManager.getInstance().uploadGameInfo(key, value, new GameInfoCallback() {
            @Override
            public void onKeyFailed(String key) {
                log(" 上传游戏信息失败 key " + key);
                LoginProvider.getInstance().notifyUploadFailed(key);
            }

            @Override
            public void onKeySuccess(String key, String value) {
                log(" 上传游戏信息成功 key: " + key + ",value: " + value);
                LoginProvider.getInstance().notifyUploadSuccess(key);
            }
        });

    }

    public UserInfo getUserInfo() {
        return userInfoStore.getUserInfo();
    }

    /**
     * Returns "" when no token exists in the preferences or extras. Otherwise it returns the
     * in-memory data as JSON, or else the stored JSON copy.
     */
    public String getUserInfoJson() {
        log("getUsrInfo : " + loginData);
        if (TextUtils.isEmpty(getToken())) {
            return "";
        }
        if(loginData != null ) {
            try {
                return new Gson().toJson(loginData);
            } catch (Exception e) {
                return "";
            }
        } else {
            return PrefsHelper.getInstance().getString("dbt_login_userInfo", "");
        }
    }

    /**
     * Clears the in-memory data, the extras and the stored token. The stored user JSON stays, so
     * getUserId still returns the last user's id afterwards.
     */
    public void clearLoginInfo() {
        log("清除登录信息");
        loginData = null;
        // 清除传递的参数
        if (cachedExtras != null) {
            cachedExtras.clear();
        }
        PrefsHelper.getInstance().putString("dbt_login_token", "");
    }

    public BaseLoginAdapter getAdapter(String type) {
        return adapterRegistry.getAdapter(type);
    }

    /**
     * Handles a successful login: it hides the login and loading dialogs, stores the result,
     * clears the running flag and notifies the game.
     */
    public void onLoginSuccess(LoginResultBean data) {
        hideDialogs("loading_main_tag", "loading_login_tag");
        LoginDateBean temp = data.getData();
        // Must run before loginData is replaced, because getUserId reads loginData first. For
        // example, a previous id "A" and a new id "A" give true. A response with no data gives
        // false.
        isSameUser = ((temp != null) && TextUtils.equals(getUserId(), temp.getUserId()));
        this.loginData = temp;
        log(" 更新用户信息 loginSuccess : " + loginData);
        if (loginData != null) {
            PrefsHelper.getInstance().putString("dbt_login_token",loginData.getToken());
            log(" loginSuccess token : " + maskToken(loginData.getToken()));
            Gson gson = new Gson();
            try {
                String json = gson.toJson(loginData);
                PrefsHelper.getInstance().putString("dbt_login_userInfo",json);
            } catch (Exception e) {
                log(" Exception : " + e);
            }
        }
        loginInProgress = false;
        log(" 打点统计，登录成功");
        LoginProvider.getInstance().notifyLoginSuccess();
        // Runs after loginData is set, so the success stat can include the new user id and open
        // id.
        trackLoginStat(3, lastLoginType);

        // The account center is refreshed only when it exists and is not currently showing.
        if (userSecurityDialog != null && !userSecurityDialog.isShowing()) {
            userSecurityDialog.refresh("update");
        }

        dialogNavigator.onLoginFinished();
        // 清除传递的参数
        if (cachedExtras != null) {
            cachedExtras.clear();
        }
        PrefsHelper.getInstance().putBoolean("account_login3_success",true);
    }

    /**
     * Ends a failed login. The failure stat carries the message under lastLoginType, and the game
     * gets both the message and the code.
     */
    public void onLoginFailed(String msg, String errorCode) {
        log("loginFail 打点统计，登录失败");
        trackLoginEvent(5, lastLoginType, msg);
        LoginProvider.getInstance().notifyLoginFailed(msg, errorCode);
        dialogNavigator.onLoginFinished();
        loginInProgress = false;
    }

    /**
     * Looks in memory first, then in the stored user JSON, then in the extras. The extras are used
     * only if getToken has already loaded them. If none has an id, it returns "".
     */
    public String getUserId() {
        log(" getUserId");
        if (loginData != null) {
            return loginData.getUserId();
        }
        String userJson = PrefsHelper.getInstance().getString("dbt_login_userInfo", "");
        if(!TextUtils.isEmpty(userJson)) {
            LoginDateBean data = new Gson().fromJson(userJson, LoginDateBean.class);
            if (data == null) {
                return "";
            }
            return data.getUserId();
        }
        if (cachedExtras != null) {
            Object cachedId = cachedExtras.get("userId");
            if (cachedId != null) {
                return (String) cachedId;
            }
        }
        return "";
    }

    /**
     * Reads the preference token first. Only when that is empty does it load the extras once and
     * use their "token" entry. clearLoginInfo empties the map but keeps it, so later calls do not
     * reload it.
     */
    public String getToken() {
        String token = PrefsHelper.getInstance().getString("dbt_login_token","");
        if(TextUtils.isEmpty(token)) {
            if (cachedExtras == null) {
                cachedExtras = userInfoStore.getExtras();
            }

            Object cachedToken = cachedExtras.get("token");
            if (cachedToken != null) {
                return cachedToken.toString();
            }
        }
        log("获取缓存token："+ maskToken(token));
        return token;
    }

    /**
     * Returns a new empty list when no user data is in memory. Callers treat a size of 0 as not
     * logged in.
     */
    public List<LoginAccountInfo> getAccountInfo() {
        if (loginData != null) {
            return loginData.getAccountInfo();
        }
        return new ArrayList<>();
    }

    public boolean isSameUser() {
        return isSameUser;
    }

    /**
     * For example, after a restart with a stored token but no loginData in memory, this returns 2.
     * After onLoginSuccess stores data with a token, it returns 1.
     */
    public int getLoginState() {
        // 0：登录中或未登录，1：已登录，2：仅有缓存 token
        if (loginInProgress) {
            return 0;
        }
        if (!TextUtils.isEmpty(getToken()) && loginData != null) {
            return 1;
        }
        if (!TextUtils.isEmpty(getToken())) {
            return 2;
        }
        return 0;
    }

    /**
     * Ends the running login and sets the UI mode of the dialogs.
     */
    public void resetLoginState(boolean uiLogin) {
        loginInProgress = false;
        dialogNavigator.setUiLogin(uiLogin);
    }

    public boolean isUiLoginEnabled() {
        return dialogNavigator.isUiLogin();
    }

    /**
     * Reports code "0" through the unbind result and closes the account center.
     */
    public void closeBindPage() {
        notifyCloseBind("0");
    }


    /**
     * Hides the login page and reports the cancel to the game. The dialog-cancel stat is sent only
     * in UI login mode.
     */
    public void onLoginCancelled() {
        log(" notifyCancelLogin");
        hideDialogs("loading_main_tag");
        if (isUiLoginEnabled()) {
            log(" 统计打点 ：取消登录框");
            trackEvent(1);
        }
        loginInProgress = false;
        LoginProvider.getInstance().notifyLoginCancelled();
    }

    /**
     * Unlike onLoginCancelled, it sends no stat and no game callback. It dismisses the page rather
     * than hiding it.
     */
    public void onLoginClosed() {
        log(" notifyCloseLogin");
        loginInProgress = false;
        dismissDialog("loading_main_tag");
    }

    /**
     * Sends the login-cancel stat (index 4) with the given message under lastLoginType.
     */
    public void trackLoginCancel(String msg) {
        trackLoginEvent(4, lastLoginType, msg);
    }

    public void inputCode(String loginType, String code) {
        BaseLoginAdapter adapter = adapterRegistry.getAdapter(loginType);
        // The code reaches the adapter only if it implements VerifyCodeListener. For any other
        // adapter the code is dropped.
        if (adapter instanceof VerifyCodeListener) {
            ((VerifyCodeListener) adapter).getCode(code);
        }
    }




    /**
     * Handles a bind or replace success. An empty or null oldNum means a bind (stat 6, bind result
     * "1"). Otherwise it is a replace (stat 8 with oldNum, replace result "1").
     */
    public void handleLoginResult(LoginResultBean data, String oldNum, boolean isPhone) {
        log(" 更新用户信息 bindSuccess");
        this.loginData = data.getData();
        if (loginData != null) {
            // An empty token in the response keeps the stored one. For example, a bind reply with
            // no token leaves the current session token in place.
            if (!TextUtils.isEmpty(loginData.getToken())) {
                PrefsHelper.getInstance().putString("dbt_login_token",loginData.getToken());
            }
            Gson gson = new Gson();
            try {
                String json = gson.toJson(loginData);
                PrefsHelper.getInstance().putString("dbt_login_userInfo",json);
            } catch (Exception e) {
                log(" Exception : " + e);
            }
        }
        loginInProgress = false;
        if (TextUtils.isEmpty(oldNum)) { //绑定
            log(" 绑定成功 统计打点");
            trackEvent(6);
            LoginProvider.getInstance().notifyBindResult("1");
        } else { // 更换
            log(" 更换成功 统计打点");
            trackEventWithOldNum(8, isPhone, oldNum);
            LoginProvider.getInstance().notifyReplaceResult("1");
        }
        // The account center is refreshed only when accounts are linked and an activity is
        // current.
        if (getAccountInfo().size() == 0) {
            return;
        }
        if (currentActivity() == null) {
            return;
        }
        if (userSecurityDialog != null && !userSecurityDialog.isShowing()) {
            userSecurityDialog.refresh("update");
        }
    }

    /**
     * Forwards the result to the registered adapter once, then drops it. Later results are ignored
     * until a new handler is set.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (activityResultHandler != null) {
            activityResultHandler.onActivityResult(requestCode, resultCode, data);
            activityResultHandler = null;
        }
    }

    public void clearCache() {
        userInfoStore.clear();
    }

    public BaseLoginAdapter getActivityResultHandler() {
        return activityResultHandler;
    }

    public void setActivityResultHandler(BaseLoginAdapter activityResultHandler) {
        this.activityResultHandler = activityResultHandler;
    }

    /**
     * Switches the UI mode off and starts the given type directly. An unknown type ends the login
     * at once.
     */
    public void loginWithType(String type, String id, String token) {
        loginInProgress = true;
        dialogNavigator.setUiLogin(false);
        activityResultHandler = null;
        initAppKeys();
        BaseLoginAdapter targetAdapter = adapterRegistry.getAdapter(type);
        if (targetAdapter != null) {
            lastLoginType = type;
            trackLoginStat(2, type);
            // For the token login type the stored token is used and the passed token is ignored.
            targetAdapter.login(id, TextUtils.equals(LoginFormat.ATM.getLoginType(),type) ? getToken() : token);
        } else {
            loginInProgress = false;
        }
    }

    /**
     * Switches the UI mode off before checking for an activity. If there is none, it returns with
     * the login flag unchanged.
     */
    public void noUiLogin(final String type, final boolean logoutAccount) {
        dialogNavigator.setUiLogin(false);

        Activity activity = currentActivity();
        if (activity == null) {
            return;
        }
        loginInProgress = true;
        activityResultHandler = null;
        initAppKeys();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // With a token present and logoutAccount false, the stored token logs in.
                // Otherwise the given type starts with an empty id and the current token, which
                // may be empty.
                if (!TextUtils.isEmpty(getToken()) && !logoutAccount) {
                    autoLogin();
                } else {
                    log(" noUiLogin --- >");
                    BaseLoginAdapter targetAdapter = getAdapter(type);
                    log("type:" + type + " login adapter:" + targetAdapter);
                    if (targetAdapter != null) {
                        targetAdapter.login("", getToken());
                        log(" 统计打点 ：无界面登录");
                        lastLoginType = type;
                        trackLoginStat(2, type);
                    } else {
                        loginInProgress = false;
                    }
                }
            }
        });
    }

    /**
     * Ignored while a login is running or when no live activity exists. The stored token then
     * chooses between auto login and the login page.
     */
    public void startLogin() {
        if (loginInProgress) {
            return;
        }
        log(" login ：调用登录");
        Activity activity = currentActivity();
        if (activity == null) {
            return;
        }
        loginInProgress = true;
        activityResultHandler = null;
        initAppKeys();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(getToken())) {
                    showLoginPage(false);
                } else {
                    autoLogin();
                    log(" login ：自动登录");
                }
            }
        });
    }

    /**
     * Logs in with the stored token through the LoginFormat.ATM adapter. It does not set
     * loginInProgress, so callers set it first.
     */
    public void autoLogin() {
        if (currentActivity() == null) {
            return;
        }
        login(null, getToken(), LoginFormat.ATM.getLoginType());
    }

    /**
     * Shared by the page's type choice and by autoLogin. The stat and lastLoginType are recorded
     * only after the adapter call returns.
     */
    public void login(String id, String token, String type) {
        log(" login --- >");
        BaseLoginAdapter targetAdapter = adapterRegistry.getAdapter(type);
        log("type:" + type + " login adapter:" + targetAdapter);
        if (targetAdapter != null) {
            targetAdapter.login(id, token);
            log(" 统计打点 ：登录");
            lastLoginType = type;
            trackLoginStat(2, type);
        } else {
            loginInProgress = false;
        }
    }

    /**
     * Loads app keys only when the QQ or wechat types are configured, and only while none of them
     * has a key yet. Later calls return early.
     */
    public void initAppKeys() {
        List<String> supportedTypes = AccountHelper.getInstance().getLoginTypes();

        if (!supportedTypes.contains(LoginFormat.WT.getLoginType())
                && !supportedTypes.contains(LoginFormat.WT_UNION.getLoginType())
                && !supportedTypes.contains(LoginFormat.QQ.getLoginType())) {
            log(" 未配置 QQ 或微信  不取key");
            return;
        }
        // 已经获取到值
        if (loginKeys.containsKey(LoginFormat.WT.getLoginType())
                || loginKeys.containsKey(LoginFormat.WT_UNION.getLoginType())
                || loginKeys.containsKey(LoginFormat.QQ.getLoginType())
        ) {
            return;
        }

        log(" initAppKey for wt  qq");
        // Reads the tracker's activity directly, so unlike currentActivity() it can get a
        // finishing or null activity.
        Map<String, LoginKey> appKeys = AppKeyUtils.getLoginKeys(ActivityTracker.getInstance().getCurrentActivity());

        for (String next : appKeys.keySet()) {
            LoginKey keys = appKeys.get(next);
            if ("Wechat".equals(next)) {
                loginKeys.put(LoginFormat.WT.getLoginType(), keys);
                // The "Wechat" entry is stored under both the WT and WT_UNION types, so both
                // adapters share one key.
                loginKeys.put(LoginFormat.WT_UNION.getLoginType(), keys);
                log(" initAppKey wechat:" + keys.toString());
            } else if ("QQ".equals(next)) {
                loginKeys.put(LoginFormat.QQ.getLoginType(), keys);
                log(" initAppKey QQ:" + keys.toString());
            }
        }
    }

    /**
     * Closes the account center and passes the code through the unbind result. closeBindPage uses
     * "0".
     */
    public void notifyCloseBind(String code) {
        log(" notifyCloseBind");
        dismissDialog("user_security_tag");
        LoginProvider.getInstance().notifyUnbindResult(code);
    }

    /**
     * A null oldNum always takes the bind branch of handleLoginResult.
     */
    public void onLoginResult(LoginResultBean data) {
        handleLoginResult(data, null, false);
    }

    /**
     * Stores the data like handleLoginResult does, keeping the old token when the new one is
     * empty. It then reports unbind result "1" and sends no stat.
     */
    public void onBindSuccess(LoginResultBean data) {
        log(" 更新用户信息 bindSuccess");
        loginData = data.getData();
        if (loginData != null) {
            if (!TextUtils.isEmpty(loginData.getToken())) {
                PrefsHelper.getInstance().putString("dbt_login_token",loginData.getToken());
            }
            Gson gson = new Gson();
            try {
                String json = gson.toJson(loginData);
                PrefsHelper.getInstance().putString("dbt_login_userInfo",json);
            } catch (Exception e) {
                log(" Exception : " + e);
            }
        }
        loginInProgress = false;
        log(" 解绑成功 ");
        LoginProvider.getInstance().notifyUnbindResult("1");
        if (getAccountInfo().size() == 0) {
            return;
        }
        if (currentActivity() == null) {
            return;
        }
        if (userSecurityDialog != null && !userSecurityDialog.isShowing()) {
            userSecurityDialog.refresh("update");
        }
    }

    public void onBindFailed(String code) {
        log(" 绑定失败 统计打点");
        // 统计绑定失败
        trackEvent(7);
        LoginProvider.getInstance().notifyBindResult(code);
    }

    public void onSwitchFailed(String msg, boolean isPhoneLoginType, String code) {
        log(" 更换失败 统计打点");
        // The failure message goes into the oldNum field of the replace-failure stat (index 9).
        trackEventWithOldNum(9, isPhoneLoginType, msg);
        LoginProvider.getInstance().notifyReplaceResult(code);
    }

    /**
     * The game is notified on its UI thread, also when no activity is current.
     */
    public void onLogoutUi() {
        // Posted to the main looper, so it runs later on the main thread whichever thread called
        // it.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                log(" 开始退出登录");
                LoginProvider.getInstance().notifyLogout();
                hideDialogs("user_security_tag", "loading_main_tag");
            }
        });
    }

    public DialogNavigator getDialogNavigator() {
        return dialogNavigator;
    }

    /**
     * Falls back to parsing the stored JSON, or the in-memory copy, without caching the result.
     * Each fallback call returns a new object. With no token it returns null.
     */
    public LoginDateBean getLoginData() {
        if (loginData == null) {
            String userJson = getUserInfoJson();
            if (!TextUtils.isEmpty(userJson)) {
                return new Gson().fromJson(userJson, LoginDateBean.class);
            }
        }
        return loginData;
    }

    /**
     * Sends the account cancellation request. Only success clears the login, and offline or
     * failure report "0" to the game.
     */
    public void cancelAccount() {
        log(" 发起注销请求");
        // 请求注销
        AccountRequestManager.getInstance().cancelAccount(new LoginResultCallback() {
            @Override
            public void offLine() {
                log(" cancellationLogin offLine");
                LoginProvider.getInstance().notifyCancellationResult("0");
                if (isActivityAlive()) {
                    // 关闭 dialog
                    hideDialogs("login_status_tag", "loading_login_tag", "Cancellation_out_tag");
                }
            }

            @Override
            public void onFail(String msg, String code) {
                log(" 注销申请失败 ： code " + code + " msg : " + msg);
                LoginProvider.getInstance().notifyCancellationResult("0");
                if (isActivityAlive()) {
                    // 关闭 dialog
                    hideDialogs("login_status_tag", "loading_login_tag");
                    AccountHelper.getInstance().showToast(AccountHelper.getInstance().getString("jh_dl_fail"));
                }
            }

            @Override
            public void onSuccess(LoginResultBean data) {
                log(" 注销申请成功");
                clearLoginInfo();
                // The game hears about the success through notifyCancellationSuccess in UI mode
                // and through result "1" otherwise.
                if (isUiLoginEnabled()) {
                    LoginProvider.getInstance().notifyCancellationSuccess();
                } else {
                    LoginProvider.getInstance().notifyCancellationResult("1");
                }
                if (isActivityAlive()) {
                    // 关闭 dialog，弹出注销结果页面
                    hideDialogs("Cancellation_out_tag", "Cancellation_Check_tag", "Cancellation_sure_tag",
                            "Cancellation_third_out_tag", "Cancellation_third_sure_tag",
                            "login_status_tag", "user_security_tag", "loading_login_tag");
                    log(" 弹出注销结果页面");
                    dialogNavigator.showDialog("cancellation_success_tag", "", null);
                }
            }
        });
    }

    /**
     * Opens the account center only when an activity is live and accounts are linked in memory.
     * The payload is "showFirst|1" or "showFirst|0", and the returned view is kept so that later
     * results can refresh it.
     */
    public void showUserInfo(boolean isShowFirst) {
        log(" showUserInfo");
        if (currentActivity() == null) {
            return;
        }
        if (getAccountInfo().size() == 0) {
            log(" 未登录");
            return;
        }
        userSecurityDialog = (StatusView) dialogNavigator.showDialog("user_security_tag", "showFirst|" + (isShowFirst ? 1 : 0), securityListener);
    }
}
