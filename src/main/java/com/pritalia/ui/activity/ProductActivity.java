/*
 * Shows one product of a store, both read as serializable extras, and tracks the screen with
 * Analytics and EngagementAgent. onCreate binds the views, builds the shared analytics parameters
 * from the store and calls showProduct, which fills the texts, the optional reference and prices
 * and the phone footer. Prices start in a "no price" state, and only a parsable price of at least
 * 0.01 replaces it. The close button ends the engagement activity, logs the store screen again and
 * finishes with a slide-down animation.
 */
package com.pritalia.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.microsoft.azure.engagement.EngagementAgent;
import com.pritalia.R;
import com.pritalia.analytics.Analytics;
import com.pritalia.datas.Centre;
import com.pritalia.datas.bean.Category;
import com.pritalia.datas.bean.Product;
import com.pritalia.datas.bean.Store;
import com.pritalia.helper.Logger;
import com.pritalia.helper.Utils;
import com.pritalia.ui.activity.common.URActivity;
import com.pritalia.ui.utils.ImageUtils;
import com.pritalia.ui.utils.StringUtils;

public class ProductActivity extends URActivity {

    private static final Logger LOGGER = Logger.getLogger(ProductActivity.class);

    // region Variable members

    private Product mProduct;
    /**
     * Read by showProduct, the call dialog and closeProductView, so onCreate sets it before any of
     * them runs.
     */
    private Store mStore;

    @BindView(R.id.product_store_name) TextView productStoreName;
    @BindView(R.id.product_title) TextView productName;
    @BindView(R.id.product_reference) TextView productReference;
    @BindView(R.id.product_description) TextView productDescription;
    @BindView(R.id.product_price_layout) LinearLayout productPriceLayout;
    @BindView(R.id.product_price) TextView productPrice;
    @BindView(R.id.product_price_sales) TextView productPriceSales;
    @BindView(R.id.product_price_comment) TextView productPriceComment;
    @BindView(R.id.product_no_price) TextView productNoPrice;
    @BindView(R.id.product_phonecall_layout) LinearLayout productPhoneLayout;
    @BindView(R.id.product_phonecall) ImageView productPhone;
    @BindView(R.id.product_newitem) TextView productIsNew;

    //Analytics variables
    private Bundle mGaParams;

    // endregion

