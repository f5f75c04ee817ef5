/*
 * Builds URLs for several back ends from string resources and the current Config: the gift card
 * shop, a golden-ticket web view, a web socket, media images, a transaction-connect page and
 * external offers. getInstance keeps one instance and rebuilds it whenever Centre returns a
 * different Config object, so the config-derived methods follow the active center. deviceId is
 * static and set from outside. screenFormat is recomputed on each rebuild.
 */
package com.pritalia.webservice;

import android.content.Context;
import android.net.Uri;

import com.pritalia.R;
import com.pritalia.datas.Centre;
import com.pritalia.datas.Config;
import com.pritalia.datas.bean.User;
import com.pritalia.ui.utils.ScreenUtils;

import java.net.URLEncoder;
import java.util.Locale;

public class WebserviceUrlBuilder {

    private static WebserviceUrlBuilder instance = null;
    /**
     * Holds the Config object captured by the last constructor call. getInstance compares it by
     * reference to detect a config change.
     */
    protected static Config mconfig = null;

    private static String screenFormat = null;

    private static String deviceId = null;

    private String wsCMSWsUrl;
    private String wsCMSBaseUrl;

    private String wsCardiWsUrl;
    private String wsCardiVisuelUrl;
    private String wsCardiVisuelStylingUrl;
    private String wsFidBaseUrl;
    private String wsFidWebSocketUrl;

    private String carteCadeauBaseUrl;
    private String carteCadeauSOAPEndPoint;
    private String carteCadeauSOAPBaseAction;

    private String sitecoreBaseUrl;
    private String sitecoreImageBaseUrl;

    private Context context;

    /**
     * Protected, so instances come from getInstance or a subclass. The Context passed here is kept
     * until the next rebuild.
     */
    protected WebserviceUrlBuilder(Context context) {
        this.context = context;
        mconfig = Centre.getInstance().getConfig();
        screenFormat = ScreenUtils.getScreenDensity(context);

        // CardI
        String host = context.getResources().getString(R.string.conf_cardi_host);
        // Host and path resources are joined with no separator added, so the resources must carry
        // their own slashes.
        wsCardiWsUrl = host + context.getResources().getString(R.string.conf_cardi_path_ws);
        wsCardiVisuelUrl = host + context.getResources().getString(R.string.conf_cardi_path_visuels_default);
        wsCardiVisuelStylingUrl = host + context.getResources().getString(R.string.conf_cardi_path_visuels_styling);

        wsCMSBaseUrl = context.getResources().getString(R.string.conf_pritalia_cms_host);
        wsCMSWsUrl = wsCMSBaseUrl + context.getResources().getString(R.string.conf_pritalia_cms_path_ws);

        wsFidBaseUrl = context.getResources().getString(R.string.conf_pritalia_orchestrator_host);
        wsFidWebSocketUrl = context.getResources().getString(R.string.conf_pritalia_websocket_host);

        carteCadeauBaseUrl = context.getResources().getString(R.string.conf_giftcard_host);
        carteCadeauSOAPEndPoint = context.getResources().getString(R.string.conf_giftcard_soap_endpoint);
        carteCadeauSOAPBaseAction = context.getResources().getString(R.string.conf_giftcard_soap_base_action);

        sitecoreBaseUrl = context.getResources().getString(R.string.conf_proxy_sitecore_base);
        // Media paths are resolved under this "/image" prefix in getMediaUrl.
        sitecoreImageBaseUrl = sitecoreBaseUrl + "/image";
    }

    public static WebserviceUrlBuilder getInstance(Context context) {

        // The reference comparison means any new Config object forces a rebuild, even one with
        // equal contents. Otherwise the context argument is ignored.
        if (instance == null || mconfig != Centre.getInstance().getConfig()) {
            instance = new WebserviceUrlBuilder(context);
        }

        return instance;
    }

    // ////////////////////////////////
    // Carte cadeau
    // ////////////////////////////////
    public String getCarteCadeauBaseUrl() {
        return carteCadeauBaseUrl;
    }

    public String getCarteCadeauSOAPEndPoint() {
        return carteCadeauSOAPEndPoint;
    }

    public String getCarteCadeauSOAPBaseAction() {
        return carteCadeauSOAPBaseAction;
    }

    public String getCarteCadeauWebviewUrl(String quantite, String montant, String libelleProduit) {
        // Only the product label is encoded, so "Carte cadeau" becomes "Carte+cadeau". The
        // quantity and amount go in as given, and codeUrssaf is sent with an empty value.
        String urlCarteCadeau = carteCadeauBaseUrl + "/panier/ajaxAddProduit.do?codeProduit=carteCadeau&qte=" + quantite + "&montant=" + montant + "&codeUrssaf=";
        urlCarteCadeau += "&libelleProduit=" + URLEncoder.encode(libelleProduit);

        return urlCarteCadeau;
    }

    public String getGoldenTicketWebViewURL(Context context, String ean13) {
        String gameId = mconfig.getGoldenTicketGameId();
        String locale = Locale.getDefault().getLanguage();
        String deviceId = getDeviceId();
        // The resource is a format string filled in order with game id, language code, device id
        // and EAN-13. If setDeviceId was never called, the text "null" is inserted.
        return context.getString(R.string.conf_goldenticket_webview, gameId, locale, deviceId, ean13);
    }

    public String getWebSocketUrl(String customerId) {
        // The customer id is appended without encoding.
        return wsFidWebSocketUrl + "?customerId=" + customerId;
    }

    /**
     * Absolute http or https values are kept as they are. Other values go under the image base,
     * with a leading "/" added when missing. For example, "img/a b.jpg" becomes base +
     * "/image/img/a%20b.jpg". A null media stays null, since Uri.encode returns null for null.
     */
    public String getMediaUrl(String media) {
        String ret = null;

        if (media != null) {
            if (media.startsWith("http://") || media.startsWith("https://")) {
                ret = media;
            } else {
                String url = sitecoreImageBaseUrl;

                url += (media.startsWith("/")) ? media : "/" + media;
                ret = url;
            }
        }

        return getUrlEncode(ret);
    }

    public static String getDeviceId() {
        return deviceId;
    }

    public static void setDeviceId(String deviceId) {
        WebserviceUrlBuilder.deviceId = deviceId;
    }

    private String getUrlEncode(String url) {
        // These characters pass through unencoded, so the URL structure and any existing %XX
        // escapes survive, while spaces and non-ASCII characters are escaped.
        String ALLOWED_URI_CHARS = "@#&=*+-_.,:!?()/~'%";
        String encodedUrl = Uri.encode(url, ALLOWED_URI_CHARS);

        return encodedUrl;
    }

    public Uri getTransactionConnectUri(String centerProtocol, String customerId) {
        // Needs a transaction-connect entry in the current Config. appendQueryParameter encodes
        // each value and keeps any query already in the URL.
        Uri url = Uri.parse(mconfig.getTransactionConnect().getUrl());
        Uri.Builder builder = url.buildUpon().
                appendQueryParameter("clt", "Android-app")
                .appendQueryParameter("src", centerProtocol)
                .appendQueryParameter("cid", customerId);
        return builder.build();
    }

    /**
     * The customer id, email, first name and last name are added as encoded query parameters after
     * any parameters the offer URL already has.
     */
    public Uri getExternalOfferWithParametersUri(String url, User user) {
        Uri uri = Uri.parse(url);
        return uri.buildUpon()
                .appendQueryParameter("customerId", user.getCustomerId())
                .appendQueryParameter("email", user.getEmail())
                .appendQueryParameter("firstname", user.getFirstName())
                .appendQueryParameter("lastname", user.getLastName()).build();
    }
}
