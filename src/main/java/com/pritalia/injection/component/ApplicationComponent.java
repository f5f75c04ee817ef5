/*
 * Declares the root graph built from ApplicationModule. Two inject methods fill the application
 * class and NaoServiceProvider, and the remaining methods expose objects to dependent components
 * such as ActivityComponent, which can obtain only what is listed here.
 */
package com.pritalia.injection.component;

import android.app.Application;
import android.content.Context;

import com.pritalia.URApplication;
import com.pritalia.datas.DataManager;
import com.pritalia.datas.preferences.OfferPreferencesHelper;
import com.pritalia.datas.preferences.UserPreferencesHelper;
import com.pritalia.injection.ApplicationContext;
import com.pritalia.injection.module.ApplicationModule;
import com.pritalia.service.telmeno.NaoServiceProvider;
import com.pritalia.ui.utils.BarCodeHelper;
import com.pritalia.webservice.service.ServiceProxy;

import dagger.Component;

import javax.inject.Singleton;

/**
 * Singleton injector component exposing application-wide dependencies to downstream components.
 */
@Singleton
@Component(modules = ApplicationModule.class)
public interface ApplicationComponent {

    void inject(URApplication application);

    void inject(NaoServiceProvider naoServiceProvider);

    /**
     * The qualifier is part of the binding key, so a consumer must ask for the Context with the
     * same qualifier.
     */
    @ApplicationContext
    Context context();

    Application application();

    UserPreferencesHelper userPreferencesHelper();

    OfferPreferencesHelper offerPreferencesHelper();

    DataManager dataManager();

    ServiceProxy serviceProxy();

    BarCodeHelper barcodeHelper();
}
