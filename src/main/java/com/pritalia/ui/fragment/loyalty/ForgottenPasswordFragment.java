/*
 * Keeps TwitterRemovedFragment's behaviour unchanged and swaps only the layout it inflates,
 * through getMainLayoutId.
 */
package com.pritalia.ui.fragment.loyalty;

import com.pritalia.R;

/**
 * "Forgotten password" screen of the email sign-in: the reset request of TwitterRemovedFragment, in a
 * layout without the Twitter notice; the confirmation goes back to the sign-in screen.
 */
public class ForgottenPasswordFragment extends TwitterRemovedFragment {

    @Override
    public int getMainLayoutId() {
        return R.layout.fragment_forgotten_password;
    }
}
