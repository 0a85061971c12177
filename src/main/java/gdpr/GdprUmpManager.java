/*
 * Drives the consent flow on the Google UMP SDK and keeps its outcome. requestConsentInfo starts
 * an update guarded by a 3000 ms timeout, and the success listeners or the failure listener each
 * feed updateConsentState. That method reads the IAB purpose consent string, derives the EU and
 * consent flags, caches them and persists them. The shared timedOut flag keeps callbacks from
 * calling onComplete after the timeout already did.
 */
package gdpr;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.common.common.act.v2.ActManager;
import com.common.common.utils.LogUtil;
import com.common.game.GameUtil;
import com.common.route.privacy.NewGDPRDelegate;
import com.common.route.privacy.UmpResultListener;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

import com.common.common.utils.StatisticUtil;

import java.util.HashMap;

public class GdprUmpManager {

    private UmpResultListener resultListener;
    private static GdprUmpManager instance;

    /**
     * Null until a request reports; while it is null, isLocationInEur falls back to the persisted
     * value.
     */
    private Boolean locationInEur = null;

    private Boolean userConsent = null;
    /**
     * Last purpose consent string read by updateConsentState; while it is empty or null, no result
     * has been recorded yet, and that gates launcher-side reporting.
     */
    String consentPurposes;



    private GdprUmpManager() {
    }

    public synchronized static GdprUmpManager getInstance() {
        if (instance == null) {
            synchronized (GdprUmpManager.class) {
                if (instance == null) {
                    instance = new GdprUmpManager();
                }
            }
        }
        return instance;
    }

    public boolean isLocationInEur(Context context) {
        if (context != null) {
            // Reads the persisted flag without caching it, defaulting to false; a null context
            // also gives false.
            if (locationInEur == null) {
                SharedPreferences preference = context.getSharedPreferences("module_gdpr_ump", Context.MODE_PRIVATE);
                return preference.getBoolean("ump_is_eur", false);
            }
            return locationInEur;
        }
        return false;
    }

    public boolean isUserConsent(Context context) {
        if (context != null) {
            if (userConsent == null) {
                SharedPreferences preference = context.getSharedPreferences("module_gdpr_ump", Context.MODE_PRIVATE);
                return preference.getBoolean("ump_user_consent", true);
            }
            return userConsent;
        }
        return true;
    }

    /**
     * requestFrom is 0 for the info update paths, 1 for the consent form dismissal and 2 for the
     * privacy options form. locationInEur is null only from the privacy options path, where the
     * earlier value is kept. Nothing happens without a context.
     */
    final void updateConsentState(Boolean locationInEur, Context context, int requestFrom) {
        String purposes = "";
        if (context != null) {
            SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
            try {
                purposes = preference.getString("IABTCF_PurposeConsents", "");
            } catch (Exception ignore) {
            }
            // Launcher results are reported, and the result listener is fired for EU users, only
            // while no purpose string has been stored. As a result only the first dismissal
            // counts, whereas privacy options results are always reported.
            if (requestFrom == 1 && TextUtils.isEmpty(consentPurposes)) {
                reportResult(requestFrom, purposes);
                if (resultListener != null && locationInEur) {
                    resultListener.onResult();
                }
            } else if (requestFrom == 2) {
                reportResult(requestFrom, purposes);
            }
            consentPurposes = purposes;
            // Consent counts as refused only for the exact string "0": for example, "0" gives
            // false, while "01" or an empty string gives true.
            userConsent = !"0".equals(purposes);
            if (locationInEur != null) {
                this.locationInEur = locationInEur;
            }
            logDebug("mLocationInEUR: " + this.locationInEur + " mUserConsent: " + this.userConsent);
            // Persists both flags to module_gdpr_ump so the getters can answer on later launches
            // before any request finishes.
            SharedPreferences.Editor editor = context.getSharedPreferences("module_gdpr_ump", Context.MODE_PRIVATE).edit();
            if (this.locationInEur != null) {
                editor.putBoolean("ump_is_eur", this.locationInEur);
            }
            if (this.userConsent != null) {
                editor.putBoolean("ump_user_consent", this.userConsent);
            }
            editor.apply();
        }
    }

    final void logDebug(String content) {
        LogUtil.log("UmpHelper", content);
    }

