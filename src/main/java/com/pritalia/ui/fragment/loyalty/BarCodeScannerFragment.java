/*
 * Identifies a loyalty card either by scanning its barcode with the camera or by a number typed
 * into a field. After the views are bound, the camera permission check creates a barcode detector
 * wrapped in a camera source; onResume starts it, onPause stops it and onDestroy releases the
 * preview. Each detected 13-digit code and each typed number goes to checkNumfidExists, which asks
 * the data manager whether the card exists. The reply routes to a digital-card message, to
 * checkCard when an email argument is present, to the validation screen, or to a failure message.
 * checkCard matches the card against that email and, on success, opens BarCodeMessageFragment with
 * MATCH_SUCCEED and the returned user.
 */
package com.pritalia.ui.fragment.loyalty;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.PermissionChecker;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.pritalia.R;
import com.pritalia.analytics.Analytics;
import com.pritalia.datas.Centre;
import com.pritalia.datas.bean.FidCardCheckResponse;
import com.pritalia.datas.bean.OrchestratorResponse;
import com.pritalia.datas.bean.User;
import com.pritalia.helper.Logger;
import com.pritalia.ui.activity.LoyaltyActivity;
import com.pritalia.ui.camera.CameraSource;
import com.pritalia.ui.camera.CameraSourcePreview;
import com.pritalia.ui.fragment.common.URFragment;
import com.pritalia.ui.utils.StringUtils;

import java.io.IOException;

import rx.Subscriber;

public class BarCodeScannerFragment extends URFragment
{
    private static final Logger LOGGER = Logger.getLogger(BarCodeScannerFragment.class);

    // intent request code to handle updating play services if needed.
    private static final int RC_HANDLE_GMS = 9001;

    /**
     * Stays null until createCameraSource runs (on permission grant, or on SDK below 23), and is
     * reset to null when starting fails; startCameraSource does nothing while it is null.
     */
    private CameraSource mCameraSource;

    @BindView(R.id.fragment_barcode_scan_camera_preview)
    CameraSourcePreview mPreview;
    @BindView(R.id.fragment_barcode_scan_card_number_edit_text)
    EditText mCardNumberEditText;
    @BindView(R.id.fragment_barcode_scan_validate_button)
    Button mConfirmButton;

    @BindView(R.id.no_camera_view)
    LinearLayout noCameraView;

    @BindView(R.id.activate_camera)
    Button activateCamera;
    /**
     * Request code that onRequestPermissionsResult matches; results for any other code go to the
     * superclass.
     */
    private final int REQUEST_PERMISSION_CAMERA = 100;

    @Override
    protected void afterSetContentView()
    {
        View v = getMainLayout();
        ButterKnife.bind(this, v); //bind to the view to inject views

        // Runs before the watcher and analytics, so a camera source exists by the first onResume
        // when permission is already held.
        showCameraPermission();
        mCardNumberEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Keeps confirm enabled only while the field has text: typing "1" enables it and
                // deleting that digit disables it again. The state before the first edit comes
                // from the layout.
                mConfirmButton.setEnabled(s.length() > 0);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        Bundle paramsGA = new Bundle();
        paramsGA.putString("contentGrouping2", "card");
        Analytics.getInstance(getContext()).screenView("my_account/sign_up/card/scan",
                "sign up", paramsGA);
    }

    @Override
    public int getMainLayoutId()
    {
        return R.layout.fragment_sign_up_card_scan;
    }

    @Override
    public void onPause()
    {
        super.onPause();
        if (mPreview != null)
        {
            // Stops the preview while the fragment is not in front; onResume starts it again
            // through startCameraSource.
            mPreview.stop();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ((LoyaltyActivity) getActivity()).showActionBar(false, true);
        getActivity().setTitle(getString(R.string.prehome_form_register_title));
        // Runs on every resume. A source created later in onRequestPermissionsResult is started
        // only when this runs next.
        startCameraSource();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mPreview != null) {
            mPreview.release();
        }
    }

    private static boolean isEAN13(String value) {
        // Accepts exactly 13 digits with no checksum test: "4006381333931" passes, while "12345"
        // or "400638133393A" fail. Typed numbers never pass through here.
        return value.matches("^\\d{13}$");
    }


