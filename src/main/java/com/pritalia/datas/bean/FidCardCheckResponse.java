/*
 * Read-only answer holder with no setters, so the fields come from parsing, and a flag the answer
 * omits reads false.
 */
package com.pritalia.datas.bean;

/**
 * Answer of the loyalty card check: whether the card exists, whether it already has a digital
 * account, and the origin (sign-in method) of that account.
 */
public class FidCardCheckResponse {
    private boolean cardExist;
    private boolean hasDigitalCard;
    private String origin;

    public boolean cardExist() {
        return cardExist;
    }

    public boolean hasDigitalCard() {
        return hasDigitalCard;
    }

    public String getOrigin() {
        return origin;
    }
}
