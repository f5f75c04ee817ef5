/*
 * Maps the search page's fallback links as two lists of the same Item type, which the page shows
 * differently by list; either list may be null if the answer omits it.
 */
package com.pritalia.datas.bean;

import java.util.List;

/**
 * Deep links offered on the search page when nothing matches: major ones as image buttons, minor
 * ones as text links.
 */
public class SearchMenu {
    private List<Item> majorMenus;
    private List<Item> minorMenus;

    public List<Item> getMajorMenus() {
        return majorMenus;
    }

    public List<Item> getMinorMenus() {
        return minorMenus;
    }

    /**
     * One entry; url is an in-app deep link handed to ContainerActivity.goToURL.
     */
    public static class Item {
        /**
         * Read-only entry; every field is a plain string, null when absent.
         */
        private String name;
        private String image;
        private String url;
        private String genericName;

        public String getName() {
            return name;
        }

        public String getImage() {
            return image;
        }

        public String getUrl() {
            return url;
        }

        public String getGenericName() {
            return genericName;
        }
    }
}
