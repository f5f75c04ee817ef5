/*
 * Lists the offer eligibilities with the numeric code each one is matched by.
 */
package com.pritalia.datas.bean;

/**
 * Eligibility of an offer, matched against Offer.Eligibility.getCode(). The loyalty codes are the
 * same as the matching NewsType ones.
 */
public enum OfferType {
    ALL(0),
    FIDELITY_OFFERS(3),
    VIP_FIDELITY_OFFERS(4);

    private int code;

    OfferType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * Readable label, used as the content description of the eligibility marks.
     */
    @Override
    public String toString() {
        // Since toString returns these labels, valueOf and any lookup by identifier must use
        // name(), not toString().
        switch (this) {
            case FIDELITY_OFFERS:
                return "fidelity offers";
            case VIP_FIDELITY_OFFERS:
                return "vip fidelity offers";
            default:
                return "all offers";
        }
    }
}
