/*
 * Robolectric tests of the product detail activity, reached the way a user reaches it. openProduct
 * opens a store page, lays out its product carousel, taps one item, and builds ProductActivity
 * from the intent that tap started. The first test checks the detail fields, the call confirmation
 * leading to a dial intent, and the close button. The second checks sale pricing and the "no
 * price" layout, using products parsed from JSON directly into the activity's intent.
 */
package com.pritalia.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pritalia.AppHost;
import com.pritalia.R;
import com.pritalia.datas.bean.Product;
import com.pritalia.standin.MallBackend;
import com.pritalia.ui.fragment.stores.StoreDetailFragmentTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class ProductActivityTest {

    @Test
    public void productFromTheStoreCarouselShowsItsDetailsCallsTheStoreAndCloses() throws Exception {
        MallBackend backend = AppHost.startBackend();
        try {
            // The package manager is made to report telephony before launch, so the phone call
            // path runs on a device that has one.
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
            ContainerActivity container = AppHost.launch();
            ProductActivity activity = openProduct(container, 0);

            assertEquals("Librairie Les Pages", text(activity, R.id.product_store_name));
            assertEquals("Le Silence des marées", text(activity, R.id.product_title));
            assertEquals("Réf. LP-01001", text(activity, R.id.product_reference));
            assertEquals(View.VISIBLE, activity.findViewById(R.id.product_newitem).getVisibility());
            // Prices are formatted with a comma as decimal separator, a trailing euro sign, and "
            // *" after the price that applies.
            assertEquals("21,50 € *", text(activity, R.id.product_price));
            // With no sales price the sales line is hidden, and the regular price carries the
            // asterisk.
            assertEquals(View.GONE, activity.findViewById(R.id.product_price_sales).getVisibility());

            activity.findViewById(R.id.product_phonecall).performClick();
            AlertDialog confirm = AppHost.dialogOver(activity, AlertDialog.class);
            // The confirmation text comes from a string resource with the store's phone number
            // filled in.
            assertEquals(activity.getString(R.string.would_you_like_to_call_withparam, "04 72 00 01 03"),
                    shadowOf(confirm).getMessage().toString());
            confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // The dial intent is started after the dialog's click has run on the main looper.
            shadowOf(Looper.getMainLooper()).idle();
            Intent dial = shadowOf(activity).getNextStartedActivity();
            // ACTION_DIAL opens the dialer with the number but does not place the call.
            assertEquals(Intent.ACTION_DIAL, dial.getAction());
            assertEquals("tel:04 72 00 01 03", dial.getData().toString());

            activity.findViewById(R.id.product_item_bt_close).performClick();
            // Close only finishes the product activity, leaving the store page underneath.
            assertTrue(activity.isFinishing());
        } finally {
            AppHost.stop(backend);
        }
    }

    @Test
    public void pricesFollowTheCentresCurrencyPatternWithTheSalesPriceOrNoPrice() throws Exception {
        MallBackend backend = AppHost.startBackend();
        try {
            ContainerActivity container = AppHost.launch();
            // "Petit traité de jardinage urbain": 14.00, on sale at 11.20
            ProductActivity activity = openProduct(container, 2);
            TextView price = (TextView) activity.findViewById(R.id.product_price);
            assertEquals("14,00 €", price.getText().toString());
            // On sale, the regular price is struck through and loses its asterisk, which moves to
            // the sales price.
            assertTrue((price.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
            assertEquals("11,20 € *", text(activity, R.id.product_price_sales));
            assertEquals(View.GONE, activity.findViewById(R.id.product_newitem).getVisibility());

            // A price under a cent, no number or no price at all shows the "no price" line instead
            Intent opened = new Intent(activity.getIntent());
            // The three cases are a zero price, a price that is not a number, and, for the last
            // one, no Price field at all.
            for (String noPrice : new String[]{"\"Price\":\"0\",", "\"Price\":\"on request\",", ""}) {
                // Gson builds a Product from just these fields. Sales_Price of 0.0 means no sale
                // and NewProduct false hides the new badge, so only the price decides the layout.
                opened.putExtra("PRODUCT_KEY", new Gson().fromJson("{\"Display_Name\":\"Carte\"," + noPrice + "\"Sales_Price\":\"0.0\",\"NewProduct\":\"false\"}", Product.class));
                // A fresh activity is built for each case, so one case cannot affect the next.
                ProductActivity other = Robolectric.buildActivity(ProductActivity.class, opened).setup().get();
                assertEquals(View.GONE, other.findViewById(R.id.product_price_layout).getVisibility());
                assertEquals(View.VISIBLE, other.findViewById(R.id.product_no_price).getVisibility());
                // The reference line is hidden along with the price in the "no price" layout.
                assertEquals(View.GONE, other.findViewById(R.id.product_reference).getVisibility());
            }
        } finally {
            AppHost.stop(backend);
        }
    }

    /** Opens a store's page and the product of its carousel at this position, as taps do. */
    private static ProductActivity openProduct(ContainerActivity container, int position) throws Exception {
        // Reuses the store page test's helper to open the stores list and then the named store.
        StoreDetailFragmentTest.openStore(container, "stores", "Librairie Les Pages");
        RecyclerView carousel = (RecyclerView) container.findViewById(R.id.fragment_store_detail_product_recycler_view);
        // The carousel becomes visible only once the store's products have loaded, so the test
        // polls for it.
        AppHost.waitFor(() -> carousel.getVisibility() == View.VISIBLE);
        // Without a measure and layout pass the RecyclerView binds no view holders, and
        // findViewHolderForAdapterPosition returns null. A width of 2000 leaves room for the
        // tapped position to be bound.
        carousel.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        carousel.layout(0, 0, 2000, 300);
        carousel.findViewHolderForAdapterPosition(position).itemView.performClick();
        // A tap starts ProductActivity through an intent on the shell instead of showing a
        // fragment, so the test builds the activity itself.
        Intent intent = shadowOf(container).getNextStartedActivity();
        assertEquals(ProductActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ProductActivity.class, intent).setup().get();
    }

    private static String text(ProductActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
