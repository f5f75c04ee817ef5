/*
 * Keeps the app's shared constants in one class: webservice version numbers, request and result
 * codes, short sign-in and sign-up labels with their readable messages, keys for passing data and
 * for stored preferences, parts of in-app links, and millisecond conversions. Apart from the
 * BuildType enum, every member is a static field, and all of them except REFRESH_LAYOUT_COLORS are
 * final. Code that writes a key and code that reads it must use the same constant, because several
 * string values do not match their constant's name.
 */
package com.pritalia;

public class Const {

    //webservices version
    public final static int ESTABLISHMENTS_VERSION = 1;
    /**
     * Each webservice has its own version number. All of them are 1 except RESTAURANTS_VERSION,
     * which is 2.
     */
    public static final int PRODUCTS_VERSION = 1;
    public static final int SERVICES_VERSION = 1;
    public static final int STORES_VERSION = 1;
    public static final int NEWS_VERSION = 1;
    public static final int SMARTART_VERSION = 1;
    public static final int MENU_VERSION = 1;
    public static final int PARKING_VERSION = 1;
    public final static int RESTAURANTS_VERSION = 2;
    public final static int MOVIES_VERSION = 1;
    public final static int OFFERS_VERSION = 1;
    public final static int COUPONING_VERSION = 1;
    public final static int LANGUAGES_VERSION = 1;
    public final static int CENTER_INFO_VERSION = 1;
    public final static int SEND_LOGS_VERSION = 1;
    public static final int CHECK_CARD_VERSION = 1;
    public final static int SEND_AID_VERSION = 1;
    /**
     * These two distinct values, 0 and 1, sit among the version numbers but carry no webservice
     * name.
     */
    public final static int SETTINGS_HEADER = 0;
    public final static int SETTINGS_CONTENT = 1;
    public final static int CONFIG_VERSION = 1;

    /**
     * 128, 256 and 512 are separate powers of two, each with one bit set, so none of them clashes
     * with another request code here, such as 22 or 1 to 4.
     */
    public final static int REQUEST_CONNECT_USER = 128;
    public final static int REQUEST_REGISTER_USER = 256;
    public final static int REQUEST_LINK_CARD = 512;

    public final static int FULL_SCREEN_VIDEO_REQUEST = 22;

    /**
     * Four distinct values from 1 to 4, so one int can say which of these flows was asked for.
     */
    public final static int LOGIN_INSTAPLY = 1;
    public final static int LOGIN_MEET_MY_FRIENDS = 2;
    public final static int MODIFY_SMARTPARK = 3;
    public final static int LOGIN_SMARTSELFIE = 4;

    public static final String PERMISSION_SMARTPARK = "com.pritalia.permission.SMARTPARK";

    // results
    public final static int UR_WEBSERVICE_EMAIL_SIGNUP_SUCCESS = 210;
    public final static int UR_WEBSERVICE_FACEBOOK_SIGNUP_SUCCESS = 211;
    public final static int UR_WEBSERVICE_GOOGLE_SIGNUP_SUCCESS = 212;
    public final static int UR_WEBSERVICE_CARD_SIGNUP_SUCCESS = 213;
    public static final int UR_WEBSERVICE_EMAIL_LOGIN_SUCCESS = 220;
    public static final int UR_WEBSERVICE_FACEBOOK_LOGIN_SUCCESS = 221;
    public static final int UR_WEBSERVICE_GOOGLE_LOGIN_SUCCESS = 222;
    public static final int UR_WEBSERVICE_STARTUP_LOGIN_SUCCESS = 230;
    public static final int UR_WEBSERVICE_AUTOMATIC_LOGIN_SUCCESS = 231;
    public static final int UR_WEBSERVICE_ERROR = 100;
    public static final int UR_WEBSERVICE_ERROR_GET_TOKEN = 101;
    public static final int UR_WEBSERVICE_ERROR_GET_PROFILE = 102;
    public static final int UR_WEBSERVICE_ERROR_GET_CUSTOMER = 103;
    public static final int UR_WEBSERVICE_ERROR_PATCH_CUSTOMER = 104;
    public static final int UR_WEBSERVICE_ERROR_GET_CARD_DETAILS = 105;
    public static final int UR_WEBSERVICE_ERROR_GET_CARD_BY_NUMBER = 106;
    public static final int UR_WEBSERVICE_ERROR_SEARCH_UNIQUE = 107;
    public static final int UR_WEBSERVICE_ERROR_POST_CUSTOMER = 108;
    public static final int UR_WEBSERVICE_ERROR_POST_PROFILE = 109;
    public static final int UR_WEBSERVICE_ERROR_CHECK_EMAIL = 110;
    public static final int UR_WEBSERVICE_ERROR_DELETE_GIGYA_ACCOUNT = 111;
    public static final int UR_WEBSERVICE_ERROR_PERMISSION_NO_EMAIL = 99999;
    public static final int UR_WEBSERVICE_ERROR_NO_ORIGIN = 999;

