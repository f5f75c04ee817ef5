/*
 * Adds a click-and-eat URL to Store, read from the "clickAndEatUrl" key; everything else comes
 * from Store.
 */
package com.pritalia.datas.bean;

import com.google.gson.annotations.SerializedName;

public class Restaurant extends Store {

    @SerializedName("clickAndEatUrl")
    private String mClickAndEatUrl;

    public Restaurant() {
        super();
    }

    public Restaurant(String id) {
        super(id);
    }

    public String getClickAndEatUrl() {
        return mClickAndEatUrl;
    }
}
