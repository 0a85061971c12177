/*
 * Maps a dialog tag to a new view instance. It passes the tag on, so one view class can serve
 * several tags and pick its content from it.
 */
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
        // Tags match exactly and by case (e.g. "Cancellation_out_tag"); any other tag throws
        // IllegalArgumentException, and a null type throws NullPointerException from the string
        // switch.
        switch (type) {
            case "login_status_tag":
                return new LoginStatusView(context, type);
            case "loading_login_tag":
                // Fully qualified because the imported core LoadingView type has the same simple
                // name.
                return new com.common.account.view.LoadingView(context, type);
            case "Cancellation_out_tag":
                return new CancellationView(context, type);
            case "Cancellation_Check_tag":
                return new CancellationCheckView(context, type);
            case "empty_tag":
                // The only view built without the tag.
                return new EmptyView(context);
            case "loading_main_tag":
                return new LoginMainView(context, type);
            case "phone_login_tag":
            case "email_login_tag":
                return new LoginHostPageView(context, type);
            case "user_security_tag":
                return new UserCenterView(context, type);
            case "login_out_tag":
            case "login_change_phone_tag":
            case "login_change_email_tag":
            case "login_un_bind":
            case "bind_fail_exist_account":
            case "login_offsite_tag":
            case "cancellation_success_tag":
                // Seven tags share one view class; LoginConfirmView picks its message and buttons
                // by the tag.
                return new LoginConfirmView(context, type);
            default:
                throw new IllegalArgumentException("no view for tag " + type);
        }
    }
}
