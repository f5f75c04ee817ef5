/*
 * Sets up the application process: it starts crash reporting, builds the dependency graph that
 * injects mDataManager, and clears the stored smart-map and smart-park flags. It then loads the
 * language, config, mall info and links, each first from local or cached data and then from remote
 * sources. Remote results are stored in preferences and in the Centre singleton. It finishes by
 * starting the push and engagement SDKs from the loaded config. In the engagement agent's own
 * process, onCreate and onConfigurationChanged do nothing.
 */
package com.pritalia;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.support.multidex.MultiDex;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.microsoft.azure.engagement.EngagementAgent;
import com.microsoft.azure.engagement.EngagementAgentUtils;
import com.microsoft.azure.engagement.EngagementConfiguration;
import com.salesforce.marketingcloud.InitializationStatus;
import com.salesforce.marketingcloud.MarketingCloudConfig;
import com.salesforce.marketingcloud.MarketingCloudSdk;
import com.pritalia.datas.Centre;
import com.pritalia.datas.Config;
import com.pritalia.datas.DataManager;
import com.pritalia.datas.bean.CenterInfo;
import com.pritalia.datas.bean.LanguageConf;
import com.pritalia.datas.bean.Links;
import com.pritalia.helper.Logger;
import com.pritalia.helper.UBSharedPreferencesHelper;
import com.pritalia.injection.component.ApplicationComponent;
import com.pritalia.injection.component.DaggerApplicationComponent;
import com.pritalia.injection.module.ApplicationModule;
import com.pritalia.ui.activity.SplashActivity;
import com.pritalia.ui.utils.LocaleUtils;
import com.pritalia.ui.utils.StringUtils;

import io.fabric.sdk.android.Fabric;

import java.util.Locale;

import javax.inject.Inject;

import rx.Subscriber;

public class URApplication extends Application {

    private static final Logger LOGGER = Logger.getLogger(URApplication.class);

    /**
     * Assigned in onCreate only after injection has finished. It is null before that, and stays
     * null in the engagement agent's dedicated process.
     */
    private static URApplication sInstance;

    /**
     * Filled by mApplicationComponent.inject(this) in onCreate, so any use before that point sees
     * null.
     */
    @Inject DataManager mDataManager;
    ApplicationComponent mApplicationComponent;

    public static URApplication getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {

        // In the engagement agent's dedicated process, all setup is skipped, including
        // super.onCreate, so nothing below runs there.
        if (!EngagementAgentUtils.isInDedicatedEngagementProcess(this)) {

            super.onCreate();

            // Crash reporting starts before the injection and data loading below, so failures in
            // those steps are reported.
            Crashlytics crashlyticsKit = new Crashlytics.Builder()
                    .core(new CrashlyticsCore.Builder().disabled(false).build())
                    .build();
            Fabric.with(this, crashlyticsKit);

            mApplicationComponent = DaggerApplicationComponent.builder()
                    .applicationModule(new ApplicationModule(this))
                    .build();
            // Must run before any mDataManager call below, since the field is only filled by this
            // injection.
            mApplicationComponent.inject(this);

            sInstance = this;

            // The smart map and smart park interstitial and launch flags are cleared on every
            // process start, so they only hold for one run of the process.
            mDataManager.resetSmartMapInterstitialDisplayed();
            mDataManager.resetSmartMapLaunched();
            mDataManager.resetSmartParkInterstitialDisplayed();
            mDataManager.resetSmartParkLaunched();

            // updateConfig installs the local config synchronously before initNotificationsSDK
            // runs, so initNotificationsSDK has a config to read whether or not the remote one has
            // arrived.
            updateLanguage();
            updateConfig();
            updateMallInfos();
            updateLinks();
            initNotificationsSDK();
        }
    }

