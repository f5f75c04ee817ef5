/*
 * String constants in three groups: slash-separated screen paths, human-readable event labels, and
 * lowercase type labels. Nothing here computes anything; each value is a fixed literal. Readers
 * compare or concatenate these strings, so the exact spelling, case, separators and trailing
 * slashes are what matter. Some paths end with a slash, which makes them prefixes: a further
 * segment appended to them completes the path. Other paths are complete as they stand. A few
 * values repeat or overlap across constants, so two names can hold the same string.
 */
package com.pritalia.analytics;

/**
 * Holds only public static final fields and has no instance state, so nothing needs to be
 * constructed or initialised before the values are read.
 */
public class GAConst {


    // SCREEN NAME
    public static final String NAME_ACCOUNT = "my_account/card";
    /**
     * Extends NAME_ACCOUNT by one segment, so a string test like startsWith(NAME_ACCOUNT) also
     * matches this value and every other "my_account/card/..." value.
     */
    public static final String NAME_ACCOUNT_BARCODE = "my_account/card/barcode";
    public static final String NAME_ARTWALK = "digital_walk/all";
    /**
     * Ends with a slash, unlike NAME_ARTWALK, so it serves as a prefix. For example,
     * "digital_walk/detail/" + "42" gives "digital_walk/detail/42".
     */
    public static final String NAME_ARTWALK_DETAILS = "digital_walk/detail/";
    public static final String NAME_CINEMA = "cinema/all";
    /**
     * This detail prefix is just "cinema/", not "cinema/all/". It shares its first segment with
     * NAME_CINEMA but not the second.
     */
    public static final String NAME_CINEMA_DETAIL = "cinema/";
    public static final String NAME_CLICK_N_SERVICES = "click_and_services";
    public static final String NAME_CLICK_N_SERVICES_DETAILS = "click_and_services/";
    public static final String NAME_GIFTCARD = "gift_card";
    public static final String NAME_HOMEPAGE = "homepage";
    /**
     * Both indoor-event paths end with a slash, so each is only a prefix and needs a further
     * segment to form a full path.
     */
    public static final String NAME_INDOOR_EVENT_HAPPENING = "indoor_event/happening/";
    public static final String NAME_INDOOR_EVENT_TO_COME = "indoor_event/to_come/";
    public static final String NAME_INFO_APP = "practical_infos/info_app";
    public static final String NAME_INFO_CENTER = "practical_infos/center_address";
    public static final String NAME_INFO_PARKINGS = "practical_infos/parkings";
    public static final String NAME_INFO_PRACTICAL = "practical_infos";
    public static final String NAME_INFO_TRANSPORT = "practical_infos/transports";
    public static final String NAME_INSTAPLY_CHAT = "question/chat";
    public static final String NAME_INSTAPLY_PREHOME = "question/prehome";
    public static final String NAME_LOYALTY = "loyalty_presentation";
    public static final String NAME_OFFERS = "offers/all";
    public static final String NAME_OFFERS_DETAILS = "offers/details/";
    /**
     * These bare segments carry no "offers/" part and no slash, so none of them is a full path on
     * its own. NAME_OFFERS_DETAILS_TIMER is NAME_OFFERS_DETAILS_OFFERBARCODE plus "/timeralert".
     */
    public static final String NAME_OFFERS_DETAILS_CARDBARCODE = "cardbarcode";
    public static final String NAME_OFFERS_DETAILS_OFFERBARCODE = "offerbarcode";
    public static final String NAME_OFFERS_DETAILS_TIMER = "offerbarcode/timeralert";
    public static final String NAME_OFFERS_FAVORITES = "offers/favorites";
    public static final String NAME_OFFERS_FILTERED = "offers/filtered/";
    public static final String NAME_OFFERS_FILTERS = "offers/filters";
    public static final String NAME_PERMISSIONS_OPEN = "permissions_opening_notification";
    /**
     * Holds the same string as NAME_PERMISSIONS_OPEN, so the two constants cannot be told apart by
     * value.
     */
    public static final String NAME_PERMISSION_NOTIFICATION = "permissions_opening_notification";
    public static final String NAME_RESTAURANTS = "restaurants/all";
    public static final String NAME_RESTAURANTS_CATEGORIES = "restaurants/categories";
    public static final String NAME_RESTAURANTS_CATEGORIES_DETAIL = "restaurants/categories/";
    /**
     * The detail prefix uses the singular "restaurant/", while the list paths use "restaurants/".
     * A prefix test on one form will not match the other; NAME_STORE_DETAIL has the same split
     * with "store/" against "stores/".
     */
    public static final String NAME_RESTAURANTS_DETAIL = "restaurant/details/";
    public static final String NAME_SEARCH_HOME = "search/home";
    /**
     * Uses a hyphen where most paths use underscores, as does NAME_STORE_PRODUCTS_CATALOG. Exact
     * string matches must keep the hyphen.
     */
    public static final String NAME_SEARCH_NORESULTS = "search/no-result";
    public static final String NAME_SEARCH_RESULTS = "search/results";
    public static final String NAME_SERVICE_NAME = "services/";
    public static final String NAME_SETTINGS = "my_account/settings";
    public static final String NAME_SETTINGS_CONTACT = "my_account/settings/contact";
    public static final String NAME_SETTINGS_LOCATION = "my_account/settings/location";
    public static final String NAME_SIGNIN = "my_account/connection";
    /**
     * NAME_SIGNUP ends with a slash and NAME_SIGNUP_FORM starts with one, so joining them directly
     * gives "my_account/sign_up//form/". A segment with no slash fits between them instead.
     */
    public static final String NAME_SIGNUP = "my_account/sign_up/";
    public static final String NAME_SIGNUP_BARCODE = "my_account/sign_up/card/scan";
    public static final String NAME_SIGNUP_BARCODE_IDENTITY = "my_account/sign_up/card/identity";
    public static final String NAME_SIGNUP_FORM = "/form/";
    public static final String NAME_SIGNUP_HOME = "my_account/sign_up/home";
    public static final String NAME_SIGNUP_OFFERS = "my_account/sign_up/offers";
    /**
     * NAME_SMARTMAP is "map" with no slash, while the map variants below start with "map/", so
     * they all start with NAME_SMARTMAP.
     */
    public static final String NAME_SMARTMAP = "map";
    public static final String NAME_SMARTMAP_DETAILS = "map/";
    public static final String NAME_SMARTMAP_FILTERED = "map/filtered/";
    public static final String NAME_SMARTMAP_FILTERS = "map/filters";
    public static final String NAME_SMARTMAP_GO = "map/go/";
    /**
     * Has no trailing slash, unlike NAME_SMARTMAP_GO, so it is a complete path rather than a
     * prefix.
     */
    public static final String NAME_SMARTMAP_GO_ARTWALK = "map/go_artwalk";
    public static final String NAME_SMARTMAP_PRESCRIPTOR = "map/indoor_event/";
    public static final String NAME_SMARTPARK_CAR_POSITION = "smart_park/car_position";
    public static final String NAME_SMARTPARK_CONFIRM_POSITION = "smart_park/confirm_position";
    public static final String NAME_SMARTPARK_INFORMATION = "smart_park/information";
    public static final String NAME_SMARTPARK_MAP = "smart_park/map";
    /**
     * Sits outside the "smart_park/" paths as a single top-level segment, so a "smart_park/"
     * prefix test does not catch it.
     */
    public static final String NAME_SMARTPARK_PERMISSION_NOTIFICATION = "permissions_smartpark_notification_relance";
    public static final String NAME_SMARTPARK_RETURN_TO_CAR = "smart_park/return_to_car";
    public static final String NAME_SMARTPARK_WELCOME = "smart_park/welcome";
    public static final String NAME_SPLASHSCREEN = "splashscreen";
    public static final String NAME_STORES = "stores/all";
    public static final String NAME_STORES_CATEGORIES = "stores/categories";
    public static final String NAME_STORES_CATEGORIES_DETAIL = "stores/categories/";
    public static final String NAME_STORE_DETAIL = "store/details/";
    public static final String NAME_STORE_PRODUCT = "product";
    public static final String NAME_STORE_PRODUCTS_CATALOG = "products-catalog";
    public static final String NAME_TIMELINE = "timeline/all";
    public static final String NAME_TIMELINE_DETAIL = "timeline/details/";
    /**
     * Equals NAME_TIMELINE followed by "/empty".
     */
    public static final String NAME_TIMELINE_EMPTY = "timeline/all/empty";
    public static final String NAME_TIMELINE_FILTERED = "timeline/filtered/";
    public static final String NAME_TIMELINE_FILTERS = "timeline/filters";
    public static final String NAME_WEBVIEW = "webview";