    // urbi labels
    public static final String UR_WEBSERVICE_EMAIL_SIGNIN_BEGIN = "SIS1";
    public static final String UR_WEBSERVICE_EMAIL_SIGNIN_BEGIN_MESSAGE = "Begin signin by email";
    public static final String UR_WEBSERVICE_EMAIL_SIGNUP_BEGIN = "SUS1";
    public static final String UR_WEBSERVICE_EMAIL_SIGNUP_BEGIN_MESSAGE = "Begin signup by email";
    public static final String UR_WEBSERVICE_EMAIL_SIGNUP_SUCCESS_MESSAGE = "Successful signup by email";
    public static final String UR_WEBSERVICE_EMAIL_LOGIN_SUCCESS_MESSAGE = "Successful login by email";

    public static final String UR_WEBSERVICE_FACEBOOK_SIGNIN_BEGIN = "SIS2";
    public static final String UR_WEBSERVICE_FACEBOOK_SIGNIN_BEGIN_MESSAGE = "Begin signin by Facebook";
    public static final String UR_WEBSERVICE_FACEBOOK_SIGNUP_BEGIN = "SUS2";
    public static final String UR_WEBSERVICE_FACEBOOK_SIGNUP_BEGIN_MESSAGE = "Begin signup by Facebook";
    public static final String UR_WEBSERVICE_FACEBOOK_SIGNUP_SUCCESS_MESSAGE = "Successful signup by Facebook";
    public static final String UR_WEBSERVICE_FACEBOOK_LOGIN_SUCCESS_MESSAGE = "Successful login by Facebook";

    public static final String UR_WEBSERVICE_GOOGLE_SIGNIN_BEGIN = "SIS3";
    public static final String UR_WEBSERVICE_GOOGLE_SIGNIN_BEGIN_MESSAGE = "Begin signin by Google";
    public static final String UR_WEBSERVICE_GOOGLE_SIGNUP_BEGIN = "SUS3";
    public static final String UR_WEBSERVICE_GOOGLE_SIGNUP_BEGIN_MESSAGE = "Begin signup by Google";
    /**
     * The Google success messages say "Google+", while the Google begin messages say "Google".
     */
    public static final String UR_WEBSERVICE_GOOGLE_SIGNUP_SUCCESS_MESSAGE = "Successful signup by Google+";
    public static final String UR_WEBSERVICE_GOOGLE_LOGIN_SUCCESS_MESSAGE = "Successful login by Google+";
    public static final String UR_WEBSERVICE_AUTOMATIC_LOGIN_SUCCESS_MESSAGE = "Successful login (automatic)";

    public static final String UR_WEBSERVICE_CARD_SIGNUP_BEGIN = "SUS4";
    public static final String UR_WEBSERVICE_CARD_SIGNUP_BEGIN_MESSAGE = "Begin signup by card recognition";
    public static final String UR_WEBSERVICE_CARD_SIGNUP_SUCCESS_MESSAGE = "Successful signup by card recognition";
    /**
     * Logout and delete use a plain word as their code, not a letter-and-digit code.
     */
    public static final String UR_WEBSERVICE_LOGOUT = "LOGOUT";
    public static final String UR_WEBSERVICE_LOGOUT_MESSAGE = "User logout";
    public static final String UR_WEBSERVICE_DELETE = "DELETE";
    public static final String UR_WEBSERVICE_DELETE_MESSAGE = "User deleted";

