/*
 * Represents one offer read from JSON by Gson, each annotated field mapped to its quoted key.
 * Beyond plain getters, it derives validity dates from raw strings, a burn delay in milliseconds,
 * a combined burning flag and a location list that is never null. The nested Eligibility and
 * CommercialOperation beans describe how eligibility is shown and which commercial operation the
 * offer belongs to; Operation reads the latter to label a group of offers.
 */
package com.pritalia.datas.bean;

import com.google.gson.annotations.SerializedName;
import com.pritalia.ui.utils.StringUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Offer extends WSBean {
    @SerializedName("externalUrl")
    protected String externalUrl;
    @SerializedName("externalUrlAddParameters")
    protected boolean externalUrlAddParameters;
    @SerializedName("content")
    protected String content;
    @SerializedName("teaser")
    protected String teaser;
    @SerializedName("sticker")
    protected String sticker;
    @SerializedName("visual")
    protected String visual;
    @SerializedName("video")
    protected String video;
    @SerializedName("validityFrom")
    protected String validityFrom;
    @SerializedName("validityTo")
    protected String validityTo;
    @SerializedName("storeId")
    protected String storeId;
    @SerializedName("storeName")
    protected String storeName;
    @SerializedName("storeRetailerName")
    protected String storeRetailerName;
    @SerializedName("storeGenericName")
    protected String storeGenericName;
    @SerializedName("storeLogo")
    protected String storeLogo;
    @SerializedName("storeCategories")
    protected List<Category> storeCategories;
    @SerializedName("eligibility")
    protected Eligibility eligibility;
    @SerializedName("commercialOperation")
    protected CommercialOperation commercialOperation;
    @SerializedName("barcode")
    protected String barcode;
    @SerializedName("timerBeforeBurning")
    protected int timerBeforeBurning;
    /**
     * Read from "hasBurning"; hasBurning() also requires a non-zero timer before it reports true.
     */
    @SerializedName("hasBurning")
    protected boolean mHasBurning;

    protected boolean mIsFavorite;
    /**
     * Parses eight date digits, a literal T and six time digits in the default locale, and is
     * shared by both validity getters.
     */
    protected SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd'T'HHmmss", Locale.getDefault());
    @SerializedName("locations")
    private List<String> locations;

    public void setIsFavorite(boolean isFavorite) {
        mIsFavorite = isFavorite;
    }

    public String getExternalUrl() {
        return externalUrl;
    }

    public boolean isExternalUrlAddParameters() {
        return externalUrlAddParameters;
    }

    public String getContent() {
        return content;
    }

    public String getTeaser() {
        return teaser;
    }

    public String getSticker() {
        return sticker;
    }

    public String getVisual() {
        return visual;
    }

    public String getVideo() {
        return video;
    }

    /**
     * Returns null for an empty string or one that fails to parse; the ParseException is printed
     * and swallowed. getValidityTo follows the same rules.
     */
    public Date getValidityFrom() {
        if (StringUtils.isNotEmpty(validityFrom)) {
            try {
                return format.parse(validityFrom);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public Date getValidityTo() {
        if (StringUtils.isNotEmpty(validityTo)) {
            try {
                return format.parse(validityTo);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public String getStoreId() {
        return storeId;
    }

    public String getStoreName() {
        return storeName;
    }

    public String getStoreRetailerName() {
        return storeRetailerName;
    }

    public String getStoreGenericName() {
        return storeGenericName;
    }

    public String getStoreLogo() {
        return storeLogo;
    }

    public List<Category> getStoreCategories() {
        return storeCategories;
    }

    public Eligibility getEligibility() {
        return eligibility;
    }

    public CommercialOperation getCommercialOperation() {
        return commercialOperation;
    }

    public String getBarcode() {
        return barcode;
    }

    public int getTimerBeforeBurning() {
        return timerBeforeBurning;
    }

    /**
     * Treats the stored value as minutes: 5 gives 5 * 60 * 1000 = 300000. The product is an int,
     * so values above 35791 go past Integer.MAX_VALUE and wrap.
     */
    public int getTimerBeforeBurningInMilliseconds() {
        return timerBeforeBurning * 60 * 1000;
    }

    /**
     * Returns false if the flag is off or the timer is 0, so a burning offer always has a non-zero
     * delay.
     */
    public boolean hasBurning() {
        return mHasBurning && timerBeforeBurning != 0;
    }

    public boolean isFavorite() {
        return mIsFavorite;
    }

    public List<String> getLocations() {
        // Returns a new empty list when none was received, so callers need no null check. Adding
        // to that list does not change the offer.
        return (locations == null) ? new ArrayList<String>() : locations;
    }

    /**
     * Holds the offer's eligibility state: a numeric code, a color string and whether to show it.
     */
    public static class Eligibility extends WSBean {
        private int code;
        private String color;
        private boolean display;

        public Eligibility() {
            super();
        }

        public int getCode() {
            return code;
        }

        public String getColor() {
            return color;
        }

        public boolean isDisplay() {
            return display;
        }
    }

    /**
     * Holds the commercial operation an offer belongs to. Operation copies its id, names and icon
     * URL to label a group of offers.
     */
    public static class CommercialOperation extends WSBean {

        private String urlIcon;
        private boolean display;

        public CommercialOperation() {
            super();
        }

        public String getUrlIcon() {
            return urlIcon;
        }

        public boolean isDisplay() {
            return display;
        }
    }
}
