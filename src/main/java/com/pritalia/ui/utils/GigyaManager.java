/*
 * Wraps Gigya's GSAPI as a lazily created singleton. The first getInstance call sets the request
 * timeout and connectivity check, initializes the SDK with the key and domain from Centre's
 * config, and opens the "gigya" preferences. Later calls only replace the static activity, which
 * every request, toast and preference lookup uses. Session methods move tokens in and out of the
 * SDK, stripping or adding a "Bearer " prefix. Account requests use the stored registration token
 * and ContainerActivity's user, and pass results to the caller's listener. logout tears all of
 * this state down.
 */
package com.pritalia.ui.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.gigya.socialize.GSObject;
import com.gigya.socialize.GSResponseListener;
import com.gigya.socialize.android.GSAPI;
import com.gigya.socialize.android.GSSession;
import com.gigya.socialize.android.event.GSSocializeEventListener;
import com.pritalia.R;
import com.pritalia.analytics.Analytics;
import com.pritalia.datas.Centre;
import com.pritalia.datas.bean.User;
import com.pritalia.helper.Logger;
import com.pritalia.service.GeolocationService;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.activity.LoyaltyActivity;

public class GigyaManager {

	/**
	 * Static and replaced on each getInstance call with a different activity, so requests always
	 * run against the most recently passed activity.
	 */
	private static Activity mactivity;
	private static final Logger logger = Logger.getLogger(GigyaManager.class);
	private static GigyaManager instance = null;
	
	/**
	 * Holds the last registration token read from settings by checkUserConnection or
	 * setProfileInfo.
	 */
	private static String regToken;
	
	private GSAPI gsAPI;
	private SharedPreferences settings;
	
	public static final String REG_TOKEN = "regToken";
	public static final String GIGYA = "gigya";
	private static final String LAST_PROVIDER = "lastProvider";
	
	public static final int GIGYA_ERROR_OPERATION_CANCELED = 500023;
	public static final int GIGYA_ERROR_EMAIL_ALREADY_EXISTS = 403043;
	public static final int GIGYA_ERROR_USER_CANCELED = 200001;
	public static final int GIGYA_ERROR_INVALID_CREDENTIALS = 403042;
	public static final int GIGYA_SUCCESS = 0;
	
	/**
	 * The key and domain are read only when the instance is first built. If they are empty then,
	 * the SDK is never initialized and later calls do not retry.
	 */
	public static GigyaManager getInstance(Activity context) {
		if (instance == null) {    
			instance = new GigyaManager(context);
		}
		if (mactivity != context) {
			mactivity = context;
		}
		return instance;
	}
	