    /**
     * These messages go with the numeric errors 999 and 99999 above.
     */
    public static final String UR_WEBSERVICE_ERROR_NO_ORIGIN_MESSAGE = "No origin available";
    public static final String UR_WEBSERVICE_ERROR_PERMISSION_NO_EMAIL_MESSAGE = "Error, no permission to retrieve the email";

    public static final String UR_WEBSERVICE_RECONNECTION_APP_START = "ASI1";
    public static final String UR_WEBSERVICE_RECONNECTION_APP_START_MESSAGE = "Automatic signin at app start";
    /**
     * The 30-minute figure exists only in the message text. Expressed with the constants below, it
     * is 30 * MS_IN_MIN = 1,800,000 ms, but no constant here holds that interval.
     */
    public static final String UR_WEBSERVICE_RECONNECTION_RECURRENT = "ASI2";
    public static final String UR_WEBSERVICE_RECONNECTION_RECURRENT_MESSAGE = "Automatic signin every 30 minutes";

    // datas keys
    public static final String MAP_PLACE_KEY = "MAP_PLACE_KEY";
    public static final String MAP_PLACE_NAME = "MAP_PLACE_NAME";
    public static final String MAP_PLACE_PICTO = "MAP_PLACE_PICTO";
    /**
     * The stored key is "SERVICE_FID", not the constant's name, so readers must use the constant.
     */
    public static final String SERVICE_FID_KEY = "SERVICE_FID";

    public static final String SEARCH_TEXT = "SEARCH_TEXT";
    public static final String NEWS_TYPE_KEY = "NEWS_TYPE";
    public static final String OFFER_HIDE_LOCATION = "OFFER_HIDE_LOCATION";
    public static final String STORE_HIDE_LOCATION = "STORE_HIDE_LOCATION";

    public static final String CATEGORY_KEY = "CATEGORY_KEY";
    public static final String MOVIE_KEY = "MOVIE_KEY";
    public static final String MOVIE_ID_KEY = "MOVIE_ID";
    public static final String STORE_KEY = "STORE_KEY";
    public static final String STORE_ID_KEY = "STORE_ID";
    public static final String PRODUCT_KEY = "PRODUCT_KEY";
    public static final String PRODUCT_ID_KEY = "PRODUCT_ID_KEY";
    public static final String NEWS_ID_KEY = "NEWS_ID_KEY";
    public static final String OFFERS_ID_KEY = "OFFERS_ID_KEY";
    public static final String SCHEDULE_KEY = "SCHEDULE_KEY";
    /**
     * The value is "GIFTCARDS", which is unrelated to the constant's name.
     */
    public static final String LISTE_CARTE_KEY = "GIFTCARDS";
    public static final String CARD_KEY = "GIFTCARD";
    public static final String CINEMA_KEY = "CINEMA";
    public static final String EVENT_KEY = "EVENT_KEY";
    public static final String SERVICE_ID_KEY = "SERVICE_ID";
    public static final String PRICE_KEY = "PRICE_KEY";
    public static final String QUANTITY_KEY = "QUANTITY_KEY";
    /**
     * These three values are camelCase, while FROM_RESEARCH is upper case. Lookups compare exact
     * strings, so copying the style of the name gives the wrong key.
     */
    public static final String FROM_DISCOVER = "fromDiscover";
    public static final String FROM_MAP = "fromMap";
    public static final String FROM_MENU = "fromMenu";
    public static final String FROM_RESEARCH = "FROM_RESEARCH";
    public static final String PARKING_KEY = "PARKING";

    // preferences keys
    public static final String USER = "user";
    /**
     * USER_EMAIL and EMAIL are different keys, so a value stored under one is not found under the
     * other.
     */
    public static final String USER_EMAIL = "user_email";
    public static final String EMAIL = "email";
    public static final String COMPANIES = "companies";
    public static final String ESTABLISHMENTS = "establishments";
    public static final String PRODUCTS = "products";
    public static final String SERVICES = "services";
    public static final String STORES = "stores";
    public static final String NEWS = "news";
    public static final String MENU = "menu";
    public static final String MENU_PARENT_ID = "menuParentId";
    public static final String PARKING_LOTS = "parkingLots";
    public static final String SMARTART = "smartart";
    public static final String LANGUAGES = "languages";

