/*
 * Shows the outcome screen of a loyalty-card scan or check, picking its image, texts, buttons and
 * action-bar setup from a State value passed in the arguments under the key "State".
 * afterSetContentView must bind the views before the switch reads them. The three button handlers
 * lead on to registration, back to the previous screen, or to the sign-up form, with ORIGIN set
 * from the arguments. On MATCH_SUCCEED, back closes the prehome flow instead of the default
 * handling.
 */
package com.pritalia.ui.fragment.loyalty;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pritalia.R;
import com.pritalia.helper.Logger;
import com.pritalia.ui.activity.LoyaltyActivity;
import com.pritalia.ui.fragment.common.URFragment;

public class BarCodeMessageFragment extends URFragment
{
    private static final Logger LOGGER = Logger.getLogger(BarCodeMessageFragment.class);

    /**
     * The four outcomes this screen can render; the scanner fragment sends one of them under the
     * "State" key.
     */
    public enum State
    {
        SCAN_FAILED, MATCH_FAILED, MATCH_SUCCEED, MATCH_IS_DIGITAL
    }

    /**
     * Set only when arguments exist, so without arguments it stays null and overrideBackPressed
     * falls through to the default handling.
     */
    private State state;

    @BindView(R.id.fragment_sign_up_card_message_image_view)
    ImageView mimage;
    @BindView(R.id.fragment_sign_up_card_message_title_text_view)
    TextView mtitle;
    @BindView(R.id.fragment_sign_up_card_message_content_text_view)
    TextView mtext;
    @BindView(R.id.fragment_sign_up_card_message_sign_up_button)
    Button msignupButton;
    @BindView(R.id.fragment_sign_up_card_message_try_again_button)
    Button mlaterButton;
    @BindView(R.id.fragment_sign_up_card_message_continue_button_button)
    Button mcontinueButton;

    @Override
    protected void afterSetContentView()
    {
        View v = getMainLayout();
        // Binding has to come before the switch below, since every case writes to the injected
        // view fields.
        ButterKnife.bind(this, v); //bind to the view to inject views

        Bundle args = getArguments();
        // With no arguments nothing is configured, and the layout's default image, texts and
        // button visibilities are shown.
        if (args != null)
        {
            state = (State)args.getSerializable("State");
            // An absent or non-State "State" entry is treated as a failed scan; for example, a
            // bundle holding only "ORIGIN" shows the sorry screen.
            if (state == null)
            {
                state = State.SCAN_FAILED;
            }
            switch (state)
            {
                case SCAN_FAILED:
                    mimage.setImageResource(R.drawable.ic_sign_up_card_sorry);
                    mtitle.setText(getString(R.string.label_sorry));
                    mtext.setText(getString(R.string.card_linking_error_card_not_found));
                    // A failed scan offers both sign-up and try-again and hides continue, so the
                    // user cannot proceed without a card.
                    msignupButton.setVisibility(View.VISIBLE);
                    mlaterButton.setVisibility(View.VISIBLE);
                    mcontinueButton.setVisibility(View.GONE);
                    ((LoyaltyActivity) getActivity()).showActionBar(false, true);
                    break;
                case MATCH_FAILED:
                    mimage.setImageResource(R.drawable.ic_sign_up_card_sorry);
                    mtitle.setText(getString(R.string.card_linking_error_match_failed_title));
                    mtext.setText(getString(R.string.card_linking_error_match_failed_text));
                    mlaterButton.setVisibility(View.VISIBLE);

                    // Restyles the try-again button as a secondary green button on this screen
                    // only.
                    mlaterButton.setBackgroundResource(R.drawable.button_secondary);
                    mlaterButton.setTextColor(getResources().getColor(R.color.PRITALIA_GREEN));
                    ((LoyaltyActivity) getActivity()).showActionBar(true, true);
                    break;
                case MATCH_SUCCEED:
                    mimage.setImageResource(R.drawable.checkmark);
                    mtitle.setText(getString(R.string.card_linking_match_succeed_title));
                    mtext.setText(getString(R.string.card_linking_match_succeed_text));
                    ((LoyaltyActivity) getActivity()).showActionBar(false, false);
                    break;
                case MATCH_IS_DIGITAL:
                    mimage.setImageResource(R.drawable.checkmark);
                    mtitle.setText(getString(R.string.card_linking_error_match_digital_title));
                    mtext.setText(getString(R.string.card_linking_error_match_digital_text));
                    mcontinueButton.setText(R.string.label_signin);
                    // Replaces the listener the binding attached to this button, because a view
                    // keeps a single click listener; in this state continueClick is therefore
                    // never reached and the button opens the redirection screen instead.
                    mcontinueButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // ORIGIN is the value goToMessageMatchDigital copied from the
                            // card-check response; it is forwarded together with fromScan set to
                            // true.
                            String origin = getArguments().getString("ORIGIN");
                            URFragment fragment = new RedirectionSignupFragment();
                            Bundle b = new Bundle();
                            b.putString("ORIGIN", origin);
                            b.putBoolean("fromScan", true);
                            fragment.setArguments(b);
                            ((LoyaltyActivity) getActivity()).changeMainFragment(fragment, true);
                        }
                    });

                    ((LoyaltyActivity) getActivity()).showActionBar(false, false);
                    break;
            }
        }
    }

    @Override
    public int getMainLayoutId()
    {
        return R.layout.fragment_sign_up_card_message;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set on every resume so the title is restored whenever this screen returns to the front.
        getActivity().setTitle(getString(R.string.prehome_form_register_title));
    }

    @OnClick(R.id.fragment_sign_up_card_message_sign_up_button)
    void signUpClick()
    {
        URFragment fragment = new RegisterFragment();
        ((LoyaltyActivity)getActivity()).changeMainFragment(fragment, true,
                R.anim.push_in_right, R.anim.push_out_left, R.anim.push_in_left, R.anim.push_out_right);
    }

    @OnClick(R.id.fragment_sign_up_card_message_try_again_button)
    void retryClick()
    {
        // Try-again delegates to the activity's back handling rather than building a new scanner
        // screen.
        getActivity().onBackPressed();
    }

    @OnClick(R.id.fragment_sign_up_card_message_continue_button_button)
    void continueClick()
    {
        // The fragment's own argument Bundle is reused and modified, so the new form receives the
        // same Bundle object, including "State" and any "user_temp".
        URFragment fragment = new SignUpFormFragment();
        Bundle args;
        if (getArguments() != null) {
            args = getArguments();
            // "user_temp" is present only when checkCard succeeded, so a confirmed match is marked
            // as coming from the card scanner and anything else as coming from email.
            if (args.containsKey("user_temp")) {
                args.putString("ORIGIN", LoyaltyActivity.Origin.CARD_SCANNER.getName());
            }
            else
                args.putString("ORIGIN", LoyaltyActivity.Origin.EMAIL.getName());
        }
        else
        {
            args = new Bundle();
            args.putString("ORIGIN", LoyaltyActivity.Origin.EMAIL.getName());
        }
        fragment.setArguments(args);
        ((LoyaltyActivity)getActivity()).changeMainFragment(fragment, true,
                R.anim.push_in_right, 0, 0, R.anim.push_out_right);
    }

    @Override
    public boolean overrideBackPressed()
    {
        // After a successful match, back ends the prehome flow and returns true to consume the
        // event, so the user does not go back to the scanner.
        if (state == State.MATCH_SUCCEED) {
            ((LoyaltyActivity) getActivity()).closePrehome();
            return true;
        }
        return super.overrideBackPressed();
    }
}
