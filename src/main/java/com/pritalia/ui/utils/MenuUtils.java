/*
 * Maps menu identifier strings to MenuItem objects and defines the string ids used for menu
 * entries and detail-screen types. There are two static maps: a built-in fallback that is built
 * lazily from string resources, and a supplied map that setMapMenuItem fills from a list, keyed by
 * each item's url. getMapMenuItem returns the supplied map when it has entries and the fallback
 * otherwise. Both maps are static, so every caller in the process shares them.
 */
package com.pritalia.ui.utils;

import android.content.Context;

import com.pritalia.R;
import com.pritalia.datas.bean.Homepage;
import com.pritalia.datas.bean.Homepage.MenuItem;
import com.pritalia.helper.Utils;

import java.util.HashMap;
import java.util.List;

public class MenuUtils {

    //ID MENU
    public static final String ID_MENU_ACTUS = "timeline";

    public static final String ID_MENU_CINEMA = "movies";

    public static final String ID_MENU_BOUTIQUES = "stores";

    public static final String ID_MENU_OFFERS = "offers";

    public static final String ID_MENU_RESTAURANTS = "restaurants";

    public static final String ID_MENU_ESTABLISHMENTS = "establishments";

    public static final String ID_MENU_DISCOVER = "discover";

    public static final String ID_MENU_SERVICES = "services";

    public static final String ID_MENU_CLICK_AND_SERVICES = "servicesArea";

    public static final String ID_MENU_INFOS = "practicalInformation";

    public static final String ID_MENU_PLAN = "map";

    public static final String ID_MENU_YOUR_MALL = "haschildren";

    public static final String ID_MENU_GOLDEN_TICKET = "goldenTicket";

    public static final String ID_MENU_MEETME = "meetMe";

    public static final String ID_MENU_CALCUL_SOLDE = "saleCalculator";

    public static final String ID_MENU_COUPONING = "couponing";

    public static final String ID_MENU_CARTE_CADEAUX = "giftCard";

    public static final String ID_MENU_CARTE_FIDELITE = "loyaltyCard";

    public static final String ID_MENU_HOMEPAGE = "homepage";

    public static final String ID_MENU_PROFILE = "account";

    public static final String ID_MENU_INSTAPLY = "instaply";

    public static final String ID_MENU_CLICK_AND_EAT = "clickAndEat";

    public static final String ID_MENU_SMARTART = "smartArt";

    public static final String ID_MENU_SMARTPARK = "smartPark";

    public static final String ID_MENU_WEBVIEW = "webview";

    public static final String ID_MENU_PRIVACY_POLICY = "privacyPolicy";

    public static final String ID_MENU_TERMS_OF_USE = "termsOfUse";

    //FICHE DETAIL TYPE
    public static final String FICHE_DETAIL_BOUTIQUE = "boutique";

    public static final String FICHE_DETAIL_RESTAURANT = "restaurant";

    public static final String FICHE_DETAIL_ACTUALITE = "evenement";

    public static final String FICHE_DETAIL_SERVICE = "service";

    /**
     * Fallback map, null until the first getStaticMapMenuItem call; after that the same instance
     * is returned for the life of the process.
     */
    private static HashMap<String,MenuItem> staticMapMenuItem;

    /**
     * Supplied map, null until setMapMenuItem runs. It is empty when that call got no items, and
     * both the null and the empty case make getMapMenuItem use the fallback.
     */
    private static HashMap<String,MenuItem> mapMenuItem;

