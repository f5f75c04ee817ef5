/*
 * Pairs a list of elements with its filter categories; both lists are stored as given, not copied.
 */
package com.pritalia.datas.bean;

import java.util.List;

/**
 * A content list response: the elements with the filter categories that group them.
 */
public class ListWithCategoryResult<T> {
    protected List<Category> categories;
    protected List<T> items;

    public ListWithCategoryResult(List<Category> categories, List<T> items) {
        this.categories = categories;
        this.items = items;
    }

    public List<Category> getCategories() {
        return categories;
    }

    public List<T> getItems() {
        return items;
    }

    /**
     * Replaces only the elements; the categories stay as they were.
     */
    public void setItems(List<T> items) {
        this.items = items;
    }
}