    /**
     * Reads the config currently held by Centre. Push setup runs only when the config has a
     * SalesForce section, and the engagement agent starts only when azureEndpoint is non-empty.
     */
    public void initNotificationsSDK() {

        Config config = Centre
                .getInstance()
                .getConfig();

        if (config.getSalesForce() != null) {
            LOGGER.d("Initiate SalesForce: "
                    + Centre.getInstance().getConfig().getSalesForce().getAndroid().getAppId() + ", "
                    + Centre.getInstance().getConfig().getSalesForce().getAndroid().getGcmSenderId());
            initSalesForce();
        } else {
            LOGGER.e("Cannot initiate SalesForce because the config ");
        }

        String azureEndpoint = Centre
                .getInstance()
                .getConfig()
                .getAzureEndpoint();

        if (StringUtils.isNotEmpty(azureEndpoint)) {
            EngagementConfiguration configuration = new EngagementConfiguration();
            configuration.setConnectionString(azureEndpoint);
            EngagementAgent.getInstance(getApplicationContext()).init(configuration);
        }
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {

        // Reapplies the app's chosen locale on every system configuration change, so a rotation or
        // system language change does not revert to the device locale.
        if (!EngagementAgentUtils.isInDedicatedEngagementProcess(this)) {
            super.onConfigurationChanged(newConfig);
            LocaleUtils.updateConfig(this, newConfig);
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Secondary dex files must be installed here, before onCreate runs or any class inside
        // them is loaded.
        MultiDex.install(this);
    }

    /**
     * The bundled local config is set at once. The remote request then replaces it on success, or
     * falls back to the cached copy on failure.
     */
    private void updateConfig(){
        Centre.getInstance().setConfig(mDataManager.getLocalConfig());

        mDataManager.getRemoteConfig().subscribe(new Subscriber<Config>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(final Throwable e) {
                // On failure, the config cached in preferences wins. If none is cached, the local
                // config is used and also cached, so later failures find it.
                Config config = UBSharedPreferencesHelper.getConfig();

                if (config == null) {
                    config = mDataManager.getLocalConfig();
                    UBSharedPreferencesHelper.setConfig(config.toJson());
                }

                Centre.getInstance().setConfig(config);
            }

            @Override
            public void onNext(final Config config) {

                // A successful remote config is cached before it is installed, so it becomes the
                // fallback for the next failed request.
                UBSharedPreferencesHelper.setConfig(config.toJson());
                Centre.getInstance().setConfig(config);
            }
        });
    }

    /**
     * Follows the same pattern as updateConfig: local infos are set first, remote infos replace
     * and cache them, and on error the cached or local infos are used.
     */
    private void updateMallInfos() {

        Centre.getInstance().setInfos(mDataManager.getLocalInfos());
        mDataManager.getRemoteInfos().subscribe(new Subscriber<CenterInfo>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                CenterInfo info = UBSharedPreferencesHelper.getInfos();

                if (info == null) {
                    info = mDataManager.getLocalInfos();
                    UBSharedPreferencesHelper.setInfos(info.toJson());
                }

                Centre.getInstance().setInfos(info);
            }

            @Override
            public void onNext(CenterInfo info) {

                UBSharedPreferencesHelper.setInfos(info.toJson());
                Centre.getInstance().setInfos(info);
            }
        });
    }

    /**
     * Links have no local default. If the request fails, Centre keeps whatever links it already
     * had.
     */
    private void updateLinks() {

        mDataManager.getLinks().subscribe(new Subscriber<Links>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(final Throwable e) {

            }

            @Override
            public void onNext(final Links links) {
                Centre.getInstance().setLinks(links);
            }
        });
    }

    /**
     * Languages come from the preferences JSON if it is present and parses. Otherwise the local
     * languages are used and written back to preferences. The locale is then chosen from them
     * before the remote list is requested.
     */
    private void updateLanguage() {

        LanguageConf languages;

        // Get local languages
        if (StringUtils.isNotEmpty(UBSharedPreferencesHelper.getLanguages())) {
            try {
                languages = new Gson().fromJson(UBSharedPreferencesHelper.getLanguages(), LanguageConf.class);
            } catch (JsonSyntaxException e) {
                // Malformed cached JSON is overwritten with the local languages, so the next start
                // parses cleanly.
                languages = mDataManager.getLocalLanguage();
                UBSharedPreferencesHelper.setLanguages(languages.toJson());
            }
        } else {
            languages = mDataManager.getLocalLanguage();
            UBSharedPreferencesHelper.setLanguages(languages.toJson());
        }

        // Set app locale
        Locale locale = mDataManager.getLocale(languages, LocaleUtils.getString(getResources().getConfiguration().locale));
        // mDataManager picks the locale from the language list and the device's current locale
        // string. It is then applied to this process's resources.
        LocaleUtils.setLocale(locale);
        LocaleUtils.updateConfig(this, getResources().getConfiguration());

        // Get remote languages
        updateConfigWithLocale();
    }

    /**
     * Remote languages are only stored in preferences. They affect the locale the next time
     * updateLanguage reads preferences, not in the current run.
     */
    private void updateConfigWithLocale() {

        mDataManager.getRemoteLanguage().subscribe(new Subscriber<LanguageConf>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(LanguageConf languages) {
                UBSharedPreferencesHelper.setLanguages(languages.toJson());
            }
        });
    }

    /**
     * Casts the application context, so it throws ClassCastException if the running Application is
     * not this class.
     */
    public static URApplication get(Context context) {
        return (URApplication) context.getApplicationContext();
    }

    public ApplicationComponent
    getComponent() {
        return mApplicationComponent;
    }

    /**
     * The Android section of the SalesForce config supplies the app ID, token and sender ID.
     * Notification taps and open-direct links are both routed to SplashActivity.
     */
    private void initSalesForce() {

        Config.SalesForce.SalesForceConfig config = Centre.getInstance().getConfig().getSalesForce().getAndroid();

        final MarketingCloudConfig mcConfig = MarketingCloudConfig.builder()
                .setApplicationId(config.getAppId())
                .setAccessToken(config.getAccessToken())
                .setGcmSenderId(config.getGcmSenderId())
                .setAnalyticsEnabled(true)
                .setPiAnalyticsEnabled(true)
                .setNotificationRecipient(SplashActivity.class)
                .setOpenDirectRecipient(SplashActivity.class)
                .build();

        MarketingCloudSdk.init(this, mcConfig, new MarketingCloudSdk.InitializationListener() {
            @Override
            public void complete(InitializationStatus status) {

                // Acts only on a usable but degraded start with a location error, where it shows
                // the Play services error notification for the reported status.
                if (status.isUsable()) {
                    switch (status.status()) {
                        case COMPLETED_WITH_DEGRADED_FUNCTIONALITY:
                            if (status.locationsError()) {
                                GoogleApiAvailability.getInstance()
                                        .showErrorNotification(URApplication.this, status.locationPlayServicesStatus());
                            } else if (status.messagingPermissionError()) {
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        });

    }
}
