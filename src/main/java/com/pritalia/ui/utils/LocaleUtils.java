/*
 * Keeps one app-wide locale. setLocale stores it and makes it the JVM default, getLocale returns
 * it, and updateConfig pushes it into a context's resources.
 */
package com.pritalia.ui.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Holds the app locale chosen from the languages conf and applies it to the resources.
 */
public class LocaleUtils {

    /**
     * Null until setLocale gets a locale; getLocale falls back to the default until then.
     */
    private static Locale sLocale;

    public static void setLocale(Locale locale) {
        sLocale = locale;
        if (locale != null) {
            Locale.setDefault(locale);
        }
    }

    public static Locale getLocale() {
        return sLocale != null ? sLocale : Locale.getDefault();
    }

    /** The "ll-CC" tag of a locale, as the languages conf and the web services write it. */
    public static String getString(Locale locale) {
        if (locale == null) {
            return null;
        }
        // Example: French without a country gives "fr", French of Canada gives "fr-CA".
        if (locale.getCountry().isEmpty()) {
            return locale.getLanguage();
        }
        return locale.getLanguage() + "-" + locale.getCountry();
    }

    public static void updateConfig(Context context, Configuration configuration) {
        // Nothing changes until a locale is set, so the system language still applies.
        if (sLocale == null || configuration == null) {
            return;
        }
        // Works on a copy, so the configuration passed in keeps its own locale.
        Configuration config = new Configuration(configuration);
        config.setLocale(sLocale);
        Resources resources = context.getResources();
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }
}
