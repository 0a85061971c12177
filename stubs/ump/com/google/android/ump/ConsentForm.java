/* Stand-in for Google's UMP consent SDK: see UserMessagingPlatform. */
package com.google.android.ump;

public interface ConsentForm {
    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}
