/*
 * Models the home screen configuration: a header with opening hours, background and an exceptional
 * notice, loyalty banner colours, carousel limits, the center's identity and a list of menu
 * entries. None of the nested classes has setters except MenuItem.setUrl, so apart from that URL
 * the values can only be read. The copy constructor is shallow: the copy shares the same nested
 * objects and menu list with its source.
 */
package com.pritalia.datas.bean;

import android.content.Context;

import java.util.List;

public class Homepage {

    public static class Header {

        private String openingHoursLine1;
        private String openingHoursLine2;
        private String background;
        private String exceptional;

        public String getOpeningHoursLine1() {
            return openingHoursLine1;
        }

        public String getOpeningHoursLine2() {
            return openingHoursLine2;
        }

        public String getBackground() {
            return background;
        }

        public String getExceptional() {
            return exceptional;
        }
    }

    public static class LoyaltyBanner {

        private String colorText;
        private String colorBackground;

        public String getColorText() {
            return colorText;
        }

        public String getColorBackground() {
            return colorBackground;
        }
    }

    public static class Carrousel {

        /**
         * Plain ints, so absent values read as 0.
         */
        private int maxOffers;
        private int maxNews;
        private int maxMovies;

        public int getMaxOffers() {
            return maxOffers;
        }

        public int getMaxNews() {
            return maxNews;
        }

        public int getMaxMovies() {
            return maxMovies;
        }
    }

    public static class Center {

        private String name;
        private String address;
        private String phone;
        private boolean hasCinema;

        public String getName() {
            return name;
        }

        public String getAddress() {
            return address;
        }

        public String getPhone() {
            return phone;
        }

        public boolean hasCinema() {
            return hasCinema;
        }
    }

    public static class MenuItem {

        private String id;
        private String image;
        private String url;
        private String genericName;
        private String name;
        private String parentId;
        /**
         * Another MenuItem nested in this one, or null when there is none. These can chain.
         */
        private MenuItem alternate;

        public MenuItem(String id, String image, String url, String genericName, String name, String parentId, MenuItem alternate) {
            this.id = id;
            this.image = image;
            this.url = url;
            this.genericName = genericName;
            this.name = name;
            this.parentId = parentId;
            this.alternate = alternate;
        }

        /**
         * Builds a plain link entry. The URL is used as both url and genericName, the name is
         * looked up from the string resource id, and id, image, parentId and alternate stay null.
         */
        public MenuItem(Context _c, String _url, int _name) {
            this(null,
                    null,
                    _url,
                    _url,
                    _c.getResources().getString(_name), null, null);
        }

        public String getId() {
            return id;
        }

        public String getImage() {
            return image;
        }

        public String getUrl() {
            return url;
        }

        /**
         * The only mutable field across the nested classes. Copies made by the Homepage copy
         * constructor share menu items, so changing it here changes the entry in every Homepage
         * that holds the item.
         */
        public void setUrl(String url) {
            this.url = url;
        }

        public String getGenericName() {
            return genericName;
        }

        public String getName() {
            return name;
        }

        public String getParentId() {
            return parentId;
        }

        public MenuItem getAlternate() {
            return alternate;
        }
    }

    private Header header;
    private LoyaltyBanner loyaltyBanner;
    private Center center;
    private List<MenuItem> menu;
    private Carrousel carrousels;

    /**
     * Shallow copy: the references are copied, not the objects, so the new Homepage shares its
     * header, banner, center, carousel limits and menu list with _homepage. The argument must not
     * be null.
     */
    public Homepage(Homepage _homepage){
        center = _homepage.getCenter();
        header = _homepage.getHeader();
        loyaltyBanner = _homepage.getLoyaltyBanner();
        carrousels = _homepage.getCarrousels();
        menu = _homepage.getListMenuItem();
    }

    public Center getCenter() {
        return center;
    }

    public Header getHeader() {
        return header;
    }

    public LoyaltyBanner getLoyaltyBanner() {
        return loyaltyBanner;
    }

    public List<MenuItem> getListMenuItem() {
        return menu;
    }

    public Carrousel getCarrousels() {
        return carrousels;
    }
}
