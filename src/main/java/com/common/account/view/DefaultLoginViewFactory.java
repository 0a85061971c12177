package com.common.account.view;

import android.content.Context;

import com.common.account.core.LoadingView;
import com.common.account.core.LoginViewFactory;

/**
 * The views of the module, one per dialog tag.
 */
public class DefaultLoginViewFactory implements LoginViewFactory {
    @Override
    public LoadingView createView(Context context, String type) {
        switch (type) {
            case "login_status_tag":
                return new LoginStatusView(context, type);
            case "loading_login_tag":
                return new com.common.account.view.LoadingView(context, type);
            case "Cancellation_out_tag":
                return new CancellationView(context, type);
            case "Cancellation_Check_tag":
                return new CancellationCheckView(context, type);
            case "empty_tag":
                return new EmptyView(context);
            default:
                throw new IllegalArgumentException("no view for tag " + type);
        }
    }
}
