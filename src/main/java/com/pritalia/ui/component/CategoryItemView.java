/*
 * Displays one category row: ButterKnife binds the two text views after inflation, and bind writes
 * the category's name and how many items it holds.
 */
package com.pritalia.ui.component;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pritalia.R;
import com.pritalia.datas.bean.Category;
import com.pritalia.ui.common.genericlistadapter.generic.GenericListElementView;

public class CategoryItemView extends RelativeLayout implements GenericListElementView<Category>{
    @BindView(R.id.boutique_item_txtNbr)
    TextView number;
    @BindView(R.id.boutique_item_cat_txtTitle)
    TextView name;

    public CategoryItemView(Context context) {
        super(context);

        View itemView = inflate(context, R.layout.category_item, this);
        // Binding must follow inflate, because the views are looked up inside the inflated row.
        ButterKnife.bind(this, itemView);
    }

    @Override
    public void bind(Category category, int position, int selectedPosition) {
        name.setText(category.getName());
        // The count is the size of the item list, so getItems must not return null.
        number.setText(Integer.toString(category.getItems().size()));
    }
}
