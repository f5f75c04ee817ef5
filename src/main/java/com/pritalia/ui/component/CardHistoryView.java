/*
 * Inflates the card history layout once, and on each bind fills its three text views from a
 * CardHistory. The position and selection arguments are not used.
 */
package com.pritalia.ui.component;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritalia.R;
import com.pritalia.datas.bean.CardHistory;
import com.pritalia.ui.common.genericlistadapter.generic.GenericListElementView;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Gift card history row: date, operation label and amount with the currency.
 */
public class CardHistoryView extends LinearLayout implements GenericListElementView<CardHistory> {

    /**
     * Day first, e.g. 24/12/2017.
     */
    private final SimpleDateFormat mDateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.FRANCE);

    private TextView mDate;
    private TextView mLabel;
    private TextView mAmount;

    public CardHistoryView(Context context) {
        super(context);
        View view = inflate(context, R.layout.cell_card_history, this);
        mDate = (TextView) view.findViewById(R.id.card_history_date);
        mLabel = (TextView) view.findViewById(R.id.card_history_label);
        mAmount = (TextView) view.findViewById(R.id.card_history_amount);
    }

    @Override
    public void bind(CardHistory history, int position, int selectedPosition) {
        // A missing date shows as empty instead of failing in format.
        mDate.setText(history.getDate() != null ? mDateFormat.format(history.getDate()) : "");
        mLabel.setText(history.getLabel());
        // The bean supplies the amount already formatted, and the currency label resource is
        // appended after a single space.
        mAmount.setText(history.getAmountFormatted() + " " + getContext().getString(R.string.label_currency));
    }
}