    public static final String RESTAURANTS = "restaurants";
    public static final String MOVIES = "movies";
    public static final String IN_SITE = "insite";
    public static final String OUTSIDE = "outside";
    public static final String PARKING = "parking";
    public static final String MY_OFFERS = "myOffers";
    public static final String BURNT_OFFERS = "burntOffers";
    /**
     * The value carries a "v2" suffix that the constant's name lacks.
     */
    public static final String COUPONING = "couponingv2";
    public static final String ORIGIN = "ORIGIN";
    public static final String LOGIN_PROVIDER = "loginProvider";
    public static final String LOYALTY_EDIT = "loyaltyEdit";
    public static final String CARD_REGISTRATION = "cardRegistration";
    public static final String BACK_TO_FAVORITES = "backToFavorites";

    public static final String PREHOME_REGISTER = "prehomeRegister";
    public static final String PREHOME_LOGIN = "prehomeLogin";
    public static final String PREHOME_SCAN = "prehomeScan";
    public static final String PREHOME_REASON = "prehomeReason";
    public static final String USER_TEMP = "user_temp";

    /**
     * SEND_AID maps to "customer", so this value cannot be found from the name.
     */
    public static final String CONFIG = "config";
    public static final String SEND_AID = "customer";
    /**
     * These three values are full dotted names, not short keys like the ones above.
     */
    public static final String FID_SHARED_PREF = "com.pritalia.fidelite.SHARED_PREF";
    public static final String FID_SHARED_PREF_USER = "com.pritalia.fidelite.SHARED_PREF_USER";
    public static final String FID_SHARED_PREF_AUTHORIZATION = "com.pritalia.fidelite.SHARED_PREF_AUTHORIZATION";


    public static final String CENTER_INFO = "";
    public static final String FLOORS_WITH_PARKING = "floorsWithParking";
    /**
     * The value "userPreferences" is the same string as USER_PREFERENCES further down, so code
     * using either constant reaches the same name.
     */
    public static final String RELAUNCH_PREFERENCES = "userPreferences";

    public final static String TITLE = "Title";
	public final static String URL = "URL";
	/**
	 * "State" is capitalised, unlike VIDEO_STATE's "state". The two are different keys, because
	 * equals compares case.
	 */
	public final static String STATE = "State";//TRUE FALSE etc..
	public final static String TYPE = "TYPE";
	
	//JSON key for news / smartart json
	public final static String UNKNOWN = "unknown";
	public final static String PLACE_UNKNOWN = "unknown";

    /**
     * These are the default scheme and the four type values, detail, link, menu and tel, used for
     * in-app links.
     */
    public final static String URL_INAPP_SCHEME_DEFAULT = "pritalia";
    public final static String URL_INAPP_TYPE_DETAIL = "detail";
    public final static String URL_INAPP_TYPE_LINK = "link";
    public final static String URL_INAPP_TYPE_MENU = "menu";
    public final static String URL_INAPP_TYPE_TEL = "tel";

    /**
     * These parameter names are matched exactly. "placeId" and "eventId" are camelCase.
     */
    public final static String URL_INAPP_PARAM_TARGET = "target";
    public final static String URL_INAPP_PARAM_ITEM = "item";
    public final static String URL_INAPP_PARAM_EVENT_ID = "eventId";
    public final static String URL_INAPP_PARAM_PLACE_ID = "placeId";

    public final static String URL_INAPP_ESPACE_SERVICES = "espaceservices";
    /**
     * "serviceId" uses a capital I, while URL_INAPP_SERVICES_ID below is "serviceid". With exact
     * string comparison the two never match each other.
     */
    public final static String URL_INAPP_ESPACE_SERVICES_ID = "serviceId";