    /**
     * Creates the camera source with a barcode detector that checks each detected barcode.
     */
    @SuppressLint("InlinedApi")
    private void createCameraSource() {
        Context context = getContext();

        // Create Barcode Detector
        BarcodeDetector barcodeDetector = new BarcodeDetector.Builder(context).build();
        // MultiProcessor calls the factory once for each newly tracked barcode, so every new
        // barcode in view starts its own check or failure navigation.
        barcodeDetector.setProcessor(
                new MultiProcessor.Builder<>(new MultiProcessor.Factory<Barcode>() {
                    @Override
                    public Tracker<Barcode> create(Barcode barcode) {
                        // The detector invokes the factory off the main thread, so the check and
                        // any fragment change are handed to runOnUiThread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                String barcodeValue = barcode.displayValue;
                                if (isEAN13(barcodeValue)) {
                                    checkNumfidExists(barcode.displayValue);
                                } else {
                                    // A barcode that is not 13 digits goes straight to the failure
                                    // message without any network call.
                                    goToMessageMatchFailed();
                                }
                            }
                        });
                        // A plain Tracker ignores later updates for this barcode, so each one is
                        // acted on only when first seen.
                        return new Tracker<>();
                    }
                }).build());

        // Create CameraSource
        mCameraSource =
                new CameraSource.Builder(getContext(), barcodeDetector)
                        .setFacing(0)
                        .setRequestedPreviewSize(500, 500)
                        .setRequestedFps(15.0f)
                        .setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)
                        .build();
    }

    /**
     * Starts or restarts the camera source, if it exists.
     */
    private void startCameraSource() throws SecurityException
    {
        // check that the device has play services available.
        int code = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getContext());
        // When Play services are unavailable, the resolution dialog is shown, but execution still
        // continues and tries to start the camera.
        if (code != ConnectionResult.SUCCESS)
        {
            Dialog dlg =
                    GoogleApiAvailability.getInstance().getErrorDialog(getActivity(), code, RC_HANDLE_GMS);
            dlg.show();
        }

        if (mCameraSource != null)
        {
            try
            {
                // The preview opens the camera. On an IOException the source is released and
                // nulled, so later resumes skip the camera until a source is created again.
                mPreview.start(mCameraSource);
            }
            catch (IOException e)
            {
                LOGGER.e("Unable to start camera source.", e);
                mCameraSource.release();
                mCameraSource = null;
            }
        }
    }

    private void checkNumfidExists(final String barcode)
    {
        // The check is driven entirely by this subscriber; onCompleted deliberately does nothing.
        mDataManager.checkCardExistence(barcode)
                .subscribe(new Subscriber<OrchestratorResponse<FidCardCheckResponse>>()
                {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e)
                    {
                        LOGGER.e( "checkCardExistence", e);
                        mServiceProxy.sendTechnicalErrorLogs("checkCardExistence");
                        // Transport failures are logged, reported as a technical error, and shown
                        // as a generic web-service error, leaving the user on the scanner.
                        showWebServiceError();
                    }

                    @Override
                    public void onNext(OrchestratorResponse<FidCardCheckResponse> orchestratorResponse) {
                        // Any status other than 200 is shown using that status, and the whole
                        // response is sent to the orchestrator logs.
                        if (orchestratorResponse.getStatus() != 200)
                        {
                            showWebServiceError(orchestratorResponse.getStatus());
                            mServiceProxy.sendOrchestratorLogs(orchestratorResponse, null, null, false);
                        }
                        else
                        {
                            if (orchestratorResponse.getResponse().cardExist())
                            {
                                if (orchestratorResponse.getResponse().hasDigitalCard())
                                {
                                    goToMessageMatchDigital(orchestratorResponse.getResponse().getOrigin());
                                }
                                else if (getArguments() != null && StringUtils.isNotEmpty(getArguments().getString("email", ""))) {
                                    checkCard(barcode, getArguments().getString("email", ""));
                                } else
                                    goToValidationFragment(barcode);
                            }
                            else
                            {
                                goToMessageMatchFailed();
                            }
                        }
                    }
                });
    }

    @OnClick(R.id.fragment_barcode_scan_validate_button)
    void codeFormClick()
    {
        // Sends the typed text as it is, so it skips the 13-digit test that scanned codes must
        // pass.
        checkNumfidExists(mCardNumberEditText.getText().toString());
    }

    @OnClick(R.id.activate_camera)
    void activateCamera() {
        // Lets the user ask again after an earlier denial, once the button has been made visible.
        requestPermission(Manifest.permission.CAMERA, REQUEST_PERMISSION_CAMERA);
    }

    /**
     * Checks that the card matches the given email before showing the success message.
     */
    private void checkCard(final String barcode, final String email)
    {
        User user = new User();
        user.setEmail(email.toLowerCase());

        mDataManager.checkUserInfo(barcode, user)
                .subscribe(new Subscriber<OrchestratorResponse<User>>()
                {
                    @Override
                    public void onCompleted()
                    {

                    }

                    @Override
                    public void onError(Throwable e)
                    {
                        LOGGER.e( "checkUserInfo", e);
                        hideProgress();
                        mServiceProxy.sendTechnicalErrorLogs("checkCardDetails", email.toLowerCase());
                        showWebServiceError();
                    }

                    @Override
                    public void onNext(OrchestratorResponse<User> orchestratorResponse)
                    {
                        hideProgress();
                        if (orchestratorResponse.getStatus() != 200)
                        {
                            // A 404 means no account matches this card and email. Because
                            // checkCard runs only when an email argument exists,
                            // goToMessageMatchFailed picks MATCH_FAILED.
                            if (orchestratorResponse.getStatus() == 404)
                            {
                                goToMessageMatchFailed();
                                mServiceProxy.sendOrchestratorLogs(orchestratorResponse, email.toLowerCase());
                            }
                            else
                            {
                                // Every other non-200 status shows a fixed error code instead of
                                // the returned status.
                                showWebServiceError(105, null);
                                mServiceProxy.sendOrchestratorLogs(orchestratorResponse, email.toLowerCase(), null, false);
                            }
                        }
                        else
                        {
                            User user = orchestratorResponse.getResponse();
                            // A 200 reply with no user body changes nothing on screen.
                            if (user != null)
                            {
                                // A non-empty account id on the returned user means the card is
                                // already linked, so the user gets a blocking dialog and stays on
                                // the scanner.
                                if (StringUtils.isNotEmpty(user.getGigyaId())) {
                                    hideProgress();
                                    Analytics.getInstance(getContext()).error();
                                    new AlertDialog.Builder(getActivity())
                                            .setTitle(getString(R.string.prehome_codebar_already_registered_error_title))
                                            .setMessage(getString(R.string.prehome_codebar_already_registered_error_message))
                                            .setCancelable(false)
                                            .setNeutralButton("OK", null)
                                            .show();
                                } else {
                                    // The centre test applies only when the configured centre id
                                    // is non-empty, and compares the user's centre id as text: a
                                    // configured "12" against a user centre of 34 gives "34" ≠
                                    // "12" and shows the validation error.
                                    if (StringUtils.isNotEmpty(Centre.getInstance().getConfig().getFidXebiaCentreId())
                                            && !String.valueOf(user.getCenterID()).equals(Centre.getInstance().getConfig().getFidXebiaCentreId())) {
                                        new AlertDialog.Builder(getActivity())
                                                .setTitle(getString(R.string.label_error))
                                                .setMessage(getString(R.string.prehome_codebar_validation_error_message))
                                                .setCancelable(false)
                                                .setNeutralButton("OK", null)
                                                .show();
                                    } else {
                                        user.setEmail(email);
                                        URFragment fragment = new BarCodeMessageFragment();
                                        Bundle args = new Bundle();
                                        // "user_temp" is what later makes
                                        // BarCodeMessageFragment.continueClick set ORIGIN to the
                                        // card scanner.
                                        args.putSerializable("State", BarCodeMessageFragment.State.MATCH_SUCCEED);
                                        args.putSerializable("user_temp", user);
                                        fragment.setArguments(args);
                                        ((LoyaltyActivity) getActivity()).changeMainFragment(fragment, true, R.anim.slide_up, 0, 0, R.anim.slide_down);
                                    }
                                }
                            }
                        }
                    }
                });
    }

    private void goToValidationFragment(String barcode)
    {
        URFragment fragment = new BarCodeValidationFragment();
        Bundle args = new Bundle();
        // The validation screen receives the number under "codeBar".
        args.putString("codeBar", barcode);
        fragment.setArguments(args);
        ((LoyaltyActivity)getActivity()).changeMainFragment(fragment, true, R.anim.push_in_right,
                0, 0, R.anim.push_out_right);
    }

    private void goToMessageMatchFailed()
    {
        URFragment fragment = new BarCodeMessageFragment();
        Bundle args = new Bundle();
        // This tests only that the key exists, while the routing in checkNumfidExists tests for a
        // non-empty value; an "email" argument holding "" skips checkCard but still produces
        // MATCH_FAILED here when the card is unknown.
        if (getArguments() != null && getArguments().containsKey("email")) {
            args.putSerializable("State", BarCodeMessageFragment.State.MATCH_FAILED);
        } else
            args.putSerializable("State", BarCodeMessageFragment.State.SCAN_FAILED);
        fragment.setArguments(args);
        ((LoyaltyActivity)getActivity()).changeMainFragment(fragment, true, R.anim.slide_up, 0, 0, R.anim.slide_down);
    }

    private void goToMessageMatchDigital(String origin)
    {
        URFragment fragment = new BarCodeMessageFragment();
        Bundle args = new Bundle();
        args.putSerializable("State", BarCodeMessageFragment.State.MATCH_IS_DIGITAL);
        // This origin comes from the card-check response and is read by the message screen's
        // sign-in button.
        args.putString("ORIGIN", origin);
        fragment.setArguments(args);
        ((LoyaltyActivity)getActivity()).changeMainFragment(fragment, true, R.anim.slide_up, 0, 0, R.anim.slide_down);
    }


    //==============================================================================================
    // Camera Permission
    //==============================================================================================

    /**
     * Handles the camera permission: creates the camera source when it is granted,
     * otherwise requests it or shows the button to activate the camera.
     */
    private void showCameraPermission() {
        // Below API 23, permissions are granted at install time, so the source is created
        // directly.
        if (Build.VERSION.SDK_INT < 23) {
            createCameraSource();
        } else {
            boolean shouldShowRequestPermissionRationale = shouldShowRequestPermissionRationale(Manifest.permission.CAMERA);
            // With no rationale to show (first request, or asking disabled by the user), the
            // activate button is hidden.
            if (!shouldShowRequestPermissionRationale) {
                activateCamera.setVisibility(View.GONE);
            }
            // Check if the Camera permission is already available.
            if (PermissionChecker.checkSelfPermission(getContext(), Manifest.permission.CAMERA) != PermissionChecker.PERMISSION_GRANTED) {
                // With no rationale, permission is requested straight away; otherwise the activate
                // button lets the user trigger the request. Either way the preview is hidden until
                // permission is granted.
                if (!shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                    // Camera permission has not been granted.
                    requestPermission(Manifest.permission.CAMERA, REQUEST_PERMISSION_CAMERA);
                } else {
                    activateCamera.setVisibility(View.VISIBLE);
                }
                mPreview.setVisibility(View.GONE);
                noCameraView.setVisibility(View.VISIBLE);
            } else {
                // Already granted: the source is created here, and the following onResume starts
                // it.
                createCameraSource();
                mPreview.setVisibility(View.VISIBLE);
                noCameraView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows a dialog with the permission explanation and a request button
     */
    private void showExplanation(String title,
                                 String message,
                                 final String permission,
                                 final int permissionRequestCode) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // The dialog's OK button issues the same request again with the caller's
                        // request code.
                        requestPermission(permission, permissionRequestCode);
                    }
                });
        builder.create().show();
    }

    /**
     * Request the permission
     */
    private void requestPermission(String permissionName, int permissionRequestCode)
    {
        // requestPermissions exists only from Marshmallow; older devices never reach a denied
        // state, because showCameraPermission creates the source directly for them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(
                    new String[]{permissionName},
                    permissionRequestCode);
        }
    }

    /**
     * Callback received when a permissions request has been completed.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_PERMISSION_CAMERA:
                // An empty result array, as when the request is interrupted, counts as a denial.
                if (grantResults.length > 0 && grantResults[0] == PermissionChecker.PERMISSION_GRANTED) {
                    // camera permission granted
                    createCameraSource();
                    mPreview.setVisibility(View.VISIBLE);
                    noCameraView.setVisibility(View.GONE);
                } else {
                    // Permission request was denied.
                    boolean shouldShowRequestPermissionRationale = shouldShowRequestPermissionRationale(Manifest.permission.CAMERA);
                    // The activate button is offered only while the system still allows asking
                    // again.
                    if (!shouldShowRequestPermissionRationale) {
                        activateCamera.setVisibility(View.GONE);
                    } else {
                        activateCamera.setVisibility(View.VISIBLE);
                    }
                    mPreview.setVisibility(View.GONE);
                    noCameraView.setVisibility(View.VISIBLE);
                }
                break;
            default:
                // Request codes other than the camera one are left to the superclass.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