	private GigyaManager(Activity activity) {
		mactivity = activity;
		/** the delay after which the request will be timed out (5 sec).*/
		GSAPI.OPTION_REQUEST_TIMEOUT_MS = 5000;
		/** option check connectivity */
		GSAPI.OPTION_CHECK_CONNECTIVITY = true;
		gsAPI = GSAPI.getInstance();
		// Mode 0 is Context.MODE_PRIVATE. This preferences object stays bound to the first
		// activity even after mactivity changes.
		settings = mactivity.getSharedPreferences(GIGYA, 0);	
		String gigyaApiKey = Centre.getInstance().getConfig().getGigyaKey();
		String gigyaDomain = Centre.getInstance().getConfig().getGigyaDomain();
		// With an empty key or domain, gsAPI is still assigned but never initialized and gets no
		// event listener.
		if (StringUtils.isNotEmpty(gigyaApiKey) && StringUtils.isNotEmpty(gigyaDomain)) {
			try {
				logger.d("GigyaManager initialized with gigyaDomain "+gigyaDomain+", request timeout "+GSAPI.OPTION_REQUEST_TIMEOUT_MS);
				gsAPI.initialize(mactivity, gigyaApiKey, gigyaDomain);
				//Show WebView dialog when calling login or addConnection methods.
				gsAPI.setLoginBehavior(GSAPI.LoginBehavior.WEBVIEW_DIALOG);
				
				//Gigya Socialize listener to receive Gigya socialize events.
				gsAPI.setSocializeEventListener(new GSSocializeEventListener() {
					@Override
					public void onLogin(String provider, GSObject user, Object context) {
						logger.d("onLogin");
					}
					@Override
					public void onLogout(Object context) {
						logger.d("onLogout");
					}
					@Override
					public void onConnectionAdded(String provider, GSObject user, Object context) {
						logger.d("onConnectionAdded");
					}
					@Override
					public void onConnectionRemoved(String provider, Object context) {
						logger.d("onConnectionRemoved");
					}
				});//end GSSocializeEventListener
			} catch (Exception e) {
				// An initialization failure is logged, counted as an analytics error and shown as
				// a no-connection toast, and the constructor still completes.
				logger.e("Initializing Error : "+e);
				Analytics.getInstance(mactivity).error();
				Toast.makeText(mactivity, mactivity.getString(R.string.label_error_internet_no_connection), Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	public boolean hasValidSession() {
		GSSession session = gsAPI.getSession();
		if (session != null && session.isValid()){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Never returns null. When the SDK session is missing or invalid, callers get a fresh, empty
	 * GSSession.
	 */
	public GSSession getSession() {
		if (hasValidSession()) {
			return gsAPI.getSession();
		} else {
			return new GSSession();
		}
	}
	
	public void setSession(String token, String secret) {
		// Removes one leading "Bearer ", so "Bearer abc" is stored as "abc".
		// getSessionTokenWithPrefix adds it back. A null token throws here.
		String tokenWithoutPrefix = token.replaceFirst("^Bearer ", "");
		GSSession session = new GSSession(tokenWithoutPrefix, secret);
		gsAPI.setSession(session);
	}
	
	public String getSessionToken() {
		return getSession().getToken();
	}

	public String getSessionTokenWithPrefix(){
		return "Bearer " + getSession().getToken();
	}
	
	public String getSessionSecret() {
		return getSession().getSecret();
	}	
	
	public void checkUserConnection(GSResponseListener gsResponseListener){
		GSObject params = new GSObject();
		// UID is sent only when a registration token is stored. Otherwise the account request goes
		// out with empty params.
		if(StringUtils.isNotEmpty(settings.getString(REG_TOKEN, ""))){
			regToken = settings.getString(REG_TOKEN, "");
			params.put("UID", regToken);
		}
		
		gsAPI.sendRequest("accounts.getAccountInfo", params, true, gsResponseListener, mactivity);
	}
	
	public void loginWithSocialService(Provider provider, final GSResponseListener listener) {
		// A progress indicator is shown only when the current activity is a LoyaltyActivity with a
		// current fragment. Other activities show none.
		if(mactivity instanceof LoyaltyActivity && ((LoyaltyActivity) mactivity).getCurrentFragment() != null){
			((LoyaltyActivity) mactivity).getCurrentFragment().showProgress();
		}

		String service = provider.getName();
		GSObject params = new GSObject();
		// The provider's name is sent as-is, for example "googleplus" for GOOGLE.
		params.put("provider", service);
		try {
			gsAPI.login(mactivity, params, listener, null);
		} catch (Exception e) {
			logger.e("Login Error : "+e);
			Analytics.getInstance(mactivity).error();
			Toast.makeText(mactivity, mactivity.getString(R.string.label_error_internet_no_connection), Toast.LENGTH_SHORT).show();
		}
	}
	
	public void logout(){
		gsAPI.logout();
		// Clears both the SDK's own logout state and the session object, so hasValidSession
		// returns false afterwards.
		gsAPI.setSession(null);
		ContainerActivity.setUser(null);
		ContainerActivity.setToken(null);

		// Clearing "gigya" also removes the registration token and last provider, so isFromSite
		// returns true after logout.
		SharedPreferences.Editor editor = settings.edit();
		editor.clear();
		editor.apply();

		SharedPreferences preferences = mactivity.getSharedPreferences("appPreferences", Context.MODE_PRIVATE);
		editor = preferences.edit();
		editor.clear();
		editor.apply();
		
		// This file is opened with MODE_MULTI_PROCESS, unlike the other two.
		SharedPreferences smartparkPreferences = mactivity.getSharedPreferences("smartparkPreferences", Context.MODE_MULTI_PROCESS);
		editor= smartparkPreferences.edit();
		editor.clear();
		editor.apply();
		
		
		// The shared API's identity is cleared only if it exists and is authenticated.
		if(ContainerActivity.getInstaplySharedAPI() != null && ContainerActivity.getInstaplySharedAPI().isAuthenticated()){
			ContainerActivity.getInstaplySharedAPI().getAccountManager().clearIdentity();
		}
		
		GeolocationService.getInstance().disconnectWebSocket();
	}
	
	public void setProfileInfo(GSResponseListener gsResponseListener, Context context) {
		// Needs a logged-in user with a non-null gender, because toLowerCase is called on it. The
		// username falls back to the full name when the nickname is empty.
		User user = ContainerActivity.getUser();
		
		GSObject params = new GSObject();
		
		GSObject profile = new GSObject();
		if(StringUtils.isNotEmpty(user.getNickname())){
			profile.put("username", user.getNickname());
		}else {
			profile.put("username", user.getFullName());
		}
		
		profile.put("gender", user.getGender().toLowerCase());
		profile.put("lastName", user.getLastName());
		profile.put("firstName", user.getFirstName());
		// The birth date goes from the ISO form to "dd/MM/yyyy", then to day, month and year. An
		// empty date is not sent; an unparseable date ends up as today's values.
		if (StringUtils.isNotEmpty(user.getBirthDate())) {
			int [] date = DateUtils.getDateValues(DateUtils.reverseFormatDate(user.getBirthDate()));
			// getDateValues yields a one-based month, so birthMonth runs from 1 to 12.
			profile.put("birthDay", date[0]);
			profile.put("birthMonth", date[1]);
			profile.put("birthYear", date[2]);
		}
		profile.put("zip", user.getCityCode());
		profile.put("email", user.getEmail());
		
		params.put("profile", profile);
		// As in checkUserConnection, UID is included only when a registration token is stored.
		if (StringUtils.isNotEmpty(settings.getString(REG_TOKEN, ""))){
			regToken = settings.getString(REG_TOKEN, "");
			params.put("UID", regToken);
		}

		// The logged line carries no profile data.
		logger.w("setProfileInfo: sending accounts.setAccountInfo");
		gsAPI.sendRequest("accounts.setAccountInfo", params, true, gsResponseListener, mactivity);
	}
	
	public void getUserInfo(GSResponseListener listener) {
		logger.d("getUserInfo");
		GSObject params = new GSObject();
		gsAPI.sendRequest("socialize.getUserInfo", params, true, listener, mactivity);
	}
	
	public void forgotPassword(String email, GSResponseListener listener){
		GSObject params = new GSObject();
		params.put("loginID", email);
		gsAPI.sendRequest("accounts.resetPassword", params, true, listener, mactivity);
	}
	
	/**
	 * Uses the same endpoint as setProfileInfo, but the UID comes from the caller rather than from
	 * the stored token.
	 */
	public void changePassword(String id, String oldPassword, String newPassword, GSResponseListener listener){
		GSObject params = new GSObject();
		params.put("UID", id);
		params.put("password", oldPassword);
		params.put("newPassword", newPassword);
		gsAPI.sendRequest("accounts.setAccountInfo", params, true, listener, mactivity);
	}
	
	public void setPreferences(String newRegToken, String provider){
		// Two separate edits are applied, so the token and the provider are committed
		// independently.
		settings.edit().putString(REG_TOKEN, newRegToken).apply();

		settings.edit().putString(LAST_PROVIDER, provider).apply();
	}

	public String getProvider() {
		return settings.getString(LAST_PROVIDER, "");
	}

	public void setProvider(String provider) {

		settings.edit().putString(LAST_PROVIDER, provider).apply();
	}

	public boolean isFromSite() {
		// No stored provider, as after logout, counts as site login, the same as "site".
		return StringUtils.isEmpty(getProvider()) || getProvider().equals(Provider.SITE.getName());
	}


	/**
	 * Each name is sent as the "provider" login parameter and is compared with the stored last
	 * provider.
	 */
	public enum Provider{
		FACEBOOK("facebook"),
		TWITTER("twitter"),
		GOOGLE("googleplus"),
		SITE("site");
		
		private String name;

		private Provider(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}
	};
}
