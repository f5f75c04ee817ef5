/*
 * Null-tolerant string checks and formatting: emptiness that counts whitespace as empty,
 * capitalising and price formatting in the app locale, regex and email checks, joining, and HTML
 * stripping.
 */
package com.pritalia.ui.utils;

import android.text.Html;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Null-safe string helpers.
 */
public class StringUtils {

    private static final Pattern EMAIL = Pattern.compile(
            "^[A-Za-z0-9._%+\\-]+@[A-Za-z0-9.\\-]+\\.[A-Za-z]{2,}$");

    public static boolean isEmpty(String value) {
        // Whitespace-only counts as empty, e.g. "  " gives true.
        return value == null || value.trim().isEmpty();
    }

    public static boolean isNotEmpty(String value) {
        return !isEmpty(value);
    }

    public static String capitalizeFirstLetter(String value) {
        if (isEmpty(value)) {
            // Null and blank values come back unchanged.
            return value;
        }
        // Uses the app locale, so that language's upper case rules apply; the rest of the value is
        // untouched.
        return value.substring(0, 1).toUpperCase(LocaleUtils.getLocale()) + value.substring(1);
    }

    /**
     * Formats a price with the centre's DecimalFormat pattern (which carries the currency sign), in the app locale.
     */
    public static String getFormattedPrice(float price, String currencyPattern) {
        if (isEmpty(currencyPattern)) {
            // Without a pattern the price gets two decimals and no currency sign, with the
            // locale's decimal separator, e.g. 3.5 gives "3,50" in French.
            return new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(LocaleUtils.getLocale())).format(price);
        }
        return new DecimalFormat(currencyPattern, DecimalFormatSymbols.getInstance(LocaleUtils.getLocale())).format(price);
    }

    public static boolean matchesRegex(String value, String regex) {
        // Compiles the regex on every call and needs the whole value to match, not just a part; an
        // invalid regex throws PatternSyntaxException.
        return value != null && regex != null && Pattern.compile(regex).matcher(value).matches();
    }

    public static boolean matchesRegex(String value, Pattern pattern) {
        return value != null && pattern != null && pattern.matcher(value).matches();
    }

    public static String join(String separator, List<String> values) {
        StringBuilder builder = new StringBuilder();
        if (values != null) {
            for (String value : values) {
                // The check is on the builder, not on the position, so leading empty values add
                // nothing and get no separator, e.g. ["", "a"] gives "a".
                if (builder.length() > 0) {
                    builder.append(separator);
                }
                builder.append(value);
            }
        }
        return builder.toString();
    }

    /** Plain text of an HTML fragment: tags dropped, entities decoded. */
    public static String filterHtml(String html) {
        if (html == null) {
            return null;
        }
        // Trimmed because the converted text can end with line breaks left by block tags.
        return Html.fromHtml(html).toString().trim();
    }

    public static boolean isEmailValid(String email) {
        // Leading and trailing spaces are ignored, and the top-level domain needs at least two
        // letters.
        return email != null && EMAIL.matcher(email.trim()).matches();
    }

    public static boolean isEmailInvalid(String email) {
        return !isEmailValid(email);
    }

    /** The map place key of several locations: their ids joined with ";", as the map splits them. */
    public static String getLocationString(List<String> locationIds) {
        return join(";", locationIds);
    }
}
