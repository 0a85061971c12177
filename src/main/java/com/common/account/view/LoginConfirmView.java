/*
 * build first adds the message and any extra button for the tag. It then adds cancel and confirm
 * buttons when the callback is a ConfirmListener, all into one button row. The casts read the
 * callback field, so show must set it before setText triggers build.
 */
package com.common.account.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.common.common.utils.DensityUtils;

import callback.ConfirmListener;
import callback.DialogCallback;
import callback.UnbindDialogCallback;
import listener.ReLoginListener;
import res.ResourceUtils;

/**
 * The confirm dialogs and notices: login_out_tag, login_change_phone_tag and
 * login_change_email_tag (text: the old number), login_un_bind (text: the account, with the
 * callback's image), bind_fail_exist_account (confirm or retry), login_offsite_tag (relogin) and
 * cancellation_success_tag. A button closes the dialog, then its callback hears it.
 */
public class LoginConfirmView extends LoginCardView {

    public LoginConfirmView(Context context, String tag) {
        super(context, tag);
    }

    @Override
    protected void build(String text) {
        String tag = (String) getTag();
        // A new LinearLayout is horizontal, so addButton sizes these buttons to their text and
        // spaces them as a row.
        LinearLayout buttons = new LinearLayout(activity);
        switch (tag) {
            case "login_out_tag":
                message(string("jh_logout_notice"));
                break;
            case "login_change_phone_tag":
                // The string resource holds a format placeholder that text fills, e.g. the old
                // phone number.
                message(String.format(string("jh_change_phone_notice"), text));
                break;
            case "login_change_email_tag":
                message(String.format(string("jh_change_email_notice"), text));
                break;
            case "login_un_bind":
                ImageView image = new ImageView(activity);
                // This tag needs an UnbindDialogCallback; its unbindImg names the drawable shown.
                image.setImageResource(ResourceUtils.getResId("drawable", ((UnbindDialogCallback) callback).unbindImg()));
                int size = DensityUtils.dip2px(activity, 48);
                addView(image, new LayoutParams(size, size));
                message(String.format(string("jh_unbind_notice"), text));
                break;
            case "bind_fail_exist_account":
                message(string("jh_bind_fail_exist"));
                addButton(buttons, string("jh_retry"), false, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // dismiss rather than close, so the callback hears only onRetry and not
                        // onDisMiss.
                        dismiss();
                        ((DialogCallback) callback).onRetry();
                    }
                });
                break;
            case "login_offsite_tag":
                message(string("jh_offsite_notice"));
                addButton(buttons, string("jh_relogin"), true, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The callback must be a ReLoginListener for this tag.
                        dismiss();
                        ((ReLoginListener) callback).onReLogin();
                    }
                });
                break;
            // Covers cancellation_success_tag and any tag not listed above.
            default:
                message(string("jh_cancellation_success"));
                addButton(buttons, string("jh_confirm"), true, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // close calls onDisMiss first, then removes the card.
                        close();
                    }
                });
        }
        // The callback type picks the closing buttons. A DialogCallback adds only Confirm, after
        // Retry. Any other ConfirmListener adds Cancel and Confirm, e.g. login_out_tag. Other
        // callbacks add none beyond the tag's own.
        if (callback instanceof ConfirmListener) {
            if (!(callback instanceof DialogCallback)) {
                addButton(buttons, string("jh_cancel"), false, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        close();
                    }
                });
            }
            addButton(buttons, string("jh_confirm"), true, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The card is removed before onConfirm runs, and onDisMiss is not called.
                    dismiss();
                    ((ConfirmListener) callback).onConfirm();
                }
            });
        }
        // The row goes below the message, and is added even when it holds no button.
        addView(buttons);
    }

    private void message(String content) {
        // Message text in the jh_text_16 size and dark gray.
        addText(content, "jh_text_16", Color.parseColor("#333333"));
    }
}
