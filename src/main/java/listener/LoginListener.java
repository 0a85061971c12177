/*
 * Receives a login request: a context plus the chosen type code.
 */
package listener;

import android.content.Context;

import callback.BaseCallback;

public interface LoginListener extends BaseCallback {
    void onLogin(Context context, String type);
}