    // TAGS
    public static final String TAG_CARD = "card";
    public static final String TAG_EVENT_ACTION_CANCEL = "Cancel";
    public static final String TAG_EVENT_ACTION_CONFIRM_POSITION = "Confirm position";
    public static final String TAG_EVENT_ACTION_DEEPLINK = "Deeplink";
    public static final String TAG_EVENT_ACTION_ERROR = "Navigation Error";
    public static final String TAG_EVENT_ACTION_FIELD_COMPLETION_ERROR = "Fields completion error";
    public static final String TAG_EVENT_ACTION_GEOLOCATE = "Geolocate";
    public static final String TAG_EVENT_ACTION_GO = "Go";
    public static final String TAG_EVENT_ACTION_NO_RESULT = "No result";
    public static final String TAG_EVENT_ACTION_OFFERS = "Offers";
    public static final String TAG_EVENT_ACTION_PARTICIPATE = "Participate";
    public static final String TAG_EVENT_ACTION_PUSH = "Push";
    public static final String TAG_EVENT_ACTION_REMOVE = "Remove";
    public static final String TAG_EVENT_ACTION_RESET = "Reset";
    public static final String TAG_EVENT_ACTION_SIGN_IN = "Sign in";
    public static final String TAG_EVENT_ACTION_SIGN_UP = "Sign up";
    public static final String TAG_EVENT_ACTION_SLIDE = "Slide";
    /**
     * TAG_EVENT_BLANK and TAG_EVENT_INVALID are lowercase, unlike the capitalised action and
     * category labels around them.
     */
    public static final String TAG_EVENT_BLANK = "blank";
    public static final String TAG_EVENT_CATEGORY_BOOKMARK = "Bookmark";
    public static final String TAG_EVENT_CATEGORY_CALL = "Call intention";
    /**
     * Capitalises "Confirmation" while TAG_EVENT_CATEGORY_CALL keeps "intention" in lowercase, so
     * the two need different exact matches.
     */
    public static final String TAG_EVENT_CATEGORY_CALL_CONFIRMED = "Call Confirmation";
    public static final String TAG_EVENT_CATEGORY_ERROR = "Error";
    public static final String TAG_EVENT_CATEGORY_HOMEPAGE = "Homepage";
    public static final String TAG_EVENT_CATEGORY_INDOOR_EVENTS = "Indoor events";
    public static final String TAG_EVENT_CATEGORY_MAP = "Map";
    public static final String TAG_EVENT_CATEGORY_PRODUCT = "Product Catalogue";
    public static final String TAG_EVENT_CATEGORY_SEARCH = "Search";
    public static final String TAG_EVENT_CATEGORY_SMARTPARK = "Smart Park";
    public static final String TAG_EVENT_INVALID = "invalid";


