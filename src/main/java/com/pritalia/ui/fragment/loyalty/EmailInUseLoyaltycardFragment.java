/*
 * Screen that ConnectionFragment.goToRedirectFlow opens when the backend reports origin
 * CARD_SCANNER. Its single button asks LoyaltyActivity to delete the Gigya account, then replaces
 * the main fragment with BarCodeScannerFragment, carrying over the email argument.
 */
package com.pritalia.ui.fragment.loyalty;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pritalia.R;
import com.pritalia.ui.activity.LoyaltyActivity;
import com.pritalia.ui.fragment.common.URContainerFragment;
import com.pritalia.ui.fragment.common.URFragment;

//Loyalty card already used
public class EmailInUseLoyaltycardFragment extends URContainerFragment {

    @Override
    protected void afterSetContentView() {
        View v = getMainLayout();
        ButterKnife.bind(this, v);
    }

    @Override
    public int getMainLayoutId() {
        return R.layout.fragment_email_in_use_loyaltycard;
    }

    @Override
    public String getTitle(Context ctx) {
        return getString(R.string.prehome_form_register_title);
    }

    /**
     * Deletes the Gigya account before the scanner opens, so the scan continues without the social
     * account just created.
     */
    @OnClick(R.id.button_link_card)
    void linkCard() {
        ((LoyaltyActivity) getActivity()).deleteGigyaAccount();
        Bundle b = new Bundle();
        // Without arguments the scanner gets an empty bundle; with arguments but no "email" key it
        // gets "".
        if (getArguments() != null) {
            b.putString("email", getArguments().getString("email", ""));
        }

        // Passes false as the flag, where the ConnectionFragment redirects pass true.
        URFragment fragment = new BarCodeScannerFragment();
        fragment.setArguments(b);
        ((LoyaltyActivity) getActivity()).changeMainFragment(fragment, false);
    }
}