    /**
     * Only the context passed on the first call reaches the MenuItem constructors, because later
     * calls skip construction and return the cached map.
     */
    public static HashMap<String,MenuItem> getStaticMapMenuItem(Context context) {
        if(staticMapMenuItem==null){
            // Each of the 22 entries is keyed by the same id it passes to MenuItem. Ids such as
            // homepage, account, webview, privacyPolicy and termsOfUse have no entry here, so
            // looking them up in this map returns null.
            staticMapMenuItem = new HashMap<String, Homepage.MenuItem>();
            staticMapMenuItem.put(MenuUtils.ID_MENU_INSTAPLY,  new MenuItem(context,MenuUtils.ID_MENU_INSTAPLY,R.string.menu_instaply));
            staticMapMenuItem.put(MenuUtils.ID_MENU_ACTUS,  new MenuItem(context,MenuUtils.ID_MENU_ACTUS,R.string.menu_timeline));
            staticMapMenuItem.put(MenuUtils.ID_MENU_BOUTIQUES,  new MenuItem(context,MenuUtils.ID_MENU_BOUTIQUES,R.string.menu_stores));
            staticMapMenuItem.put(MenuUtils.ID_MENU_ESTABLISHMENTS,  new MenuItem(context,MenuUtils.ID_MENU_ESTABLISHMENTS,R.string.menu_establishments));
            staticMapMenuItem.put(MenuUtils.ID_MENU_CINEMA,  new MenuItem(context,MenuUtils.ID_MENU_CINEMA,R.string.menu_movies));
            staticMapMenuItem.put(MenuUtils.ID_MENU_RESTAURANTS, new MenuItem(context,MenuUtils.ID_MENU_RESTAURANTS,R.string.menu_restaurants));
            staticMapMenuItem.put(MenuUtils.ID_MENU_SERVICES,  new MenuItem(context,MenuUtils.ID_MENU_SERVICES,R.string.menu_services));
            staticMapMenuItem.put(MenuUtils.ID_MENU_CLICK_AND_SERVICES,  new MenuItem(context,MenuUtils.ID_MENU_CLICK_AND_SERVICES,R.string.menu_services_space));
            staticMapMenuItem.put(MenuUtils.ID_MENU_INFOS,  new MenuItem(context,MenuUtils.ID_MENU_INFOS,R.string.menu_practicalInformation));
            staticMapMenuItem.put(MenuUtils.ID_MENU_PLAN,  new MenuItem(context,MenuUtils.ID_MENU_PLAN,R.string.menu_map));
            staticMapMenuItem.put(MenuUtils.ID_MENU_MEETME,  new MenuItem(context,MenuUtils.ID_MENU_MEETME,R.string.menu_meetmyfriends));
            staticMapMenuItem.put(MenuUtils.ID_MENU_CARTE_CADEAUX,  new MenuItem(context,MenuUtils.ID_MENU_CARTE_CADEAUX,R.string.menu_giftCard));
            staticMapMenuItem.put(MenuUtils.ID_MENU_CALCUL_SOLDE,  new MenuItem(context,MenuUtils.ID_MENU_CALCUL_SOLDE,R.string.menu_saleCalculator));
            staticMapMenuItem.put(MenuUtils.ID_MENU_COUPONING,  new MenuItem(context,MenuUtils.ID_MENU_COUPONING,R.string.menu_couponing));
            staticMapMenuItem.put(MenuUtils.ID_MENU_CARTE_FIDELITE,  new MenuItem(context,MenuUtils.ID_MENU_CARTE_FIDELITE,R.string.menu_loyaltyCard));
            staticMapMenuItem.put(MenuUtils.ID_MENU_OFFERS,  new MenuItem(context,MenuUtils.ID_MENU_OFFERS,R.string.loyalty_tab_offers));
            staticMapMenuItem.put(MenuUtils.ID_MENU_GOLDEN_TICKET,  new MenuItem(context,MenuUtils.ID_MENU_GOLDEN_TICKET,R.string.menu_goldenTicket));
            staticMapMenuItem.put(MenuUtils.ID_MENU_SMARTPARK,  new MenuItem(context,MenuUtils.ID_MENU_SMARTPARK,R.string.menu_smartpark));
            staticMapMenuItem.put(MenuUtils.ID_MENU_SMARTART,  new MenuItem(context,MenuUtils.ID_MENU_SMARTART,R.string.menu_smartArt));
            staticMapMenuItem.put(MenuUtils.ID_MENU_CLICK_AND_EAT,  new MenuItem(context,MenuUtils.ID_MENU_CLICK_AND_EAT,R.string.menu_click_and_eat));
            staticMapMenuItem.put(MenuUtils.ID_MENU_YOUR_MALL,  new MenuItem(context,MenuUtils.ID_MENU_YOUR_MALL,R.string.menu_smartpark));
            staticMapMenuItem.put(MenuUtils.ID_MENU_DISCOVER,  new MenuItem(context,MenuUtils.ID_MENU_DISCOVER,R.string.discover_menu_button_discover));

        }
        return staticMapMenuItem;
    }

    /**
     * The previous map is always discarded, even for a null or empty list. In that case an empty
     * map is stored, and getMapMenuItem then falls back to the static map.
     */
    public static void setMapMenuItem(List<MenuItem> listMenu){
        mapMenuItem = new HashMap<String,MenuItem>();
        if(Utils.isNotEmptyList(listMenu)){
            for(MenuItem item : listMenu){
                // Items are keyed by url rather than by any other id. When two items share a url,
                // for example "stores", the later one in the list replaces the earlier one.
                mapMenuItem.put(item.getUrl(), item);
            }
        }
    }

    /**
     * For example, after setMapMenuItem(null) the map has size 0, so the fallback is returned.
     * Callers receive the shared map itself, so any change they make to it is seen by every other
     * caller.
     */
    public static HashMap<String,MenuItem> getMapMenuItem(Context context){
        if(mapMenuItem==null || mapMenuItem.size()==0){
            return getStaticMapMenuItem(context);
        }
        else {
            return mapMenuItem;
        }
    }

}
