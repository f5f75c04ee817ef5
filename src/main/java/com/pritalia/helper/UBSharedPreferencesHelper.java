/*
 * Keeps app data in one named SharedPreferences file, taking the context from the application
 * instance so callers need none. Languages, config and center info are stored as raw JSON strings
 * under fixed keys. Config and infos are parsed with Gson on every read, and a missing key or
 * unparsable JSON yields null. The typed get, put and remove methods forward to the base class
 * overloads, adding the context and the file name.
 */
package com.pritalia.helper;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.pritalia.URApplication;
import com.pritalia.datas.Config;
import com.pritalia.datas.bean.CenterInfo;

public class UBSharedPreferencesHelper extends BaseSharedPreferencesHelper {
    @SuppressWarnings("unused")
    private static final String TAG = UBSharedPreferencesHelper.class.getSimpleName();

    private static final String APP_NAME = "com.pritalia.carrousel";

    private static final String LANGUAGES = "languages";

    public static String getLanguages(){
        return getString(LANGUAGES, null);
    }

    public static void setLanguages(String configJSON){
        putString(LANGUAGES, configJSON);
    }

    /**
     * Because the key contains a version string, JSON stored under any other key is never read by
     * getConfig.
     */
    private static final String CONFIG_KEY = "config_5.6.1";

    public static Config getConfig(){
        Config config = null;
        try {
            // A missing key makes getString return null, and Gson returns null for null input, so
            // a config that was never saved reads as null without an exception.
            config = new Gson().fromJson(getString(CONFIG_KEY, null), Config.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            config = null;
        }
        return config;
    }

    /**
     * The string is stored unchanged with no validation; malformed JSON only shows up as null on
     * the next getConfig.
     */
    public static void setConfig(String configJSON){
        putString(CONFIG_KEY, configJSON);
    }

    private static final String INFOS_KEY = "infos";

    public static CenterInfo getInfos(){
        CenterInfo infos = null;
        try {
            // Parsed the same way as the config: absent or malformed JSON gives null, so callers
            // must handle null.
            infos = new Gson().fromJson(getString(INFOS_KEY, null), CenterInfo.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            infos = null;
        }
        return infos;
    }

    public static void setInfos(String configJSON){
        putString(INFOS_KEY, configJSON);
    }

    //region - Techniques
    //region - Boolean
    public static Boolean getBoolean(String key, Boolean defaultValue){
        // Every accessor in this region works on the same file, so keys such as "languages" or
        // "infos" share one namespace with any keys callers pass in directly.
        return getBoolean(URApplication.getInstance(), APP_NAME, key, defaultValue);
    }

    public static void putBoolean(String key, Boolean value){
        putBoolean(URApplication.getInstance(), APP_NAME, key, value);
    }
    //endregion

    //region - Integer
    public static int getInt(String key, int defaultValue){
        return getInt(URApplication.getInstance(), APP_NAME, key, defaultValue);
    }

    public static void putInt(String key, int value){
        putInt(URApplication.getInstance(), APP_NAME, key, value);
    }
    //endregion

    //region - String
    public static String getString(String key, String defaultValue){
        return getString(URApplication.getInstance(), APP_NAME, key, defaultValue);
    }

    public static void putString(String key, String value){
        putString(URApplication.getInstance(), APP_NAME, key, value);
    }
    //endregion

    public static void remove(String key){
        remove(URApplication.getInstance(), APP_NAME, key);
    }
    //endregion
}