    // TYPE
    public static final String TYPE_ACCOUNT = "account";
    public static final String TYPE_ARTWALK = "art walk";
    public static final String TYPE_CINEMA = "cinema";
    public static final String TYPE_CLICK_N_SERVICES = "click n services";
    public static final String TYPE_CONNECTION = "connection";
    public static final String TYPE_GENERAL = "general";
    /**
     * Differs from TYPE_GENERAL only by the extra word, so the two are distinct values.
     */
    public static final String TYPE_GENERAL_INFORMATION = "general information";
    public static final String TYPE_GIFT_CARD = "gift card";
    public static final String TYPE_HOMEPAGE = "homepage";
    public static final String TYPE_INDOOR_EVENTS = "indoor events";
    public static final String TYPE_INSTAPLY = "instaply";
    public static final String TYPE_LOYALTY_PRESENTATION = "loyalty presentation";
    public static final String TYPE_OFFERS = "offers";
    public static final String TYPE_PERMISSIONS = "permissions";
    public static final String TYPE_RESTAURANTS = "restaurants";
    public static final String TYPE_SEARCH = "search";
    public static final String TYPE_SERVICES = "services";
    public static final String TYPE_SIGNUP = "sign up";
    public static final String TYPE_SMARTMAP = "smart map";
    public static final String TYPE_SMARTPARK = "smart park";
    public static final String TYPE_SPLASHSCREEN = "splashscreen";
    public static final String TYPE_STORES = "stores";
    public static final String TYPE_TIMELINE = "timeline";

}
