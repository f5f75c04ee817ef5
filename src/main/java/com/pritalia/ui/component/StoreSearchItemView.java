/*
 * Shows one store in a search list: its name, how many offers it has, and its logo. The
 * constructor inflates cell_store_search into this LinearLayout and binds the three child views. A
 * generic list adapter then calls bind to fill them for each store.
 */
package com.pritalia.ui.component;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.pritalia.R;
import com.pritalia.datas.bean.Store;
import com.pritalia.helper.Utils;
import com.pritalia.ui.common.genericlistadapter.generic.GenericListElementView;
import com.pritalia.ui.utils.ImageUtils;
import com.pritalia.ui.utils.StringUtils;

public class StoreSearchItemView extends LinearLayout implements GenericListElementView<Store> {

    @BindView(R.id.boutique_item_txtTitle)
    TextView title;
    @BindView(R.id.boutique_item_offerCount)
    TextView offerCount;
    @BindView(R.id.boutique_item_iv)
    ImageView image;

    public StoreSearchItemView(Context context) {
        super(context);
        // Passing this as root attaches the inflated layout as children, so the binding can find
        // the ids under the returned view.
        View view = inflate(context, R.layout.cell_store_search, this);
        ButterKnife.bind(this, view);
    }

    @Override
    public void bind(Store context, int position, int checkedPostion) {
        title.setText(context.getName());
        // With three offers the text is "3 " followed by the stores_details_offers string. When
        // isNotEmptyList rejects the list, the text is set to empty, so a reused row keeps no
        // earlier count.
        offerCount.setText(Utils.isNotEmptyList(context.getOffers()) ? (context.getOffers().size() + " " + getResources().getString(R.string.stores_details_offers)) : "");
        if (StringUtils.isNotEmpty(context.getLogo())) {
            ImageUtils.loadImageIntoView(getContext(), image, context.getLogo(), 0, R.drawable.menu_ico_boutiques_off);
        } else {
            // Without a logo, any Glide load still aimed at this reused ImageView is cancelled and
            // the image is emptied, so an earlier store's logo does not stay on screen.
            Glide.clear(image);
            image.setImageDrawable(null);

        }
    }
}
