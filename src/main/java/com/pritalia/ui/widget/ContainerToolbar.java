/*
 * Extends the support Toolbar so that every navigation icon passes through decorate, which applies
 * the stored alpha and colour filter to a mutated drawable. The alpha and colour setters store
 * their value and redecorate the current icon at once, so the settings apply both to the icon
 * shown and to icons set later. The resource id of the last icon set by resource is kept, so
 * isAccountIcon can tell whether the profile icon is shown.
 */
package com.pritalia.ui.widget;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;

import com.pritalia.R;

/**
 * The main shell's toolbar. Its navigation button is the "account" button (the profile icon by
 * default, or a back arrow some screens put instead); screens can disable it, dim it and tint it
 * (the "burger" colour), and the tint and alpha stay applied when the icon is swapped.
 */
public class ContainerToolbar extends Toolbar {

    /**
     * Read back through isAccountClickEnabled; nothing in this class blocks clicks by itself.
     */
    private boolean mAccountClickEnabled = true;

    /** Null means the icon keeps its own alpha (also while the super constructor runs). */
    private Integer mAccountAlpha;

    /**
     * Null means decorate applies no colour filter.
     */
    private Integer mBurgerColor;

    /** The resource of the current navigation icon, 0 when it was given as a drawable or null. */
    private int mNavigationIconRes;

    public ContainerToolbar(Context context) {
        super(context);
    }

    public ContainerToolbar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ContainerToolbar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setNavigationIcon(@DrawableRes int resId) {
        // The super call goes through setNavigationIcon(Drawable), which clears the resource, so
        // it is recorded afterwards.
        super.setNavigationIcon(resId);
        mNavigationIconRes = resId;
    }

    @Override
    public void setNavigationIcon(@Nullable Drawable icon) {
        mNavigationIconRes = 0;
        // Clearing the id first means an icon given as a drawable never counts as the profile
        // icon.
        super.setNavigationIcon(decorate(icon));
    }

    public void setEnabledAccountClick(boolean enabled) {
        mAccountClickEnabled = enabled;
    }

    public boolean isAccountClickEnabled() {
        return mAccountClickEnabled;
    }

    /**
     * @param alpha 0 (invisible) to 255 (opaque)
     */
    public void setAlphaAccount(int alpha) {
        mAccountAlpha = alpha;
        // Applied to the current icon at once and kept for any icon set later.
        decorate(getNavigationIcon());
    }

    public void setBurgerColor(int color) {
        mBurgerColor = color;
        decorate(getNavigationIcon());
    }

    public void clearBurgerColor() {
        mBurgerColor = null;
        Drawable icon = getNavigationIcon();
        if (icon != null) {
            // Clears the filter on the current icon only; alpha stays as it was set.
            icon.clearColorFilter();
        }
    }

    /** True when the navigation button shows the profile icon, i.e. it opens the account. */
    public boolean isAccountIcon() {
        // Compares the last resource set, which is 0 after a drawable or null icon, so those never
        // count as the account icon.
        return mNavigationIconRes == R.drawable.ico_profile;
    }

    private Drawable decorate(Drawable icon) {
        if (icon == null) {
            return null;
        }
        // mutate() so the tint and alpha do not leak to other users of the same resource.
        Drawable drawable = icon.mutate();
        if (mAccountAlpha != null) {
            drawable.setAlpha(mAccountAlpha);
        }
        if (mBurgerColor != null) {
            // SRC_IN gives every visible pixel the burger colour, keeping the icon's shape and
            // transparency.
            drawable.setColorFilter(mBurgerColor, PorterDuff.Mode.SRC_IN);
        }
        return drawable;
    }
}
