/*
 * Runs when a consent info update succeeds. It cancels the request timeout, reports the request
 * duration and refreshes consent state. It then hands off to the UMP form loader with a
 * ConsentFormDismissListener, which finishes the flow. The fields carry this request's context
 * into that next listener.
 */
package gdpr;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.common.route.privacy.NewGDPRDelegate;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;

class ConsentInfoUpdateListener implements ConsentInformation.OnConsentInfoUpdateSuccessListener {
    final GdprUmpManager manager;
    final Handler handler;
    final long startTime;
    final ConsentInformation consentInformation;
    final Context context;
    final NewGDPRDelegate delegate;

    ConsentInfoUpdateListener(GdprUmpManager manager, Handler handler, long startTime, ConsentInformation information, Context context, NewGDPRDelegate delegate) {
        this.manager = manager;
        this.handler = handler;
        this.startTime = startTime;
        this.consentInformation = information;
        this.context = context;

        this.delegate = delegate;
    }

    @Override
    public void onConsentInfoUpdateSuccess() {
        manager.logDebug("onConsentInfoUpdateSuccess ");
        // The handler is created per request in requestConsentInfo, so clearing it only cancels
        // that request's timeout.
        handler.removeCallbacksAndMessages(null);
        final double duration = System.currentTimeMillis() - startTime;
        manager.reportRequestDuration(duration, true);
        manager.updateConsentState(consentInformation.isConsentFormAvailable(), context, 0);
        // consentPurposes was just reloaded by the call above, so it is empty only when no purpose
        // consent string is stored yet; in that case an available form is reported as shown.
        if (TextUtils.isEmpty(manager.consentPurposes) && consentInformation.isConsentFormAvailable()) {
            if (context != null && !((Activity) context).isFinishing()) {
                manager.reportFormShown(1);
            }
        }
        UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                (Activity) context,
                new ConsentFormDismissListener(this)
        );
    }
}
