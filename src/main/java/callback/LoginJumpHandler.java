package callback;

import android.app.Activity;
import android.content.Intent;

/**
 * Hooks Login3Activity calls on the adapter that handles the activity result. Channels that jump
 * to another app override the ones they need.
 */
public abstract class LoginJumpHandler {
    public void jumpLogin(Activity activity, String type) {
    }

    public void jumpOnNewIntent(Activity activity, Intent intent) {
    }

    public void jumpFinish() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
