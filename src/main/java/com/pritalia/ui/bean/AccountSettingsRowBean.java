/*
 * Holds one settings row: its type, label, and either a spoken description or a switch. Each
 * constructor sets at most one of the two optional parts and leaves the other null.
 */
package com.pritalia.ui.bean;

import android.view.View;
import android.widget.CompoundButton;

/**
 * One row of an account settings list: a header (type 0) or an entry (type 1), with its label,
 * an optional spoken description and an optional switch shown at the right of the entry.
 */
public class AccountSettingsRowBean {

    private int mType;
    private String mName;
    private String mContentDescription;
    /**
     * The switch is held here and returned as a plain View, so callers can add it to a layout
     * without knowing its type.
     */
    private CompoundButton mActionButton;

    public AccountSettingsRowBean(int type, String name) {
        mType = type;
        mName = name;
    }

    /**
     * Leaves mActionButton null; no constructor sets both a description and a switch.
     */
    public AccountSettingsRowBean(int type, String name, String contentDescription) {
        this(type, name);
        mContentDescription = contentDescription;
    }

    public AccountSettingsRowBean(int type, String name, CompoundButton actionButton) {
        this(type, name);
        mActionButton = actionButton;
    }

    public int getType() {
        return mType;
    }

    public String getName() {
        return mName;
    }

    public String getContentDescription() {
        return mContentDescription;
    }

    /**
     * Null for rows built without a switch.
     */
    public View getActionButton() {
        return mActionButton;
    }
}
