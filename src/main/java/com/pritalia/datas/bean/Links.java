/*
 * Wraps the centre's search menu, null until the parser fills it.
 */
package com.pritalia.datas.bean;

/**
 * Links of the centre, held by Centre; only the search menu is read.
 */
public class Links {
    private SearchMenu searchMenu;

    public SearchMenu getSearchMenu() {
        return searchMenu;
    }
}
