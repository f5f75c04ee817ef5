/*
 * Describes a product read by Gson from its capitalised JSON keys, with prices and the new-product
 * flag kept as strings. The class is marked Serializable.
 */
package com.pritalia.datas.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Product implements Serializable {
    @SerializedName("ProductID")
    private String mId;
    @SerializedName("Description")
    private String content;
    @SerializedName("Price")
    private String price;
    @SerializedName("Product_Image")
    private String visual;
    @SerializedName("Display_Name")
    private String mName;
    @SerializedName("Brand")
    private String mBrand;
    @SerializedName("NewProduct")
    private String newProduct;
    @SerializedName("Sales_Price")
    private String mSalesPrice;
    @SerializedName("Reference")
    private String reference;

    @Override
    public boolean equals(Object o) {
        // Equality and the hash below use only the product ID, so two entries with the same ID but
        // different prices are equal.
        return this == o || o != null && getClass() == o.getClass() && this.mId.equals(((Product) o).mId);
    }

    @Override
    public int hashCode() {
        return this.mId.hashCode();
    }

    public String getId() {
        return mId;
    }

    public String getContent() {
        return content;
    }

    public String getPrice() {
        return price;
    }

    public String getVisual() {
        return visual;
    }

    public String getName() {
        return mName;
    }

    public String getSalesPrice() {
        return mSalesPrice;
    }

    public String getBrand() {
        return mBrand;
    }

    /**
     * Returns true only for the text "true" in any letter case, such as "TRUE"; any other text
     * gives false.
     */
    public boolean getNewProduct() {
        return (newProduct.equalsIgnoreCase("true"));
    }

    public String getReference() {
        return reference;
    }
}
