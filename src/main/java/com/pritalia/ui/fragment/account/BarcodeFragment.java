/*
 * Displays a scannable code for either the user's loyalty card or one offer. showBarcode picks the
 * source: the offer's own barcode, the user's Coniq data-matrix code, or a generated EAN-13 code.
 * When the centre config has Coniq, afterSetContentView first refreshes the customer from the
 * server and shows the code only after a 200 reply; otherwise it shows the code at once. For
 * offers that burn, a timer started after display, a back-press confirmation dialog and
 * onDestroyView lead either to burnAndExit or to recording the offer id as burned. The chosen
 * vertical or horizontal layout is stored through mDataManager.
 */
package com.pritalia.ui.fragment.account;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.zxing.WriterException;
import com.pritalia.R;
import com.pritalia.analytics.Analytics;
import com.pritalia.datas.Centre;
import com.pritalia.datas.bean.Offer;
import com.pritalia.datas.bean.OrchestratorResponse;
import com.pritalia.datas.bean.User;
import com.pritalia.helper.Logger;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.fragment.common.URContainerFragment;
import com.pritalia.ui.utils.BarCodeEncoder;
import com.pritalia.ui.utils.StringUtils;

import rx.Subscriber;
import rx.Subscription;

public class BarcodeFragment extends URContainerFragment {

    /**
     * Key under which callers put a serializable Offer in the arguments; without a non-null Offer
     * the fragment shows the loyalty card.
     */
    public static final String ARG_OFFER = "arg_offer";

    private static final String BARCODE_FID = "barcode_fid";
    private static final String BARCODE_OFFER = "barcode_offer";

    private static final Logger LOGGER = Logger.getLogger(BarcodeFragment.class);

    /**
     * Holds BARCODE_FID or BARCODE_OFFER. onCreate switches it to offer mode, and getTitle, the
     * help text and the analytics screen name read it.
     */
    private String mKind = BARCODE_FID;
    private Offer mOffer;
    /**
     * Set by burnAndExit so that the next back press passes through overrideBackPressed instead of
     * opening the dialog again.
     */
    private boolean mBurnOfferConfirmation;

    @BindView(R.id.fragment_barcode_barcode_text_view)
    TextView mBarcode;
    @BindView(R.id.fragment_barcode_horizontal_barcode_text_view)
    TextView mHorizontalBarcode;
    @BindView(R.id.fragment_barcode_data_matrix_image_view)
    ImageView mConiqBarcode;
    @BindView(R.id.fragment_barcode_help_text_view)
    TextView mHelpTextView;
    @BindView(R.id.fragment_barcode_turn_button)
    ImageView mRotationImageView;
    private AlertDialog mAlertDialog;
    /**
     * Created in showBarcode only for offers that burn and null otherwise, which onDestroyView
     * checks before removing the pending runnable.
     */
    private Handler mHandler;
    private Runnable mRunnable;
    /**
     * Held so onDestroyView can cancel the customer refresh if the view goes away before the reply
     * arrives.
     */
    private Subscription mCustomerSubscription;