    /**
     * Values the detail type can target. The values are English words and do not follow the
     * constant names.
     */
    public final static String URL_INAPP_DETAIL_RESTAURANT = "restaurant";
    public final static String URL_INAPP_DETAIL_FILM = "movie";
    public final static String URL_INAPP_DETAIL_BOUTIQUE = "store";
    public final static String URL_INAPP_DETAIL_SERVICE = "service";
    public final static String URL_INAPP_DETAIL_OFFER = "offer";
    public final static String URL_INAPP_DETAIL_ACTU = "timeline";
    public final static String URL_INAPP_DETAIL_PLAN = "map";
    public final static String URL_INAPP_DETAIL_SMARTART = "smartArt";
    public final static String URL_INAPP_DETAIL_INFOS_PRATIQUES = "practicalInformation"; //root menu
    public final static String URL_INAPP_SOUS_MENU_INFOS_PRATIQUES_INFO_TRAFIC = "infoTraffic";//sous menu
    /**
     * "parking" here has the same value as the PARKING preference key, even though the two are
     * used in different places.
     */
    public final static String URL_INAPP_SOUS_MENU_INFOS_PRATIQUES_PARKING = "parking";//sous menu

    public final static String URL_INAPP_PARAM_STORE_ID = "storeId";

    public final static String URL_INAPP_PARAM_PRODUCT_ID = "productId";
    public final static String URL_INAPP_PARAM_OFFER_ID = "offerId";
    public final static String URL_INAPP_PARAM_FILM_ID = "movieId";
    public final static String URL_INAPP_PARAM_SMARTART_ID = "smartartId";
    /**
     * These are filter values for offers: "offers", "promos", "fid" and "all".
     */
    public final static String URL_INAPP_PARAM_OFFERS = "offers";
    public final static String URL_INAPP_PARAM_PROMOS = "promos";
    public final static String URL_INAPP_PARAM_FID_OFFERS = "fid";
    public final static String URL_INAPP_PARAM_ALL_OFFERS = "all";

    public final static String URL_INAPP_SERVICES = "services";
    public final static String URL_INAPP_SERVICES_ID = "serviceid";

    public final static String URL_INAPP_CONNECTION = "connection";
    public final static String URL_INAPP_REGISTER = "creation";

    public final static String URL_INAPP_INSTAPLY = "instaply";

    // Map keys
    public static final String IS_MAP_UPDATED = "isMapUpdated";

    // Couponing keys
    public static final String BYPASS_CACHE = "BYPASS_CACHE";

    //VIDEO PLAYER KEY
    public static final String VIDEO_URL = "videoURL";
    /**
     * This is lower case "state", distinct from the "State" key in STATE.
     */
    public static final String VIDEO_STATE = "state";
    public static final String VIDEO_PROGRESS = "progress";

    /**
     * The age is in years and stored as a plain int, 16.
     */
    public final static int MINIMAL_AGE_TO_REGISTER = 16;

    /**
     * Counts of 5 offers, 10 movies and 6 news items.
     */
    public final static int LIMIT_OFFERS = 5;
    public final static int LIMIT_MOVIES = 10;
    public final static int LIMIT_NEWS = 6;

    /**
     * Names of separate preference groups. USER_PREFERENCES repeats the value of
     * RELAUNCH_PREFERENCES.
     */
    public final static String APP_PREFERENCES = "appPreferences";
    public final static String OFFERS_PREFERENCES = "offersPreferences";
    public final static String SMARTART_PREFERENCES = "smartartPreferences";
    public final static String SMARTMAP_PREFERENCES = "smartmapPreferences";
    public final static String POSITION_PREFERENCES = "positionPreferences";
    public final static String SMARTPARK_PREFERENCES = "smartparkPreferences";
    public final static String USER_PREFERENCES = "userPreferences";
    public final static String COUPONING_PREFERENCES = "couponingPreferences";

    public static final String SMARTPARK_SUGGESTED_POSITION = "smartparkSuggestedPosition";
    public static final String SMARTPARK_SAVED_POSITION = "smartparkSavedPosition";
    /**
     * This is the name of a socket event, not a preference key.
     */
    public static final String SOCKET_EVENT_NAME = "contact-positions";
    public static final String SMARTPARK_EMULATION = "smartParkEmulation";
    public static final String LOCATION_EMULATION = "locationEmulation";

