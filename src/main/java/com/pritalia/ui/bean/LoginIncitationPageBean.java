/*
 * Holds the content of one overlay page. All fields are final and set once in the constructor, so
 * a page cannot change after it is built.
 */
package com.pritalia.ui.bean;

import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;

/**
 * One page of the login incitation overlay: an illustration, a title and a subtitle, over an
 * optional background picture (without one, the overlay's dark layer shows).
 */
public class LoginIncitationPageBean {

    private final int mImageResource;
    private final String mTitle;
    private final String mSubtitle;
    private final Drawable mBackgroundImage;

    public LoginIncitationPageBean(@DrawableRes int imageResource, String title, String subtitle, Drawable backgroundImage) {
        mImageResource = imageResource;
        mTitle = title;
        mSubtitle = subtitle;
        mBackgroundImage = backgroundImage;
    }

    public int getImageResource() {
        return mImageResource;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getSubtitle() {
        return mSubtitle;
    }

    public Drawable getBackgroundImage() {
        return mBackgroundImage;
    }
}
