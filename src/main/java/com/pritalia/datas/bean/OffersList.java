/*
 * Wraps a service result of filter categories, operations and carousel strings (JSON key
 * "carrousel"). getAllItems builds a new list of every operation's offers, in operation order and
 * then in offer order.
 */
package com.pritalia.datas.bean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class OffersList extends ListWithCategoryResult<Operation> {

    @SerializedName("carrousel")
    private List<String> carousels;

    public OffersList(List<Category> filters, List<Operation> items, List<String> carousels) {
        super(filters, items);
        this.carousels = carousels;
    }

    public List<Offer> getAllItems() {
        List<Offer> fullList = new ArrayList<>();
        for (Operation operation : getItems()) {
            fullList.addAll(operation.getItems());
        }
        return fullList;
    }

    public List<String> getCarousels() {
        return carousels;
    }
}