    // region Lifecycle Management

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product);
        ButterKnife.bind(this);

        // Get Store data of the current activity
        Bundle args = getIntent().getExtras();
        // Without extras, mProduct, mStore and mGaParams stay null and showProduct is never
        // called.
        if (args != null) {
            mProduct = (Product)args.getSerializable("PRODUCT_KEY");
            mStore = (Store)args.getSerializable("STORE_KEY");

            // The same shopId and retailerName parameters are sent with the product screen view
            // and again with the store screen view when the product closes.
            mGaParams = new Bundle();
            mGaParams.putString("shopId", mStore.getId());
            mGaParams.putString("retailerName", mStore.getRetailerName());

            showProduct();
        }

    }


    @Override
    public void finish() {
        // Every finish, including the one from the close button, leaves with the stay and
        // slide-down animation pair.
        super.finish();
        overridePendingTransition(R.anim.stay,R.anim.slide_down);
    }

    // endregion


    @Override
    public void onChangeMainFragment(boolean addToBackStack) {

    }

    // region User interface

    private void showProduct() {

        Analytics.getInstance(this).screenView("store/details/" + mStore.getRetailerName() + "/product", "stores", mGaParams);

        ImageUtils.loadImageIntoView(this, (ImageView) findViewById(R.id.product_iv), mProduct.getVisual(), R.drawable.menu_ico_boutiques_off);

        productStoreName.setText(mStore.getName());
        productName.setText(mProduct.getName());

        productDescription.setText(mProduct.getContent());

        // The "new" badge follows the product's boolean flag.
        if (mProduct.getNewProduct()) {
            productIsNew.setVisibility(View.VISIBLE);
        } else {
            productIsNew.setVisibility(View.GONE);
        }


        // Reference : show the string only if it is not empty
        if (StringUtils.isNotEmpty(mProduct.getReference())) {

            // A reference of "A12" is shown as the product_details_ref string, a space and "A12".
            productReference.setText(getString(R.string.product_details_ref) + " " + mProduct.getReference());
            productReference.setVisibility(View.VISIBLE);
        } else {
            productReference.setVisibility(View.GONE);
        }


        // Prices are optional
        {
            // The default is the "no price" text; the block below replaces it only for a valid
            // price.
            productPriceLayout.setVisibility(View.GONE);
            productNoPrice.setVisibility(View.VISIBLE);

            // An empty or non-numeric price throws NumberFormatException and a null price throws
            // NullPointerException; both are caught, leaving whatever is visible at that point.
            try {
                float price = Float.valueOf(mProduct.getPrice());
                // Prices under 0.01, such as "0", keep the "no price" text.
                if (price >= 0.01) {
                    // Hide kindalink info
                    productNoPrice.setVisibility(View.GONE);
                    productPriceLayout.setVisibility(View.VISIBLE);

                    float salesPrice = Float.valueOf(mProduct.getSalesPrice());

                    // With price "20" and sales price "15", the 20 is struck through and 15 is
                    // shown with " *"; with sales price "0" only 20 is shown, with " *" and no
                    // strike.
                    if (salesPrice >= 0.01) {
                        // Une promotion est presente: affichage des deux prix
                        productPriceSales.setVisibility(View.VISIBLE);

                        //Affichage barre sur prix d'origine si prix de vente présent
                        productPrice.setPaintFlags(productPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

                        // Both amounts use the currency pattern from the centre configuration.
                        productPrice.setText(StringUtils.getFormattedPrice(price, Centre.getInstance().getConfig().getCurrencyPattern()));
                        productPriceSales.setText(StringUtils.getFormattedPrice(salesPrice, Centre.getInstance().getConfig().getCurrencyPattern()) + " *"); // => Tient compte du pattern du resources/values/config
                    } else {
                        //Affichage normal du prix
                        productPrice.setPaintFlags(productPrice.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));

                        productPrice.setText(StringUtils.getFormattedPrice(price, Centre.getInstance().getConfig().getCurrencyPattern()) + " *");
                        // Pas de promotion => on cache le prix mis en avant
                        productPriceSales.setVisibility(View.GONE);
                    }
                }
            } catch (NumberFormatException | NullPointerException e) {
                // Do nothing
            }
        }

        Bundle extras = new Bundle();
        // Groupe stores
        extras.putString("Brand", mStore.getName());
        // The first store category is taken as the product's category.
        extras.putString("Category", mStore.getCategories().get(0).getName());
        extras.putString("Price", mProduct.getPrice());
        EngagementAgent.getInstance(this).startActivity(this, "Product details", extras);

        //Gestion du footer
        if (StringUtils.isNotEmpty(mStore.getPhone()) && Utils.deviceCanTelephone(this)) {
            // The phone footer needs both a store number and a device able to place calls.
            showProductFooter();
        } else {
            productPhoneLayout.setVisibility(View.GONE);
        }
    }

    private void showProductFooter() {
        final String phone = mStore.getPhone();
        productPhoneLayout.setVisibility(View.VISIBLE);
        // The layout's own listener is cleared, so only the phone icon starts the call dialog.
        productPhoneLayout.setOnClickListener(null);
        productPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Tracking telephone
                Analytics.getInstance(ProductActivity.this).callUsage("product",mStore.getRetailerName());
                AlertDialog.Builder builder = new AlertDialog.Builder(ProductActivity.this);
                builder.setMessage(getString(R.string.would_you_like_to_call_withparam, phone))
                        .setPositiveButton(R.string.label_yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Lancement de l'activite d'appel du telephone
                                //Tracking telephone
                                Analytics.getInstance(ProductActivity.this).callUsageConfirmation("product", mStore.getRetailerName());
                                // Dots are removed, so "01.23.45" becomes "tel:012345";
                                // ACTION_DIAL opens the dialer without placing the call.
                                String url = "tel:" + phone.replace(".", "");
                                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                                startActivity(intent);
                            }
                        })
                        .setNegativeButton(R.string.label_no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Nothing to do
                            }
                        })
                        .create()
                        .show();
            }
        });
    }

    @OnClick(R.id.product_item_bt_close)
    public void closeProductView() {
        //Enleve l'activité produit.
        EngagementAgent.getInstance(this).endActivity();
        // Logs the store screen again, since the user goes back to it.
        Analytics.getInstance(this).screenView("store/details/" + mStore.getRetailerName(), "stores", mGaParams);
        finish();
    }

    // endregion
}
