/*
 * Maps one centre service with its map data, contact details, hours and descriptions; the class
 * only reads what parsing filled in.
 */
package com.pritalia.datas.bean;

import java.util.List;

/**
 * A service of the centre, placed on the map like a store.
 */
public class Service extends WSVisioBean {
    /**
     * 0 for every visitor; any other value marks a loyalty service.
     */
    private int eligibility;
    /**
     * A whole Category, compared by id when tested with equals.
     */
    private Category category;
    private String phone;
    private String areaLevel;
    private String videoUrl;
    /**
     * Titled blocks of hours, each a Schedule.
     */
    private List<Schedule> titledSchedules;
    /**
     * Price lines, kept as plain strings in the order sent.
     */
    private List<String> prices;
    /**
     * HTML description.
     */
    private String content;
    private String visual;
    /**
     * Icon shown when the service is not selected.
     */
    private String visualOff;

    public int getEligibility() {
        return eligibility;
    }

    public Category getCategory() {
        return category;
    }

    public String getPhone() {
        return phone;
    }

    public String getAreaLevel() {
        return areaLevel;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public List<Schedule> getTitledSchedules() {
        return titledSchedules;
    }

    public List<String> getPrices() {
        return prices;
    }

    public String getContent() {
        return content;
    }

    public String getVisual() {
        return visual;
    }

    public String getVisualOff() {
        return visualOff;
    }
}
