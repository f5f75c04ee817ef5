/*
 * Builds the ordered rows of an about screen. First come the app name, version and package, then a
 * used-libraries label with a line per library version, then a device label with the OS release
 * and model. Rows go into a LinkedHashMap, so iteration follows insertion order. Each value is 0
 * for the app-name row and the two label rows and 1 for every other row. Because the texts are the
 * keys, two rows that format to the same text collapse into one entry kept at its first position.
 */
package com.pritalia.ui.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.telmeno.naosdk.api.external.NAOServicesConfig;
import com.pritalia.R;
import com.pritalia.helper.Utils;

import java.util.LinkedHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppInfosUtils {

    public AppInfosUtils() {
    }

    public static LinkedHashMap<String, Integer> getApplicationInfos(Context context) {
        String version = "";

        LinkedHashMap<String, Integer> applicationInfos = new LinkedHashMap<>();
        PackageManager manager = context.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            // If the package lookup fails, version stays empty and the version row is skipped
            // below.
            version = info.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        applicationInfos.put(context.getString(R.string.android_app_description_name_with_param, context.getString(R.string.pritalia_app_name)), 0);

        if (StringUtils.isNotEmpty(version)) {
            applicationInfos.put(context.getString(R.string.android_app_description_version_with_param, version), 1);
        }
        applicationInfos.put(context.getString(R.string.android_app_description_package_with_param, context.getApplicationContext().getPackageName()), 1);

        String naosdkVersion;
        Pattern pattern;
        Matcher matcher;

        applicationInfos.put(context.getString(R.string.about_used_libs), 0);

        // Default when the SDK version string can't be parsed
        naosdkVersion = context.getString(R.string.lib_version_renlevex);

        // Keep only the version number between the leading "V" and the "-<build>" suffix
        pattern = Pattern.compile("^V(.*?)-[0-9]*");
        // For an SDK string such as "Vabc-12", the lazy group stops at the first hyphen and yields
        // "abc". A string that does not start with "V" leaves the lib_version_renlevex default.
        matcher = pattern.matcher(NAOServicesConfig.getSoftwareVersion());
        if (matcher.find()) {
            naosdkVersion = matcher.group(1);
        }

        applicationInfos.put(context.getString(R.string.geolocation) + " v" + naosdkVersion, 1);
        applicationInfos.put(context.getString(R.string.map) + " v" + context.getString(R.string.lib_version_renlevex), 1);
        applicationInfos.put(context.getString(R.string.embedded_map_version, Utils.getMapVersionFromFile(context)), 1);

        SharedPreferences mapSharedPref = context.getSharedPreferences("RenleVex", Context.MODE_PRIVATE);
        // The current map row appears only once a "current_map" value has been stored in the
        // "RenleVex" preferences.
        if (mapSharedPref.contains("current_map")) {
            applicationInfos.put(context.getString(R.string.current_map_version, mapSharedPref.getString("current_map", "")), 1);
        }

        applicationInfos.put(context.getString(R.string.push) + " v" + context.getString(R.string.lib_version_azure), 1);

        // The raas row shows the text after the "android_" prefix of the literal, or this resource
        // value if the pattern does not match.
        version = context.getString(R.string.lib_version_gigya);
        if (StringUtils.isNotEmpty("android_3.3.3")) {
            Pattern p = Pattern.compile("^android_(.*?)$");
            matcher = p.matcher("android_3.3.3");
            if (matcher.find()) {
                version = matcher.group(1);
            }
        }
        applicationInfos.put(context.getString(R.string.raas) + " v" + version, 1);
        applicationInfos.put(context.getString(R.string.help_center) + " v" + context.getString(R.string.lib_version_instaply), 1);
        applicationInfos.put(context.getString(R.string.gif) + " v" + context.getString(R.string.lib_version_brightcove), 1);

        applicationInfos.put(context.getString(R.string.device_infos), 0);
        // Device rows come from android.os.Build of the running device.
        applicationInfos.put("Android " + Build.VERSION.RELEASE, 1);

        applicationInfos.put(context.getString(R.string.android_device_name, Build.MODEL, Build.MANUFACTURER), 1);

        return applicationInfos;

    }
}
