/*
 * Checks that the store's product grid pages through the catalogue and stops asking after a short
 * page. The test copies the default back-end data to a temp folder and puts 20 extra products at
 * the front of the bookshop's list. It serves that copy, opens the grid from the store page, and
 * scrolls until all 45 products load. It checks the price formatting on the loaded cells. Finally
 * it grows the file further and scrolls again, to check that no further page is requested.
 */
package com.pritalia.ui.fragment.stores;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Paint;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.pritalia.AppHost;
import com.pritalia.R;
import com.pritalia.standin.MallBackend;
import com.pritalia.ui.activity.ContainerActivity;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class ProductGridFragmentTest {

    @Test
    public void gridPagesThroughTheCatalogueAndStopsAfterAShortPage() throws Exception {
        // The bookshop with 45 products: more than the two pages of 20 loaded at first
        File data = Files.createTempDirectory("mall").toFile();
        StoreListFragmentTest.copy(new File(MallBackend.DEFAULT_DATA_DIR).toPath(), data.toPath());
        Path products = data.toPath().resolve("carrousel/products.json");
        StringBuilder more = new StringBuilder("[");
        // Builds 20 entries, ids pages-026 to pages-045, each ending with a comma so the original
        // entries can follow directly.
        for (int i = 26; i <= 45; i++) {
            more.append("{\"_site\": \"s-pages\", \"ProductID\": \"pages-0").append(i).append("\", \"Display_Name\": \"Carnet n°").append(i)
                    .append("\", \"Price\": \"5.00\", \"Sales_Price\": \"0.0\", \"NewProduct\": \"false\"},");
        }
        String json = new String(Files.readAllBytes(products), StandardCharsets.UTF_8).trim();
        // substring(1) drops the original opening bracket. The new entries then come first: "[" +
        // 20 new + the 25 originals = 45 products.
        Files.write(products, (more + json.substring(1)).getBytes(StandardCharsets.UTF_8));
        MallBackend backend = AppHost.startBackend(data);
        try {
            ContainerActivity activity = AppHost.launch();
            StoreDetailFragmentTest.openStore(activity, "stores", "Librairie Les Pages");
            View seeAll = activity.findViewById(R.id.fragment_store_detail_product_list_view);
            AppHost.waitFor(() -> seeAll.isShown());
            seeAll.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            GridViewWithHeaderAndFooter grid = (GridViewWithHeaderAndFooter) activity.findViewById(R.id.search_product_all_grid);
            // Pages of 20 follow one another as the end of the grid shows, up to the short one
            scrollToEnd(grid);
            AppHost.waitFor(() -> StoreDetailFragmentTest.gridNames(grid).size() == 45);
            // The first cell is the first entry put in front, and the last is the original list's
            // last.
            assertEquals("Carnet n°26", StoreDetailFragmentTest.gridNames(grid).get(0));
            assertEquals("Coffret calligraphie", StoreDetailFragmentTest.gridNames(grid).get(44));

            // Prices in the centre's pattern, a sale striking the price through
            View first = grid.getAdapter().getView(0, null, grid);
            assertEquals("5,00 €", ((TextView) first.findViewById(R.id.search_product_price)).getText().toString());
            // A product with Sales_Price 0.0 shows only its price, with the sale view gone.
            assertEquals(View.GONE, first.findViewById(R.id.search_product_price_sales).getVisibility());
            View onSale = grid.getAdapter().getView(StoreDetailFragmentTest.gridNames(grid).indexOf("Petit traité de jardinage urbain"), null, grid);
            TextView price = (TextView) onSale.findViewById(R.id.search_product_price);
            assertEquals("14,00 €", price.getText().toString());
            assertTrue((price.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
            // With a sale, the regular price is struck through and the sale price shows beside it
            // in the same comma-decimal euro pattern.
            assertEquals("11,20 €", ((TextView) onSale.findViewById(R.id.search_product_price_sales)).getText().toString());

            // The short page ended the paging: products added since are not asked for
            Files.write(products, (more.toString().replace("pages-0", "pages-1") + more.substring(1) + json.substring(1)).getBytes(StandardCharsets.UTF_8));
            scrollToEnd(grid);
            // Twenty rounds of idling and 50 ms sleeps give any background request about a second
            // to land before the count is checked.
            for (int i = 0; i < 20; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            assertEquals(45, StoreDetailFragmentTest.gridNames(grid).size());
        } finally {
            AppHost.stop(backend);
        }
    }

    /**
     * Selecting the last item and laying the grid out at 480×800 puts its end on screen. That is
     * what makes the grid ask for a next page.
     */
    private static void scrollToEnd(GridViewWithHeaderAndFooter grid) {
        grid.setSelection(grid.getAdapter().getCount() - 1);
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 800);
    }
}
