package manager;

import android.app.Activity;
import android.view.View;

import com.common.account.core.LoadingView;
import com.common.account.core.LoginViewFactory;
import com.common.account.core.StatusView;
import com.common.common.ActivityTracker;

import java.util.Iterator;
import java.util.ServiceLoader;

import callback.BaseCallback;

/**
 * Opens every dialog of the module by tag. In UI mode the LoginViewFactory service makes the view;
 * with UI login off no view is made and the callback hears onNoUiMiss instead.
 */
public class DialogNavigator {
    private boolean uiLogin = true;
    private LoginViewFactory viewFactory;

    public boolean isUiLogin() {
        return uiLogin;
    }

    public void setUiLogin(boolean uiLogin) {
        this.uiLogin = uiLogin;
    }

    private LoginViewFactory viewFactory() {
        if (viewFactory == null) {
            Iterator<LoginViewFactory> factories = ServiceLoader.load(LoginViewFactory.class, LoginViewFactory.class.getClassLoader()).iterator();
            viewFactory = factories.next();
        }
        return viewFactory;
    }

    /**
     * Shows the view of the tag with text; call it on the main thread. Null in no-UI mode. A tag
     * already shown in the current activity gets that same view again.
     */
    public LoadingView showDialog(String tag, String text, BaseCallback callback) {
        if (!uiLogin) {
            if (callback != null) {
                callback.onNoUiMiss();
            }
            return null;
        }
        Activity activity = ActivityTracker.getInstance().getCurrentActivity();
        LoadingView view = shownView(activity, tag);
        if (view == null) {
            view = viewFactory().createView(activity != null ? activity : ActivityTracker.getContext(), tag);
        }
        if (view instanceof StatusView) {
            ((StatusView) view).show(callback);
        }
        view.setText(text);
        return view;
    }

    /**
     * The view of the tag shown in the activity, or null.
     */
    private static LoadingView shownView(Activity activity, String tag) {
        View view = activity != null ? activity.getWindow().getDecorView().findViewWithTag(tag) : null;
        return view instanceof LoadingView ? (LoadingView) view : null;
    }

    public void dismissDialog(String tag) {
        hideDialogs(tag);
    }

    /**
     * Dismisses the views with those tags in the current activity.
     */
    public void hideDialogs(final String... tags) {
        final Activity activity = ActivityTracker.getInstance().getCurrentActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (String tag : tags) {
                    LoadingView view = shownView(activity, tag);
                    if (view != null) {
                        view.dismiss();
                    }
                }
            }
        });
    }

    /**
     * Closes what a login flow leaves open: the main page and the loading views.
     */
    public void onLoginFinished() {
        hideDialogs("loading_main_tag", "loading_login_tag");
    }
}