    private void reportResult(int from, String lastResult) {
        HashMap<String, Object> properties = new HashMap<>(4);
        if (from == 1) {
            properties.put("name", "launcher");
        } else {
            properties.put("name", "game");
        }
        properties.put("result", lastResult);
        logDebug("properties: " + properties);
        StatisticUtil.trackEvent("gdpr_ump_result", properties, 1);
    }

    /**
     * Set by the timeout of the running request and cleared when a request starts. Once set,
     * later callbacks still update state but no longer call delegate.onComplete.
     */
    boolean timedOut;

    final void reportRequestDuration(double duration, boolean success) {
        HashMap<String, Object> dp = new HashMap<>(4);
        dp.put("result", success ? "success" : "fail");
        dp.put("_duration", duration);
        logDebug("properties: " + dp);
        StatisticUtil.trackEvent("gdpr_ump_request_duration", dp, 1);
    }

    /**
     * Shares the gdpr_ump_result event name with reportResult but carries ump_show instead, with 1
     * from the launcher flow and 2 from the privacy options form.
     */
    final void reportFormShown(int requestFrom) {
        HashMap<String, Object> dp = new HashMap<>(2);
        dp.put("ump_show", requestFrom);
        logDebug("properties: " + dp);
        StatisticUtil.trackEvent("gdpr_ump_result", dp, 1);
    }

    public void setResultListener(UmpResultListener resultListener) {
        this.resultListener = resultListener;
    }

    /**
     * 显示 UMP 隐私选项表单，关闭且无错误时记录结果。
     */
    public void showPrivacyOptionsForm(final Context context) {
        if (context instanceof Activity) {
            UserMessagingPlatform.showPrivacyOptionsForm((Activity) context,
                    new ConsentForm.OnConsentFormDismissedListener() {
                        @Override
                        public void onConsentFormDismissed(@androidx.annotation.Nullable FormError formError) {
                            // Only a dismissal without error refreshes state, passing null so that
                            // the stored EU flag is kept.
                            if (formError == null) {
                                reportFormShown(2);
                                updateConsentState(null, context, 2);
                            }
                        }
                    });
        }
    }

    /**
     * Starts a consent request. The delegate receives onComplete from the timeout, the failure
     * listener or ConsentFormDismissListener, or at once when the context is not an Activity.
     */
    public void requestConsentInfo(final Context context, final NewGDPRDelegate delegate) {
        ConsentRequestParameters params = new ConsentRequestParameters
                .Builder()
                .setTagForUnderAgeOfConsent(false)
                .build();
        final ConsentInformation consentInformation = UserMessagingPlatform.getConsentInformation(context);
        final Handler handler = new Handler(Looper.getMainLooper());
        // Reset before arming the timeout, so that a previous request's timeout does not suppress
        // this request's callbacks.
        timedOut = false;
        // When the timeout is skipped, the delegate hears only from the request callbacks.
        if (!ActManager.getInstance().shouldSkipTimeout()) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    logDebug("requestTimeOut ");
                    timedOut = true;
                    delegate.onComplete(0, 0, "Timeout");
                }
            }, 3000);
        }
        if (context instanceof Activity) {
            final long startTime = System.currentTimeMillis();
            consentInformation.requestConsentInfoUpdate(
                    (Activity) context,
                    params,
                    new ConsentInfoUpdateListener(this, handler, startTime,
                            consentInformation, context, delegate),
                    new ConsentInformation.OnConsentInfoUpdateFailureListener() {
                        @Override
                        public void onConsentInfoUpdateFailure(@NonNull FormError formError) {
                            logDebug("onConsentInfoUpdateFailure ");
                            handler.removeCallbacksAndMessages(null);
                            final double duration = System.currentTimeMillis() - startTime;
                            reportRequestDuration(duration, false);
                            // Even on failure, state is refreshed from what the SDK and
                            // preferences already hold, and the EU flag is still pushed to
                            // GameUtil.
                            updateConsentState(consentInformation.isConsentFormAvailable(), context, 0);
                            GameUtil.setLocationInEur(isLocationInEur(context));
                            if (!timedOut) {
                                delegate.onComplete(0, 0, "onConsentInfoUpdateFailure");
                            }
                        }
                    });
        } else {
            // Without an Activity no request is made; the timeout is cancelled and the delegate
            // completes immediately.
            handler.removeCallbacksAndMessages(null);
            delegate.onComplete(0, 0, "Activity 为空");
        }
    }

}
