/*
 * Builds the pages of the login incitation overlay. Each page pairs a drawable with a title and a
 * subtitle resolved through the given context.
 */
package com.pritalia.ui.utils;

import android.content.Context;

import com.pritalia.R;
import com.pritalia.ui.bean.LoginIncitationPageBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages of the login incitation overlays.
 */
public class LoginIncitationPageUtils {

    /** Why to sign in before using the chat: shown by InstaplyFragment to a signed-out user. */
    public static List<LoginIncitationPageBean> createInstaplyPages(Context context) {
        // A new list on every call, in display order: the chat page first, then the answer page.
        List<LoginIncitationPageBean> pages = new ArrayList<>();
        // Strings are read through the context, so they follow its current locale.
        pages.add(new LoginIncitationPageBean(R.drawable.login_incitation_instaply_chat,
                context.getString(R.string.login_incitation_instaply_chat_title),
                context.getString(R.string.login_incitation_instaply_chat_subtitle), null));
        pages.add(new LoginIncitationPageBean(R.drawable.login_incitation_instaply_answer,
                context.getString(R.string.login_incitation_instaply_answer_title),
                context.getString(R.string.login_incitation_instaply_answer_subtitle), null));
        return pages;
    }
}