    public static final String LAST_ENTERPARK_PUSH_TIME = "lastEnterParkPushTime";
    public static final String LAST_ENTERMALL_TIME = "lastEnterMallTime";
    public static final String PARKED_TIME = "parkedTime";
    /**
     * The stored value is "parkingSpot1", which does not follow the constant's name.
     */
    public static final String PARKING_PLACE_FLOOR = "parkingSpot1";
    public static final String PARKING_PLACE_NAME = "parkingName";
    public static final String FROM_INSTAPLY = "fromInstaply";
    public static final String FROM_SCAN = "fromScan";
    public static final String FROM_OFFER = "fromOffer";
    public static final String FROM_LOYALTY = "fromLoyalty";

    public static final String SMARTART_PUSH_TIMESTAMP = "smartArtPushTimestamp";
    public static final String SMARTART_ID = "smartArtId";
    public static final String SMARTART_ALL_PUSH = "smartArtAllPush";
    /**
     * The short value "_od" is kept exactly as given.
     */
    public static final String SALESFORCE_OPEN_DIRECT_NOTIFICATION = "_od";
    /**
     * This is an Android color resource id taken from R, not a color value. It is not final, so
     * any code can assign a different id at runtime.
     */
    public static int REFRESH_LAYOUT_COLORS = R.color.PRITALIA_GREEN;
    public static final String PUSH_PLATFORM = "android";

    //SSL certificate name
    public final static String PRITALIA_SSL_CERTIFICATE = "CN=api.shopping-centre.example";

    /**
     * The car value, 40, is twice the foot value, 20.
     */
    public static final int SMARTPARK_CONFIDENCE_CAR = 40;
    public static final int SMARTPARK_CONFIDENCE_FOOT = 20;

    /**
     * Key for barcode orientation in app
     */
    public static final String BARCODE_ORIENTATION = "barcodeOrientation";
    public static final String SMARTPARK_GO_TO_CAR = "SmartParkGoToCar";
    public static final String SMARTPARK_NOTIFICATION = "openFromNotification";
    public static final String CODEBAR = "codeBar";

    // papertrail logging
    public static final String PAPERTRAIL_PREFIX_INSTAPLY = "Instaply";
    public static final String PAPERTRAIL_PREFIX_ANALYTICS = "Analytics";
    public static final String PAPERTRAIL_PREFIX_SMARTPARK = "SmartPark";
    public static final String PAPERTRAIL_PREFIX_SMARTMAP = "SmartMap";
    /**
     * These are compile-time constants of type long, so products built from them stay long. For
     * example, MS_IN_MIN = 1000 * 60 = 60,000 and MS_IN_HOUR = 60,000 * 60 = 3,600,000.
     */
    public static final long MS_IN_SEC = 1000;
    public static final long MS_IN_MIN = MS_IN_SEC * 60;
    public static final long MS_IN_HOUR = MS_IN_MIN * 60;

    /**
     * toString returns the text, not the constant's name. So PROD prints "release", which equals
     * BuildConfig.BUILD_TYPE in a release build, while name() still gives "PROD". Enum.valueOf
     * works only with the names, so valueOf("release") throws IllegalArgumentException.
     */
    public enum BuildType {
        PROD("release"),
        RECETTE("recette"),
        PO("po"),
        DEV("debug");

        /**
         * Set once in the constructor and never changed, so each constant always prints the same
         * text.
         */
        private final String text;

        BuildType(final String text) {
            this.text = text;
        }

        @Override
        public String toString() {
            return text;
        }
    }

    /**
     * The trailing space matters: prefix plus a token "abc" gives "Bearer abc", the form of the
     * HTTP Authorization bearer scheme.
     */
    public static final String TOKEN_PREFIXE = "Bearer ";

    /**
     * The value is the same as the constant's name, unlike several keys above.
     */
    public static final String MAP_CATEGORIES_SELECTED = "MAP_CATEGORIES_SELECTED";

    //PAGER SETTINGS
    public final static String SETTINGS_APP_INFORMATIONS = "appInfo";
}
