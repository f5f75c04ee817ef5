/*
 * Holds configuration that Gson fills from JSON: each @SerializedName maps a JSON key onto a
 * field. Inner classes model nested objects, and in those classes the JSON keys must equal the
 * Java field names. Primitive booleans stay false and object fields stay null when their key is
 * absent. Getters hand back the stored values, except the two position getters, which parse
 * strings into ints, and getAzureEndpoint, which walks two nested levels. toJson writes the object
 * back out under the same keys.
 */
package com.pritalia.datas;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Config {

    /**
     * Like every primitive boolean here, this field stays false when its JSON key is missing,
     * because Gson writes only the keys it finds.
     */
    @SerializedName("hasAddressField")
    private boolean mHasAddressField;
    @SerializedName("currencyPattern")
    private String mCurrencyPattern;
    @SerializedName("phoneNumberRegex")
    private String mPhoneNumberRegex;
    @SerializedName("postcodeRegex")
    private String mPostcodeRegex;
    @SerializedName("gigyaKey")
    private String mGigyaKey;
    @SerializedName("gigyaDomain")
    private String mGigyaDomain;
    @SerializedName("hasConiq")
    private boolean mHasConiq;
    @SerializedName("hasNumberPlate")
    private boolean mHasCarPlateField;
    @SerializedName("fidCentreId")
    private String mFidXebiaCentreId;
    @SerializedName("fidPro")
    private boolean mFidXebiaVip;
    @SerializedName("hasSmartart")
    private boolean mHasSmartart;
    @SerializedName("hasSmartpark")
    private boolean mHasSmartpark;
    @SerializedName("hasParking")
    private boolean mHasParking;
    @SerializedName("hasCustomerPositionRecording")
    private boolean mhasCustomerPositionRecording;
    @SerializedName("hasPapertrailDebug")
    private boolean mHasPapertrailDebug;
    @SerializedName("hasItineraryInstructions")
    private boolean mHasItineraryInstructions;
    @SerializedName("hasClickAndEat")
    private boolean mHasClickAndEat;
    /**
     * String fields stay null when their key is absent, so callers of the matching getters must
     * allow for null.
     */
    @SerializedName("hostSearch")
    private String mHostSearch;
    @SerializedName("updateScreenDisplayed")
    private boolean mUpdateScreenDisplayed;
    @SerializedName("updateMandatory")
    private boolean mUpdateMandatory;
    @SerializedName("instaplyBusinessid")
    private String mInstaplyBusinessid;
    @SerializedName("instaplyApiKey")
    private String mInstaplyApiKey;
    @SerializedName("instaplyApiSecret")
    private String mInstaplyApiSecret;
    @SerializedName("hasTransactionConnect")
    private boolean mHasTransactionConnect;
    /**
     * Maps the nested "transactionConnect" object onto the inner TransactionConnect class; it
     * stays null when the key is absent.
     */
    @SerializedName("transactionConnect")
    private TransactionConnect mTransactionConnect;
    @SerializedName("clickAndEat")
    private ClickAndEat mClickAndEat;
    /**
     * The JSON key "smartParkPlaceIdRegex" lands in a field that is read through
     * getMapVisioRegexPlaceid, so the key and the Java names differ.
     */
    @SerializedName("smartParkPlaceIdRegex")
    private String mMapVisioRegexPlaceid;
    /**
     * Boxed Long, so an absent key leaves null rather than 0; getMapRenlevexSecret passes that
     * null on to the caller.
     */
    @SerializedName("mapRenlevexSecret")
    private Long mMapRenlevexSecret;
    /**
     * Stored as a String but read as an int through getMapinitialposition, which parses it on
     * every call.
     */
    @SerializedName("mapInitialPosition")
    private String mMapinitialposition;
    @SerializedName("mapVisioLayerMaxSizeForGlobalView")
    private String mMapVisioLayermaxsizeforglobalview;
    @SerializedName("smartParkInitialPosition")
    private String mSmartParkInitialPosition;
    @SerializedName("goldenTicketGameId")
    private String mGoldenTicketGameId;
    @SerializedName("goldenTicketCguUrl")
    private String mGoldenTicketCguUrl;

    public String getMapVisioLayermaxsizeforglobalview() {
        return mMapVisioLayermaxsizeforglobalview;
    }

    public String getGoldenTicketGameId() {
        return mGoldenTicketGameId;
    }
    public String getGoldenTicketCguUrl() {
        return mGoldenTicketCguUrl;
    }

    /**
     * Integer.valueOf parses the string, and the result is unboxed to int; for example, "3"
     * returns 3. A null or non-numeric value throws NumberFormatException here.
     */
    public int getMapinitialposition() {
        return Integer.valueOf(mMapinitialposition);
    }

    /**
     * Parses mSmartParkInitialPosition the same way: "12" returns 12, and null or non-numeric text
     * throws NumberFormatException.
     */
    public int getSmartParkInitialPosition() {
        return Integer.valueOf(mSmartParkInitialPosition);
    }


    public String getMapVisioPitchforglobalview() {
        return mMapVisioPitchforglobalview;
    }

    /**
     * Declared after its getter; Java permits this, and Gson maps the field by its annotation, not
     * by where it appears.
     */
    @SerializedName("mapVisioPitchForGlobalView")
    private String mMapVisioPitchforglobalview;

    public String getSmartParkDisplay() {
        return mSmartParkDisplay;
    }

    @SerializedName("smartParkDisplay")
    private String mSmartParkDisplay;
    /**
     * Boxed Double, so the altitude is null when the key is absent rather than 0.0.
     */
    @SerializedName("mapVisioGeolocAltitude")
    private Double mMapVisioGeolocAltitude;
    @SerializedName("telmenoApiKey")
    private String mGeolocTelmenoApiKey;
    @SerializedName("azure")
    private Azure mAzure;
    /**
     * The JSON key "renlevex" fills the inner VisioConfig class, which getVisioConfig returns.
     */
    @SerializedName("renlevex")
    private VisioConfig mVisioConfig;
    @SerializedName("rating")
    private Rating mRating;
    @SerializedName("salesforce")
    private SalesForce mSalesForce;


    public Long getMapRenlevexSecret() {
        return mMapRenlevexSecret;
    }


    public String getMapVisioRegexPlaceid() {
        return mMapVisioRegexPlaceid;
    }

    public String getGeolocTelmenoApiKey() {
        return mGeolocTelmenoApiKey;
    }


    public boolean getHasPapertrailDebug() {
        return mHasPapertrailDebug;
    }

    /**
     * Autoboxes a primitive, so this getter and the other Boolean getters never return null; they
     * return false when the key was missing.
     */
    public Boolean getHasParking() {
        return mHasParking;
    }

    public Boolean getHasConiq() {
        return mHasConiq;
    }

    public boolean hasTransactionConnect() {
        return mHasTransactionConnect;
    }

    public String getFidXebiaCentreId() {
        return mFidXebiaCentreId;
    }

    public Boolean getFidXebiaVip() {
        return mFidXebiaVip;
    }

    public String getGigyaKey() {
        return mGigyaKey;
    }

    public Boolean getHasCarPlateField() {
        return mHasCarPlateField;
    }

    public String getInstaplyApiKey() {
        return mInstaplyApiKey;
    }

    public String getInstaplyApiSecret() {
        return mInstaplyApiSecret;
    }

    public String getInstaplyBusinessid() {
        return mInstaplyBusinessid;
    }

    public Boolean getHasSmartpark() {
        return mHasSmartpark;
    }

    public Boolean getHasAddressField() {
        return mHasAddressField;
    }

    public String getCurrencyPattern() {
        return mCurrencyPattern;
    }

    public String getPostcodeRegex() {
        return mPostcodeRegex;
    }

    public String getPhoneNumberRegex() {
        return mPhoneNumberRegex;
    }

    public Boolean getHasSmartart() {
        return mHasSmartart;
    }

    public boolean hasItineraryInstructions() {
        return mHasItineraryInstructions;
    }

    public String getGigyaDomain() {
        return mGigyaDomain;
    }


    public Double getMapVisioGeolocAltitude() {
        return mMapVisioGeolocAltitude;
    }

    public String getHostSearch() {
        return mHostSearch;
    }

    public boolean hasClickAndEat() {
        return mHasClickAndEat;
    }

    public ClickAndEat getClickAndEat() {
        return mClickAndEat;
    }

    /**
     * Returns null when either level is missing: a JSON "azure" object with no "android" child
     * gives null, and so does no "azure" key at all.
     */
    public String getAzureEndpoint() {
        return (mAzure != null && mAzure.getAndroid() != null) ? mAzure.getAndroid().getEndpoint() : null;
    }

    public boolean hasCustomerPositionRecording() {
        return mhasCustomerPositionRecording;
    }

    public VisioConfig getVisioConfig() {
        return mVisioConfig;
    }

    public TransactionConnect getTransactionConnect() {
        return mTransactionConnect;
    }

    public boolean isUpdateScreenDisplayed() {
        return mUpdateScreenDisplayed;
    }

    public boolean isUpdateMandatory() {
        return mUpdateMandatory;
    }

    public SalesForce getSalesForce() {
        return mSalesForce;
    }

    public Rating getRating() {
        return mRating;
    }

    /**
     * Builds a new Gson on each call and serialises under the same annotated keys, so the output
     * uses the names Gson expects when reading a Config. Inner-class fields without annotations
     * come out under their Java field names.
     */
    public String toJson() {
        return new Gson().toJson(this);
    }

    /**
     * Fields are filled from the keys mapName, mapHash, hashSlotIndexFilename and mapHost inside
     * the "renlevex" object.
     */
    public class VisioConfig {
        @SerializedName("mapName")
        private String mMapName;
        @SerializedName("mapHash")
        private String mMapHash;
        @SerializedName("hashSlotIndexFilename")
        private String mHashSlotIndexFilename;
        @SerializedName("mapHost")
        private String mMapHost;

        public String getHashSlotIndexFilename() {
            return mHashSlotIndexFilename;
        }

        public String getMapName() {
            return mMapName;
        }

        public String getMapHost() {
            return mMapHost;
        }

        public String getMapHash() {
            return mMapHash;
        }
    }

    /**
     * No annotations, so the JSON keys must match these field names exactly; each list is null
     * when its key is absent.
     */
    public class TransactionConnect {

        private String url;
        private String apiKey;
        private String urlSupport;
        private List<String> imagesPremium;
        private List<String> imagesNotPremium;
        private List<TransactionConnect.Offer> offers;

        public String getUrl() {
            return url;
        }

        public String getApiKey() {
            return apiKey;
        }

        public String getUrlSupport() {
            return urlSupport;
        }

        public List<String> getImagesPremium() {
            return imagesPremium;
        }

        public List<String> getImagesNotPremium() {
            return imagesNotPremium;
        }

        public List<Offer> getOffers() {
            return offers;
        }

        /**
         * Each element of the "offers" array fills one Offer from the keys line1, line2, store and
         * image.
         */
        public class Offer {

            private String line1;
            private String line2;
            private String store;
            private String image;

            public String getLine1() {
                return line1;
            }

            public String getLine2() {
                return line2;
            }

            public String getStore() {
                return store;
            }

            public String getImage() {
                return image;
            }

        }

    }

    /**
     * Filled from the "clickAndEat" object, with keys equal to the field names. The setters change
     * this instance in place, so every holder of the same Config sees the change.
     */
    public class ClickAndEat {

        private String label;
        private String image;
        private String logo;
        private String intro;
        private String colorCode;

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public String getLogo() {
            return logo;
        }

        public void setLogo(String logo) {
            this.logo = logo;
        }

        public String getIntro() {
            return intro;
        }

        public void setIntro(String intro) {
            this.intro = intro;
        }

        public String getColorCode() {
            return colorCode;
        }
    }

    /**
     * Wraps the "android" key so that per-platform rating settings sit under one nested object.
     */
    public class Rating {
        @SerializedName("android")
        private AndroidRating android;

        public AndroidRating getAndroid() {
            return android;
        }

        public void setAndroid(AndroidRating android) {
            this.android = android;
        }
    }

    public class AndroidRating {
        @SerializedName("active")
        private boolean active;
        /**
         * Kept as the raw JSON string, because nothing in this class parses it into a date.
         */
        @SerializedName("endDate")
        private String endDate;

        public boolean isActive() {
            return active;
        }

        public String getEndDate() {
            return endDate;
        }
    }

    /**
     * The field name "android" doubles as the JSON key, since it has no annotation.
     */
    public class SalesForce {
        private SalesForceConfig android;

        public SalesForceConfig getAndroid() {
            return android;
        }

        public class SalesForceConfig {
            private String gcmSenderId;
            private String appId;
            private String accessToken;

            public String getAccessToken() {
                return accessToken;
            }

            public String getAppId() {
                return appId;
            }

            public String getGcmSenderId() {
                return gcmSenderId;
            }
        }
    }

    /**
     * Read through getAzureEndpoint, which null-checks this object and its android child before
     * returning the endpoint.
     */
    public class Azure {
        private AndroidAzureConfig android;

        public AndroidAzureConfig getAndroid() {
            return android;
        }

        public void setAndroid(AndroidAzureConfig android) {
            this.android = android;
        }

        public class AndroidAzureConfig {
            private String endpoint;

            public String getEndpoint() {
                return endpoint;
            }

            public void setEndpoint(String endpoint) {
                this.endpoint = endpoint;
            }
        }
    }
}
