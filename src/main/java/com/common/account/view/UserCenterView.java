/*
 * Lays out the account centre card: the title and user id stay fixed, and a scrolling column below
 * holds one row per linked account, a bind button for each configured type that is neither linked
 * nor TU, and the three session buttons. Every button only forwards to the SecurityListener held
 * as the card's callback, so the card changes no account state itself. The rows are built first
 * because the bind buttons depend on the linked types they collect.
 */
package com.common.account.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.common.account.bean.LoginAccountInfo;
import com.common.account.utils.AccountHelper;
import com.common.account.utils.LoginFormat;
import com.common.common.utils.LoginTypeUtils;

import java.util.ArrayList;
import java.util.List;

import listener.SecurityListener;
import login.LoginManager;

/**
 * The account centre (user_security_tag): the user id, each linked account with change (phone,
 * email) or unbind, bind for each configured type not yet linked, switch account, log out and
 * cancel account. refresh redraws it with the current user.
 */
public class UserCenterView extends LoginCardView {

    public UserCenterView(Context context, String tag) {
        super(context, tag);
    }

    /**
     * Cast on each click, so the callback passed when the card is shown must implement
     * SecurityListener.
     */
    private SecurityListener listener() {
        return (SecurityListener) callback;
    }

    /**
     * The index from LoginTypeUtils picks an entry of the jh_login_names string array; an unknown
     * type (index -1) falls back to its raw code. Since LoginTypeUtils can return up to index 10,
     * the array needs at least 11 entries.
     */
    private String name(String type) {
        int index = LoginTypeUtils.getLoginIndex(type);
        return index < 0 ? type : activity.getResources().getStringArray(
                res.ResourceUtils.getResId("array", "jh_login_names"))[index];
    }

    @Override
    protected void build(String text) {
        LoginManager manager = LoginManager.getInstance();
        addText(string("jh_user_center"), "jh_text_20", Color.BLACK);
        // jh_user_id is a format with one placeholder for the id, e.g. a pattern "ID: %s" with id
        // 42 gives "ID: 42".
        addText(String.format(string("jh_user_id"), manager.getUserId()), "jh_text_16", Color.DKGRAY);
        // Below the user id the rows and buttons scroll, so a short (landscape) window reaches them all.
        LinearLayout column = new LinearLayout(activity);
        column.setOrientation(VERTICAL);
        ScrollView scrollView = new ScrollView(activity);
        scrollView.addView(column, new ScrollView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(scrollView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Filled while the rows are drawn and checked afterwards, so no bind button is offered for
        // a type already linked.
        List<String> linked = new ArrayList<>();
        for (final LoginAccountInfo info : manager.getAccountInfo()) {
            final String type = info.getLoginType();
            linked.add(type);
            LinearLayout row = new LinearLayout(activity);
            row.setGravity(Gravity.CENTER_VERTICAL);
            TextView label = new TextView(activity);
            label.setText(name(type) + "  " + info.getOpenId());
            label.setTextColor(Color.BLACK);
            label.setTextSize(AccountHelper.getInstance().getTextSize("jh_text_14"));
            // Zero width with weight 1 lets the label fill the row and leaves the action button at
            // its end.
            row.addView(label, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            column.addView(row, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // A TU account still gets its row, but no action button.
            if (LoginFormat.TU.getLoginType().equals(type)) {
                continue;
            }
            // Phone and email rows are labelled change and every other type unbind, yet both
            // labels make the same onUnbind call.
            boolean change = LoginFormat.PHONE.getLoginType().equals(type) || LoginFormat.EMAIL.getLoginType().equals(type);
            addButton(row, string(change ? "jh_change" : "jh_unbind"), false, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener().onUnbind(type, info.getOpenId(), info.getUnionId(), info.getOpenId());
                }
            });
        }
        // Configured types come from AccountHelper; a type listed there twice gets two bind
        // buttons, and TU is never offered.
        for (final String type : AccountHelper.getInstance().getLoginTypes()) {
            if (!linked.contains(type) && !LoginFormat.TU.getLoginType().equals(type)) {
                addButton(column, String.format(string("jh_bind"), name(type)), false, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener().onBind(type);
                    }
                });
            }
        }
        addButton(column, string("jh_switch_account"), true, new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener().onRelogin();
            }
        });
        addButton(column, string("jh_logout"), false, new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener().onLogout();
            }
        });
        addButton(column, string("jh_cancel_account"), false, new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener().onCancelAccount();
            }
        });
    }
}
