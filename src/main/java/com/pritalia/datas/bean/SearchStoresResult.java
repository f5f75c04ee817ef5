/*
 * Wraps one store's product page; the list is null when the answer omits it.
 */
package com.pritalia.datas.bean;

import java.util.List;

/**
 * One result of the product search: the page of products found for a store.
 */
public class SearchStoresResult {
    private List<Product> products;

    public List<Product> getProducts() {
        return products;
    }
}
