/*
 * Exercises card linking from the scanner screen. A card number, typed or fed in as a camera
 * reading, leads to the holder check, a result screen, and then the sign-up form, the sign-in form
 * or an error dialog. Every test starts on the scanner through the discover screen's link, and
 * LoyaltyFlow drives the screens in between. scan reaches the scanner's CameraSource and detector
 * by reflection and hands a made-up Barcode to the detector's processor, the same entry point real
 * readings use.
 */
package com.pritalia.ui.fragment.loyalty;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.barcode.Barcode;
import com.pritalia.AppHost;
import com.pritalia.R;
import com.pritalia.standin.MallBackend;
import com.pritalia.ui.camera.CameraSource;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class BarCodeScannerFragmentTest {

    private MallBackend mBackend;
    private LoyaltyFlow mFlow;

    @Before
    public void openCardLinking() throws Exception {
        mBackend = AppHost.startBackend();
        // Each test starts from discover, follows the link-my-card text into the prehome activity,
        // and waits for the scanner.
        mFlow = LoyaltyFlow.launch().menu("discover");
        mFlow.clickInShell(R.id.fragment_discover_loyalty_link_my_card_text_view);
        mFlow.openStartedPrehome();
        mFlow.screen(BarCodeScannerFragment.class);
    }

    @After
    public void stopBackend() throws Exception {
        AppHost.stop(mBackend);
        // Signs out after each test, as one test can end signed in.
        LoyaltyFlow.signOut();
    }

    @Test
    public void aPhysicalCardTypedInIsCheckedAgainstItsHolderThenLeadsToTheSignUpForm() throws Exception {
        mFlow.type(R.id.fragment_barcode_scan_card_number_edit_text, "2900000000025")
                .click(R.id.fragment_barcode_scan_validate_button);
        mFlow.screen(BarCodeValidationFragment.class);
        // The e-mail matches the card holder but has different letter case.
        mFlow.type(R.id.fragment_sign_up_card_match_email_edit_text, "Paul.Durand@example.com")
                .click(R.id.fragment_sign_up_card_match_validate_button);

        mFlow.screen(BarCodeMessageFragment.class);
        assertEquals(mFlow.mLoyalty.getString(R.string.card_linking_match_succeed_title),
                mFlow.text(R.id.fragment_sign_up_card_message_title_text_view));
        mFlow.click(R.id.fragment_sign_up_card_message_continue_button_button);
        // The form goes on from the card holder's details
        mFlow.screen(SignUpFormFragment.class);
        // The form is filled in from the card holder's details, not typed by the user.
        assertEquals("Durand", mFlow.text(R.id.signup_form_lastname));
        assertEquals("12/04/1985", mFlow.text(R.id.signup_form_birthday));
    }

    @Test
    public void eachCardCheckLeadsToItsScreen() throws Exception {
        // A code the camera reads goes the same way as a typed one; a code that is no EAN-13 fails
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        scan("2900000000025");
        mFlow.screen(BarCodeValidationFragment.class);
        scan("LOYALTY-25");
        assertTitle(R.string.label_sorry);

        // A typed number can lead to the same "sorry" screen as a scanned code that fails.
        typeCard("2900000000094");
        assertTitle(R.string.label_sorry);

        // Already a digital card: sign in with it
        typeCard("2900000000018");
        assertTitle(R.string.card_linking_error_match_digital_title);
        mFlow.click(R.id.fragment_sign_up_card_message_continue_button_button);
        mFlow.screen(RedirectionSignupFragment.class);
        // The sign-in section of the redirection screen is shown.
        assertEquals(android.view.View.VISIBLE, mFlow.view(R.id.form_login_section).getVisibility());

        // Neither the email nor the birth date is the card holder's
        typeCard("2900000000025");
        mFlow.screen(BarCodeValidationFragment.class);
        mFlow.type(R.id.fragment_sign_up_card_match_email_edit_text, "someone@example.com")
                .click(R.id.fragment_sign_up_card_match_validate_button);
        assertTitle(R.string.card_linking_error_match_failed_title);

        // A card of another centre
        typeCard("2900000000032");
        mFlow.screen(BarCodeValidationFragment.class);
        mFlow.type(R.id.fragment_sign_up_card_match_email_edit_text, "ines.moreau@example.com")
                .click(R.id.fragment_sign_up_card_match_validate_button);
        // This case ends in a dialog, not on the message screen.
        assertEquals(mFlow.mLoyalty.getString(R.string.prehome_codebar_validation_error_message),
                LoyaltyFlow.message(mFlow.dialog()));
    }

    private void typeCard(String number) throws Exception {
        // Reopening prehome starts each check from a new scanner, whatever screen the last one
        // left.
        mFlow.reopenPrehome();
        mFlow.screen(BarCodeScannerFragment.class);
        mFlow.type(R.id.fragment_barcode_scan_card_number_edit_text, number).click(R.id.fragment_barcode_scan_validate_button);
    }

    private void assertTitle(int title) throws Exception {
        // Waits for the message screen before reading its title.
        mFlow.screen(BarCodeMessageFragment.class);
        assertEquals(mFlow.mLoyalty.getString(title), mFlow.text(R.id.fragment_sign_up_card_message_title_text_view));
    }

    /**
     * What the camera's detector hands on when it reads a code: the device cannot decode here, so
     * the reading enters where the detector's results go, the scanner's own processor.
     */
    @SuppressWarnings("unchecked")
    private void scan(String code) throws Exception {
        mFlow.reopenPrehome();
        BarCodeScannerFragment scanner = mFlow.screen(BarCodeScannerFragment.class);
        // Depends on the private field names mCameraSource and mDetector.
        CameraSource source = (CameraSource) field(scanner, "mCameraSource");
        Detector<Barcode> detector = (Detector<Barcode>) field(source, "mDetector");
        Detector.Processor<Barcode> processor = null;
        // Keeps the last field of Detector whose type is a Processor. If none is found, processor
        // stays null and the call below throws NullPointerException.
        for (Field candidate : Detector.class.getDeclaredFields()) {
            if (Detector.Processor.class.isAssignableFrom(candidate.getType())) {
                candidate.setAccessible(true);
                processor = (Detector.Processor<Barcode>) candidate.get(detector);
            }
        }
        Barcode barcode = new Barcode();
        // Both values are set, so the same code reaches the scanner whichever one it reads.
        barcode.displayValue = code;
        barcode.rawValue = code;
        SparseArray<Barcode> found = new SparseArray<>();
        // The key is only the detection's id in the array.
        found.put(1, barcode);
        // A blank Frame.Metadata is enough, and true marks the detector as operational.
        processor.receiveDetections(new Detector.Detections<>(found, new Frame.Metadata(), true));
        // Lets the main looper run whatever the processor posted.
        LoyaltyFlow.idle();
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField only looks at the object's own class, so an inherited field throws
        // NoSuchFieldException.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
