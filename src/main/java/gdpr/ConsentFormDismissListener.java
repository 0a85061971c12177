/*
 * Handles the end of the consent form step: it refreshes and persists consent state as a
 * launcher-side result, pushes the EU flag to GameUtil, and finishes the delegate unless the
 * request already timed out.
 */
package gdpr;

import com.common.game.GameUtil;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.FormError;

class ConsentFormDismissListener implements ConsentForm.OnConsentFormDismissedListener {
    final ConsentInfoUpdateListener listener;

    ConsentFormDismissListener(ConsentInfoUpdateListener listener) {
        this.listener = listener;
    }

    @Override
    public void onConsentFormDismissed(@androidx.annotation.Nullable FormError formError) {
        listener.manager.logDebug("onConsentFormDismissed ");
        listener.manager.updateConsentState(listener.consentInformation.isConsentFormAvailable(), listener.context, 1);
        GameUtil.setLocationInEur(listener.manager.isLocationInEur(listener.context));
        // Skips completion once the timeout has fired, because the timeout already called
        // onComplete.
        if (!listener.manager.timedOut) {
            listener.delegate.onComplete(0, 0, "onConsentFormDismissed");
        }
    }
}
