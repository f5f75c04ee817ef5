/*
 * Inflates the search layout into itself from either constructor, so the view works whether it is
 * built in code or from XML. It hands its text field out through getSearchField, for the screen to
 * read and watch.
 */
package com.pritalia.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.pritalia.R;

/**
 * Search field shown as the action bar's custom view while the search screen is open: the text
 * field and a reset cross (menu_ivSearchReset), whose click the search screen handles.
 */
public class CustomSearchView extends LinearLayout {

    private EditText mSearchField;

    public CustomSearchView(Context context) {
        super(context);
        init(context);
    }

    public CustomSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // Passing this as the root attaches the inflated views as children of this LinearLayout,
        // which is where findViewById then looks.
        inflate(context, R.layout.view_custom_search, this);
        mSearchField = (EditText) findViewById(R.id.menu_etSearch);
    }

    public EditText getSearchField() {
        return mSearchField;
    }
}
