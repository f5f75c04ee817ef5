/*
 * Feeds a grid of product tiles from a list it shares with the caller and appends to in place.
 * Each tile shows the product visual, the regular price, an optional sale price that strikes the
 * regular one through, and the name or, when the name is empty, the content text. Tiles are
 * recycled through a ViewHolder kept in the view's tag.
 */
package com.pritalia.ui.adapter.search;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritalia.R;
import com.pritalia.datas.Centre;
import com.pritalia.datas.bean.Product;
import com.pritalia.ui.utils.ImageUtils;
import com.pritalia.ui.utils.StringUtils;

import java.util.List;

public class SearchProductGridAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<Product> mItems;
    private Context context;

    public SearchProductGridAdapter(Context context, List<Product> items) {
        this.context = context;
        this.mItems = items;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Appends, in the given order, only products the list does not already contain by equals, then
     * refreshes the grid once.
     */
    public void addItems(List<Product> items) {
        for (Product r : items) {
            if (!mItems.contains(r)) {
                mItems.add(r);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        Product row = (Product) getItem(i);
        // Only a fresh view is inflated and given a holder; a recycled view already carries its
        // holder in its tag.
        if (view == null) {
            viewHolder = new ViewHolder();
            view = inflater.inflate(R.layout.search_product_grid_item, viewGroup, false);
            viewHolder.logo = (ImageView) view.findViewById(R.id.search_product_logo);
            viewHolder.price = (TextView) view.findViewById(R.id.search_product_price);
            viewHolder.priceSales = (TextView) view.findViewById(R.id.search_product_price_sales);
            viewHolder.name = (TextView) view.findViewById(R.id.search_product_name);
            view.setTag(viewHolder);
        }

        viewHolder = (ViewHolder) view.getTag();
        ImageUtils.loadImageIntoView(context, viewHolder.logo, row.getVisual());
        // Prices arrive as strings and are parsed with Float.valueOf, so a non-numeric price
        // throws NumberFormatException here.
        viewHolder.price.setText(StringUtils.getFormattedPrice(Float.valueOf(row.getPrice()),
                Centre.getInstance().getConfig().getCurrencyPattern()));
        viewHolder.priceSales.setVisibility(View.GONE);
        // Besides an empty value, only the exact text "0.0" counts as no sale; a sale price of
        // "12.5" shows both prices, with the regular one struck through.
        if (!StringUtils.isEmpty(row.getSalesPrice()) && !row.getSalesPrice().equals("0.0")) {
            viewHolder.priceSales.setVisibility(View.VISIBLE);
            viewHolder.price.setPaintFlags(viewHolder.priceSales.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            viewHolder.priceSales.setText(StringUtils.getFormattedPrice(Float.valueOf(row.getSalesPrice()),
                    Centre.getInstance().getConfig().getCurrencyPattern()));
        } else {
            // Both branches set visibility and the strike flag because a recycled view may still
            // carry the other state from its previous product.
            viewHolder.priceSales.setVisibility(View.GONE);
            viewHolder.price.setPaintFlags(viewHolder.priceSales.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);

        }

        if (StringUtils.isNotEmpty(row.getName()))
            viewHolder.name.setText(row.getName());
        else {
            viewHolder.name.setText(row.getContent());
        }
        return view;
    }

    private static class ViewHolder {
        public ImageView logo;
        public TextView price;
        public TextView priceSales;
        public TextView name;
    }
}
