/*
 * Wraps one Product as a recycler cell of view type 0 and binds it into a holder that shows the
 * product's visual and name. The holder keeps the bound product so that a click can pass it to its
 * adapter in a Bundle under "PRODUCT_KEY".
 */
package com.pritalia.ui.cell;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritalia.R;
import com.pritalia.datas.bean.Product;
import com.pritalia.helper.recycler_view_helper.RecyclerCell;
import com.pritalia.ui.utils.ImageUtils;

public class ProductCell extends RecyclerCell {

    private Product mProduct;

    public ProductCell(Product product) {
        mProduct = product;
    }


    @Override
    public int getViewType() {
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerCell.BaseHolder holder) {
        // Holders of any other class are left untouched.
        if (holder instanceof ProductViewHolder) {
            ProductViewHolder productViewHolder = (ProductViewHolder) holder;

            ImageUtils.loadImageIntoView(productViewHolder.getContext(), productViewHolder.mImageView, mProduct.getVisual(), 0, R.drawable.menu_ico_boutiques_off);
            productViewHolder.mTextView.setText(mProduct.getName());
            // Holders are reused across cells, so the product is set on every bind; otherwise a
            // click would report the previous cell's product.
            productViewHolder.setProduct(mProduct);
        }
    }

    public static class ProductViewHolder extends RecyclerCell.BaseHolder {

        private ImageView mImageView;
        private TextView mTextView;
        private Product mProduct;


        public ProductViewHolder(View v) {
            super(v);
            mImageView = (ImageView) v.findViewById(R.id.cell_product_image_view);
            mTextView = (TextView) v.findViewById(R.id.cell_product_text_view);
        }

        public void setProduct(Product product) {
            mProduct = product;
        }

        @Override
        public void onClick(View v) {
            // While the inherited mAdapter is null, a click does nothing.
            if (mAdapter != null) {
                Bundle args = new Bundle();
                args.putSerializable("PRODUCT_KEY", mProduct);
                mAdapter.onItemHolderClick(this, 0, args);
            }
        }
    }
}
