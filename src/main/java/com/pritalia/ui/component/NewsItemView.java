/*
 * Shows one News element as a list row. The constructor inflates the row layout into this
 * LinearLayout and binds its three child views. bind fills them again each time the row is reused:
 * the category name in upper case, the title parsed as HTML, and the visual loaded through
 * ImageUtils with a blank drawable as the fallback.
 */
package com.pritalia.ui.component;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pritalia.R;
import com.pritalia.datas.bean.News;
import com.pritalia.ui.common.genericlistadapter.generic.GenericListElementView;
import com.pritalia.ui.utils.ImageUtils;

public class NewsItemView extends LinearLayout implements GenericListElementView<News> {
    @BindView(R.id.actu_item_txtType) TextView type;
    @BindView(R.id.actu_item_txtTitle) TextView title;
    @BindView(R.id.actu_item_iv) ImageView image;

    private Context context;

    public NewsItemView(Context context) {
        super(context);

        View view = inflate(context, R.layout.timeline_item_actu, this);
        ButterKnife.bind(this, view);
        this.context = context;
    }

    @Override
    public void bind(News element, int position, int selectedPosition) {
        // getCategory() and its name must be non-null here; the name is upper-cased, so "shopping"
        // shows as "SHOPPING".
        type.setText(element.getCategory().getName().toUpperCase());
        // The name may hold HTML markup, so it is turned into styled text before it is shown.
        title.setText(Html.fromHtml(element.getName()));

        // Both branches call the loader, so a recycled row's image is always reloaded. With an
        // empty visual, an empty URL is passed with the same 0 and R.drawable.blank arguments.
        if (!TextUtils.isEmpty(element.getVisual())) {
            ImageUtils.loadImageIntoView(context, image, element.getVisual(), 0, R.drawable.blank);
        } else {
            ImageUtils.loadImageIntoView(context, image, "", 0, R.drawable.blank);
        }
    }
}
