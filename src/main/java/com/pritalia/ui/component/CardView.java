/*
 * Shows one card row in a generic list. The constructor inflates the row and wires a delete icon,
 * and bind fills the texts from a CardInfo. A delete click hands the last bound bean back to the
 * owning fragment, so bind must run before the icon can usefully be tapped.
 */
package com.pritalia.ui.component;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritalia.R;
import com.pritalia.datas.bean.CardInfo;
import com.pritalia.ui.common.genericlistadapter.generic.GenericListElementView;
import com.pritalia.ui.fragment.cartecadeau.CarteAccueilFragment;

public class CardView extends LinearLayout implements GenericListElementView<CardInfo> {

    private TextView
            _cardNumber          = null;
    private TextView _cardActive  = null;
    private TextView
            _cardValidity        = null;
    private TextView
            _cardSolde           = null;

    private ImageView _delete_v = null;

    /**
     * Last bean passed to bind. It stays null until the first bind, and the delete listener reads
     * it at click time, not at construction.
     */
    private CardInfo bean = null;

    private CarteAccueilFragment parentFragment = null;

    public CardView(CarteAccueilFragment f, Context context) {
        super(context);
        parentFragment = f;

        inflate(context, R.layout.card_item, this);

        _cardNumber          = (TextView) findViewById(R.id.card_number);
        _cardActive           = (TextView) findViewById(R.id.card_active);
        _cardValidity        = (TextView) findViewById(R.id.card_validity);
        _cardSolde           = (TextView) findViewById(R.id.card_solde);
        _delete_v = (ImageView) findViewById(R.id.card_delete_iv);
        _delete_v.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                parentFragment.deleteCard(bean);
            }
        });

    }

    @Override
    public void bind(CardInfo bean, int position, int selectedPosition) {
        this.bean = bean;
        _cardNumber.setText(bean.getCardNumberEscaped());
        // A blocked card shows the upper-cased "no" label; any other card shows the upper-cased
        // "yes" label.
        _cardActive.setText(bean.isBlocked() ? getContext().getString(R.string.label_no).toUpperCase() : getContext().getString(R.string.label_yes).toUpperCase());
        // The formatted balance and the currency label are joined with one space.
        String solde = bean.getRealTimeBalanceFormatted()+" "+getContext().getString(R.string.label_currency);
        _cardSolde.setText(solde);
        _cardValidity.setText(bean.getCardExpiryDate());
    }

}
