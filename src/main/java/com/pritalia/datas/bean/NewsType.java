/*
 * Lists kinds of news, each tied to an integer code. toString gives readable labels for the
 * non-negative codes, and toStringGA gives them for the negative ones. getByCode turns a numeric
 * code back into a constant and falls back to UNKNOWN.
 */
package com.pritalia.datas.bean;

public enum NewsType {
    PROMOTIONS(0),
    CENTER_NEWS(1),
    NEWS(2),
    FIDELITY_OFFERS(3),
    VIP_FIDELITY_OFFERS(4),
    GEOLOCATED_EVENT(5),
    COUPONING(6),
    UNKNOWN(-1),
    RESTAURANTS(-2),
    MOVIES(-3),
    PARKING(-4),
    SMARTPARK(-5),
    NOTIFICATION(-6),
    SPECIAL(-7),
    SPECIAL_EVENT(-8);

    private int code;

    NewsType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * Scans values() in order, and the codes are distinct, so at most one constant matches.
     * getByCode(3) gives FIDELITY_OFFERS; a code with no constant, such as 42, gives UNKNOWN, as
     * does -1.
     */
    public static NewsType getByCode(int code) {
        for (NewsType type : NewsType.values()) {
            if (type.getCode() == code) {
                return type;
            }
        }
        return UNKNOWN;
    }

    /**
     * Gives lowercase labels to the seven non-negative codes. Every other constant, UNKNOWN
     * included, prints its constant name, such as "RESTAURANTS".
     */
    @Override
    public String toString() {
        String toString;
        switch (this) {
            case PROMOTIONS: {
                toString = "promotions";
                break;
            }
            case CENTER_NEWS: {
                toString = "center news";
                break;
            }
            case NEWS: {
                toString = "news";
                break;
            }
            case FIDELITY_OFFERS: {
                toString = "fidelity offers";
                break;
            }
            case VIP_FIDELITY_OFFERS: {
                toString = "vip fidelity offers";
                break;
            }
            case COUPONING: {
                toString = "couponing";
                break;
            }
            case GEOLOCATED_EVENT: {
                toString = "geolocated event";
                break;
            }
            default:
                toString = name();
        }
        return toString;
    }

    /**
     * Labels only UNKNOWN and the constants with negative codes. The seven non-negative types get
     * null, so callers must check the result before using it.
     */
    public String toStringGA() {
        String s;
        switch (this) {
            case SPECIAL_EVENT: {
                s = "Event";
                break;
            }
            case SPECIAL: {
                s = "Birthday";
                break;
            }
            case NOTIFICATION: {
                s = "MMF Notification";
                break;
            }
            case SMARTPARK: {
                s = "SmartPark";
                break;
            }
            case PARKING: {
                s = "Parking";
                break;
            }
            case MOVIES: {
                s = "Movies";
                break;
            }
            case RESTAURANTS: {
                s = "Food teaser";
                break;
            }
            case UNKNOWN: {
                s = "Unknown";
                break;
            }
            default:
                s = null;
        }
        return s;
    }
}
