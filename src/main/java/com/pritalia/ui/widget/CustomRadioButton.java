/*
 * Wraps one inflated category row: the constructor finds the radio button, name, count and divider
 * views once, and the setters then change them. The caller puts getView() in its layout and
 * registers this object as the row's click listener, so that every click on the row flips the
 * radio button.
 */
package com.pritalia.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.pritalia.R;

/**
 * A category row of the map filter: radio button, category name, number of stores and a divider
 * below. The row itself is what goes into the layout (getView); the radio button does not take
 * clicks, the row's click is handed to onClick, which toggles it.
 */
public class CustomRadioButton implements View.OnClickListener {

    private View mView;
    private RadioButton mRadioButton;
    private TextView mName;
    private TextView mNumber;
    private View mDivider;

    public CustomRadioButton(Context context) {
        // With a null parent, the root layout attributes of the row's layout are not applied until
        // the row is added to a container.
        mView = LayoutInflater.from(context).inflate(R.layout.cell_category_radio, null);
        mRadioButton = (RadioButton) mView.findViewById(R.id.radio_button);
        mName = (TextView) mView.findViewById(R.id.category_name);
        mNumber = (TextView) mView.findViewById(R.id.category_number);
        mDivider = mView.findViewById(R.id.category_divider);
    }

    /**
     * The name is shown alone in its text view: the filter matches rows by that text.
     */
    public void setName(String name) {
        mName.setText(name);
    }

    public void setNumber(int number) {
        // String.valueOf is needed because setText(int) would treat the number as a string
        // resource id.
        mNumber.setText(String.valueOf(number));
    }

    public void removeDivider() {
        // GONE rather than INVISIBLE, so the row also gives up the divider's space.
        mDivider.setVisibility(View.GONE);
    }

    public View getView() {
        return mView;
    }

    @Override
    public void onClick(View v) {
        // A RadioButton only checks itself; the filter needs it to uncheck too.
        mRadioButton.setChecked(!mRadioButton.isChecked());
    }
}