    // 0: vertical barcode shown, 1: horizontal barcode shown
    private int mBarcodeOrientation = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        if (getArguments() != null) {

            mOffer = (Offer) getArguments().getSerializable(ARG_OFFER);

            if (mOffer != null) {
                mKind = BARCODE_OFFER;
            }
        }
    }

    @Override
    protected void afterSetContentView() {

        View view = getMainLayout();

        ButterKnife.bind(this, view);

        // Replaces the field default with the stored choice before any code is shown, because
        // updateBarcodeRotation reads it.
        mBarcodeOrientation = mDataManager.getBarcodeOrientation();

        mHelpTextView.setVisibility(BARCODE_FID.equals(mKind) ? View.GONE : View.VISIBLE);

        String barcodeValue = null;

        if (mOffer != null) {
            barcodeValue = mOffer.getBarcode();
        }

        // In Coniq mode the rotation button stays hidden until showBarcode finds a linear barcode
        // and shows it again.
        if (Centre.getInstance().getConfig().getHasConiq()) {

            mRotationImageView.setVisibility(View.GONE);

            // The refresh needs a token, a cached user and a customer id. If any is missing,
            // showBarcode is not called on this path, so there is no code, no burn timer and no
            // screen view.
            if (StringUtils.isNotEmpty(ContainerActivity.getToken()) && ContainerActivity.getUser() != null && StringUtils.isNotEmpty(ContainerActivity.getUser().getCustomerId())) {

                // barcodeValue is assigned twice above, so the anonymous subscriber cannot capture
                // it; it can capture this final copy.
                final String finalBarcodeValue = barcodeValue;

                mCustomerSubscription = mDataManager.getCustomer(ContainerActivity.getToken(), ContainerActivity.getUser().getCustomerId()).subscribe(new Subscriber<OrchestratorResponse<User>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        removeLoader();
                        mServiceProxy.sendTechnicalErrorLogs("getCustomer", ContainerActivity.getUser().getEmail());
                        LOGGER.e("BarcodeFragment: " + e);
                    }

                    @Override
                    public void onNext(OrchestratorResponse<User> orchestratorResponse) {
                        // A non-200 reply is only logged, the cached user is left unchanged and no
                        // code is shown.
                        if (orchestratorResponse.getStatus() != 200) {
                            mServiceProxy.sendOrchestratorLogs(orchestratorResponse, ContainerActivity.getUser().getEmail(), "getCustomer");
                            LOGGER.e("Error get customer: " + orchestratorResponse.getErrorMessage());
                        } else {
                            // The server copy becomes the cached user, but first it takes the
                            // barcode, the VIP flag and the SNS id from the previous cached user.
                            User user = orchestratorResponse.getResponse();
                            // on ne doit pas perdre les données cachés comme vip
                            user.setBarCode(ContainerActivity.getUser().getBarCode());
                            user.setVIP(ContainerActivity.getUser().isVIP());
                            user.setSnsId(ContainerActivity.getUser().getSnsId());
                            ContainerActivity.setUser(user);
                            showBarcode(finalBarcodeValue);
                        }
                    }
                });
            }
        } else {
            showBarcode(barcodeValue);
        }
    }

    @Override
    public int getMainLayoutId() {
        return R.layout.fragment_barcode;
    }

    @Override
    public String getTitle(Context ctx) {
        String actionBarTitle;
        // mKind only holds the two constants, and default shares the offer branch.
        switch (mKind) {
            case BARCODE_FID:
                actionBarTitle = getString(R.string.menu_loyaltyCard);
                break;
            default:
            case BARCODE_OFFER:
                actionBarTitle = getString(R.string.offers_details_barcode_title);
                break;
        }

        return actionBarTitle;

    }

    @Override
    public boolean overrideBackPressed() {
        boolean result = false;

        // Back is intercepted only for a burning offer that is not yet confirmed: the dialog is
        // shown and true marks the press as consumed. Cancel just closes the dialog, so the user
        // stays on the screen.
        if (mOffer != null && mOffer.hasBurning() && !mBurnOfferConfirmation) {
            mAlertDialog = new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.offers_burn_dialog_title)
                    .setMessage(R.string.offers_burn_back_dialog_desc)
                    .setNegativeButton(R.string.label_cancel, null)
                    .setPositiveButton(R.string.label_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            burnAndExit();
                        }
                    })
                    .show();

            result = true;
        }

        return result;
    }

    @Override
    public void onDestroyView() {
        if (mCustomerSubscription != null) {
            mCustomerSubscription.unsubscribe();
            mCustomerSubscription = null;
        }
        // Whenever the view is destroyed, confirmed or not, the offer id is recorded as burned.
        // The pending timer is removed first so that burnAndExit cannot fire after the view is
        // gone.
        if (mOffer != null && mOffer.hasBurning()) {
            if (mHandler != null) {
                mHandler.removeCallbacks(mRunnable);
            }
            mDataManager.addBurnedOfferId(mOffer.getId());
        }
        super.onDestroyView();
    }

    private void burnAndExit() {
        // This flag must be set before onBackPressed. Otherwise overrideBackPressed would see the
        // offer as unconfirmed and show the dialog instead of leaving.
        mBurnOfferConfirmation = true;
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            mAlertDialog.hide();
        }
        getActivity().onBackPressed();
    }

    @OnClick(R.id.fragment_barcode_turn_button)
    public void turnBarcode() {
        // Flips between 0 and 1 and saves the choice. For example, from 1 it becomes 0: the
        // vertical text view shows, the horizontal one hides and the button icon returns to 0
        // degrees.
        mBarcodeOrientation = mBarcodeOrientation == 0
                ? 1 : 0;
        mDataManager.setBarcodeOrientation(mBarcodeOrientation);
        updateBarcodeRotation();
    }

    private void updateBarcodeRotation() {
        mBarcode.setVisibility(mBarcodeOrientation == 0 ? View.VISIBLE : View.GONE);
        mHorizontalBarcode.setVisibility(mBarcodeOrientation != 0 ? View.VISIBLE : View.GONE);
        mRotationImageView.setRotation(mBarcodeOrientation == 0 ? 0 : 90);
    }

    /**
     * Sources are tried in order: a non-null barcodeValue, then a non-empty Coniq code on the
     * cached user, then a helper-built EAN-13 code. Only the first and last give a BarCodeEncoder;
     * the Coniq path draws a data-matrix bitmap instead.
     */
    private void showBarcode(String barcodeValue) {
        User user = ContainerActivity.getUser();
        BarCodeEncoder barcodeEncoder = null;

        if (barcodeValue != null) {
            barcodeEncoder = mBarcodeHelper.generateBarcode(barcodeValue);

        } else {
            if (null != user && StringUtils.isNotEmpty(user.getConiqBarcode())) {
                try {
                    Bitmap bitmap = mBarcodeHelper.encodeDataMatrixAsBitmap(getResources(), user.getConiqBarcode(), 250);
                    mConiqBarcode.setImageBitmap(bitmap);
                } catch (WriterException e) {
                    // On an encoding failure the image view is still made visible below, but it
                    // has no bitmap.
                    e.printStackTrace();
                }
            } else {
                barcodeEncoder = mBarcodeHelper.generateEAN13Barcode(getActivity());
            }
        }

        // A linear code is written into both text views, and updateBarcodeRotation decides which
        // of them is visible.
        if (barcodeEncoder != null) {
            mBarcodeHelper.displayBarcode(getActivity(), barcodeEncoder.getEncodedCode(), mBarcode);
            mBarcodeHelper.displayBarcode(getActivity(), barcodeEncoder.getEncodedCode(), mHorizontalBarcode);

            mRotationImageView.setVisibility(View.VISIBLE);

            updateBarcodeRotation();
        } else {
            mHorizontalBarcode.setVisibility(View.GONE);
            mRotationImageView.setVisibility(View.GONE);

            mConiqBarcode.setVisibility(View.VISIBLE);
        }

        // The burn timer starts only after a code has been displayed and uses the offer's delay in
        // milliseconds. When it fires, burnAndExit leaves without showing the dialog.
        if (mOffer != null && mOffer.hasBurning()) {
            mHandler = new Handler();
            mRunnable = new Runnable() {
                @Override
                public void run() {
                    burnAndExit();
                }
            };
            mHandler.postDelayed(mRunnable, mOffer.getTimerBeforeBurningInMilliseconds());
        }

        if (mKind.equals(BARCODE_OFFER)) {
            Bundle paramsGA = new Bundle();

            paramsGA.putString("contentGrouping2", mOffer.getEligibility().getGenericName());
            paramsGA.putString("contentGrouping3", mOffer.getCommercialOperation() != null ? mOffer.getCommercialOperation().getGenericName() : null);
            paramsGA.putString("shopId", mOffer.getStoreId());
            paramsGA.putString("retailerName", mOffer.getStoreRetailerName());
            paramsGA.putInt("offerEngagedUsageCount", Analytics.getInstance(getContext()).getOfferEngagedUsageCount());

            // The screen path ends in offerbarcode when the offer has its own barcode, and in
            // cardbarcode when the card code was shown in its place.
            if (mOffer.getBarcode() != null)
                Analytics.getInstance(getContext()).screenView("offers/details/" + mOffer.getStoreRetailerName() + "/" + mOffer.getSticker() + "/offerbarcode", "offers", paramsGA);
            else
                Analytics.getInstance(getContext()).screenView("offers/details/" + mOffer.getStoreRetailerName() + "/" + mOffer.getSticker() + "/cardbarcode", "offers", paramsGA);
        } else {
            Analytics.getInstance(getContext()).screenView("my_account/card/barcode", "account");
        }
    }

}
