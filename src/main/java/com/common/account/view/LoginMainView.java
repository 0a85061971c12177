/*
 * Fills the first login card from a bracketed, comma-separated list of login type codes. The TU
 * code becomes a button that shows the loading dialog and logs in through the callback at once;
 * phone and email become buttons that open their own page and attach that type's adapter; every
 * other non-empty code goes into a horizontal list under a caption. The callback given to the card
 * must be a LoginListener, since both the TU button and the list cast it when clicked.
 */
package com.common.account.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.common.account.core.LoginHostView;
import com.common.account.utils.LoginFormat;
import com.common.account.utils.LoginMainOtherTypeAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import listener.LoginListener;
import login.LoginManager;

/**
 * The login page (loading_main_tag). Its text is the list of login types, e.g. "[0, 1, 2, 7]":
 * tourist logs in, phone and email open their page, the other types are icons.
 */
public class LoginMainView extends LoginCardView {

    public LoginMainView(Context context, String tag) {
        super(context, tag);
    }

    /**
     * The cast happens on each call, so a callback of another type fails only when a button is
     * clicked, not while the page is built.
     */
    private LoginListener listener() {
        return (LoginListener) callback;
    }

    @Override
    protected void build(String text) {
        addText(string("jh_login_title"), "jh_text_20", Color.BLACK);
        List<String> others = new ArrayList<>();
        // Brackets and spaces are stripped before splitting, so "[3, 5]" becomes "3,5" and then
        // the codes 3 and 5; "[]" yields one empty code, which the last branch skips. Codes are
        // handled in the order listed.
        for (String type : Arrays.asList(text.replaceAll("[\\[\\] ]", "").split(","))) {
            if (LoginFormat.TU.getLoginType().equals(type)) {
                addButton(this, string("jh_login_tourist"), true, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LoginManager.getInstance().getDialogNavigator().showDialog("loading_login_tag", "", null);
                        listener().onLogin(activity, LoginFormat.TU.getLoginType());
                    }
                });
            } else if (LoginFormat.PHONE.getLoginType().equals(type)) {
                addHostButton(string("jh_login_phone"), "phone_login_tag", type);
            } else if (LoginFormat.EMAIL.getLoginType().equals(type)) {
                addHostButton(string("jh_login_email"), "email_login_tag", type);
            } else if (!type.isEmpty()) {
                others.add(type);
            }
        }
        // With no other codes, neither the caption nor the list is added.
        if (others.isEmpty()) {
            return;
        }
        addText(string("jh_login_other"), "jh_text_14", Color.GRAY);
        RecyclerView recyclerView = new RecyclerView(activity);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        LoginMainOtherTypeAdapter adapter = new LoginMainOtherTypeAdapter(activity, others);
        adapter.setOnItemClickListener(new LoginMainOtherTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView recyclerView, View child, int position, String type) {
                // The clicked item's own code is passed on, without the loading dialog the TU
                // button shows first.
                listener().onLogin(activity, type);
            }
        });
        recyclerView.setAdapter(adapter);
        addView(recyclerView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Opens the phone or email page for the adapter of that type.
     */
    private void addHostButton(String label, final String tag, final String type) {
        // The type code selects the adapter from LoginManager, so the phone and email pages each
        // receive the adapter registered for their own code.
        addButton(this, label, false, new OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginManager manager = LoginManager.getInstance();
                LoginHostView page = (LoginHostView) manager.getDialogNavigator().showDialog(tag, "", null);
                page.setLoginAdapter(manager.getAdapter(type));
            }
        });
    }
}
