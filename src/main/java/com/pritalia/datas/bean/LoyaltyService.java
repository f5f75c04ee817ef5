/*
 * Read-only holder of one card's title, content and logo URL, filled only by parsing.
 */
package com.pritalia.datas.bean;

/**
 * A card of the loyalty "discover" page.
 */
public class LoyaltyService {
    private String title;
    private String content;
    private String logoUrl;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getLogoUrl() {
        return logoUrl;
    }
}
