/*
 * Builds a card that collects an account (a phone number or an email, chosen by the view's tag)
 * and a numeric code, and hands both to LoginManager. The adapter must be set through
 * setLoginAdapter before either button is tapped, because both click handlers read
 * adapter.loginType() and close casts that same adapter. Each tap shows the loading_login_tag
 * dialog first and only then calls LoginManager.
 */
package com.common.account.view;

import android.content.Context;
import android.graphics.Color;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.common.account.core.BaseLoginAdapter;
import com.common.account.core.LoginHostView;
import com.common.account.core.VerifyCodeListener;

import login.LoginManager;

/**
 * The phone (phone_login_tag) or email (email_login_tag) page of an adapter: account and code
 * fields, get code, confirm. Text "1" opens it to bind the account.
 */
public class LoginHostPageView extends LoginCardView implements LoginHostView {
    /**
     * Null until setLoginAdapter runs; LoginMainView sets it right after showDialog returns this
     * page.
     */
    private BaseLoginAdapter adapter;

    public LoginHostPageView(Context context, String tag) {
        super(context, tag);
    }

    @Override
    public void setLoginAdapter(BaseLoginAdapter baseLoginAdapter) {
        adapter = baseLoginAdapter;
    }

    /**
     * Any other tag, including a null one, is treated as the email page.
     */
    private boolean isPhone() {
        return "phone_login_tag".equals(getTag());
    }

    @Override
    protected void build(String text) {
        // Only the exact text "1" selects the bind titles: the phone tag with "1" gives
        // jh_bind_phone, and with "" it gives jh_login_phone.
        boolean bind = "1".equals(text);
        addText(string(isPhone() ? (bind ? "jh_bind_phone" : "jh_login_phone") : (bind ? "jh_bind_email" : "jh_login_email")),
                "jh_text_20", Color.BLACK);
        final EditText account = new EditText(activity);
        account.setHint(string(isPhone() ? "jh_phone_hint" : "jh_email_hint"));
        account.setInputType(isPhone() ? InputType.TYPE_CLASS_PHONE : InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        addView(account, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout codeRow = new LinearLayout(activity);
        // Both fields are final so the click handlers read their text at click time, not at build
        // time.
        final EditText code = new EditText(activity);
        code.setHint(string("jh_code_hint"));
        code.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Zero width with weight 1 lets the code field take the row's free width beside the
        // get-code button added to the same row.
        codeRow.addView(code, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        addView(codeRow, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addButton(codeRow, string("jh_get_code"), false, new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A code request sends only the trimmed account text and the type; the code field
                // is not read here.
                LoginManager.getInstance().getDialogNavigator().showDialog("loading_login_tag", "", null);
                LoginManager.getInstance().inputCode(adapter.loginType(), account.getText().toString().trim());
            }
        });
        addButton(this, string("jh_confirm"), true, new OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginManager.getInstance().getDialogNavigator().showDialog("loading_login_tag", "", null);
                // Arguments go account, code, then login type; both texts are trimmed so
                // surrounding spaces are not sent.
                LoginManager.getInstance().login(account.getText().toString().trim(),
                        code.getText().toString().trim(), adapter.loginType());
            }
        });
    }

    /**
     * Closing the page ends the adapter's flow.
     */
    @Override
    protected void close() {
        // The card's own close runs before the adapter's; the cast throws ClassCastException if
        // the adapter is not a VerifyCodeListener, and NullPointerException if none was set.
        super.close();
        ((VerifyCodeListener) adapter).close();
    }
}
