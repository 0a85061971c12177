/*
 * Stand-in for Google's UMP consent SDK (com.google.android.ump is not served by the registries):
 * the members GdprUmpManager calls, answering on the main thread as the SDK does. What the
 * consent server and the form answer comes from the settings below, which a game or test sets.
 */
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

public final class UserMessagingPlatform {
    /** Whether the consent information update fails. */
    public static boolean updateFails = false;
    /** Whether a consent form is available (the user is in a consent region). */
    public static boolean formAvailable = true;
    /** How long the consent server takes to answer, in ms. */
    public static long answerDelayMs = 0;
    /** The IABTCF_PurposeConsents string a dismissed form leaves; null leaves none. */
    public static String purposeConsents = "11111";
    /** The error a dismissed form reports; null for none. */
    public static FormError formError = null;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static ConsentInformation getConsentInformation(Context context) {
        return new ConsentInformation() {
            @Override
            public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                                 final OnConsentInfoUpdateSuccessListener success,
                                                 final OnConsentInfoUpdateFailureListener failure) {
                MAIN.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (updateFails) {
                            failure.onConsentInfoUpdateFailure(new FormError(1, "consent info update failed"));
                        } else {
                            success.onConsentInfoUpdateSuccess();
                        }
                    }
                }, answerDelayMs);
            }

            @Override
            public boolean isConsentFormAvailable() {
                return formAvailable;
            }
        };
    }

    public static void loadAndShowConsentFormIfRequired(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        dismissForm(activity, listener);
    }

    public static void showPrivacyOptionsForm(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        dismissForm(activity, listener);
    }

    /** The user closes the form: its choice is written to the default preferences. */
    private static void dismissForm(final Activity activity, final ConsentForm.OnConsentFormDismissedListener listener) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (formAvailable && formError == null && purposeConsents != null) {
                    PreferenceManager.getDefaultSharedPreferences(activity).edit()
                            .putString("IABTCF_PurposeConsents", purposeConsents).commit();
                }
                listener.onConsentFormDismissed(formError);
            }
        });
    }
}
