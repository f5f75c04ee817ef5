/*
 * Renders one row of a map filter list for either a Store or a Service. bind reads the name, area
 * level and image URL from whichever type it gets and writes them into the bound views.
 */
package com.pritalia.ui.component;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pritalia.R;
import com.pritalia.datas.bean.Service;
import com.pritalia.datas.bean.Store;
import com.pritalia.ui.common.genericlistadapter.generic.GenericListElementView;
import com.pritalia.ui.utils.ImageUtils;
import com.pritalia.ui.utils.StringUtils;

public class MapFilterItemView extends LinearLayout implements GenericListElementView<Object>{

    @BindView(R.id.boutique_item_iv)
    ImageView boutiqueLogo;

    @BindView(R.id.boutique_item_txtTitle)
    TextView boutiqueName;

    @BindView(R.id.boutique_item_txtLevel)
    TextView boutiqueLocation;

    public MapFilterItemView(Context ctx) {
        super(ctx);

        View itemView = inflate(ctx, R.layout.cell_store, this);
        ButterKnife.bind(this, itemView);
    }

    /**
     * Accepts Object so one list can mix stores and services; any other type leaves name, location
     * and URL empty.
     */
    @Override
    public void bind(Object obj, int position, int selectedPosition) {

        String name = "";
        String localisation= "";
        String url = "";

        if(obj instanceof Store) {
            Store store = (Store) obj;
            name = store.getName();
            localisation = store.getAreaLevel();
            url = store.getLogo();
        } else if(obj instanceof Service) {
            Service service = (Service) obj;
            name = service.getName();
            localisation = service.getAreaLevel();
            // Services supply their image through getVisualOff, while stores use getLogo.
            url = service.getVisualOff();
        }

        boutiqueName.setText(name);
        boutiqueName.setTypeface(Typeface.DEFAULT_BOLD);
        boutiqueLocation.setText(localisation);

        // With an empty URL no load is started, and the ImageView keeps whatever drawable it
        // already had.
        if(StringUtils.isNotEmpty(url)) {
            ImageUtils.loadImageIntoView(getContext(), boutiqueLogo, url);
        }

    }
}
