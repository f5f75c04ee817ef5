/*
 * Groups offers under one commercial operation and copies that operation's identity and icon onto
 * itself.
 */
package com.pritalia.datas.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Operation extends WSBean {
    @SerializedName("urlIcon")
    private String mUrlIcon;
    @SerializedName("items")
    private List<Offer> mItems;

    /**
     * Takes identity and icon from the first offer's commercial operation only. If the list is
     * empty or the first offer has none, the inherited identity fields stay unset, and later
     * offers are not checked.
     */
    public Operation(List<Offer> offers) {
        this.mItems = offers;
        if (offers.size() > 0 && offers.get(0).getCommercialOperation() != null) {
            this.id = offers.get(0).getCommercialOperation().getId();
            this.name = offers.get(0).getCommercialOperation().getName();
            this.nameMatch = offers.get(0).getCommercialOperation().isNameMatch();
            this.genericName = offers.get(0).getCommercialOperation().getGenericName();
            this.mUrlIcon = offers.get(0).getCommercialOperation().getUrlIcon();
        }
    }

    /**
     * Copies identity and icon only; the offer list stays null until setItems is called.
     */
    public Operation(Operation operation) {
        this.id = operation.id;
        this.name = operation.name;
        this.nameMatch = operation.nameMatch;
        this.genericName = operation.genericName;
        this.mUrlIcon = operation.getUrlIcon();
    }

    public void setItems(List<Offer> mItems) {
        this.mItems = mItems;
    }

    public List<Offer> getItems() {
        return mItems;
    }

    public String getUrlIcon() {
        return mUrlIcon;
    }
}
