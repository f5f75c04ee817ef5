package com.pritalia.injection.module;

import android.app.Application;
import android.content.Context;

import com.pritalia.injection.ApplicationContext;
import com.pritalia.webservice.OrchestratorAPIService;
import com.pritalia.webservice.ProxyApiService;

import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;

/**
 * Application-wide bindings: the application itself and the two web service clients.
 */
@Module
public class ApplicationModule {
    private final Application mApplication;

    public ApplicationModule(Application application) {
        mApplication = application;
    }

    @Provides
    Application provideApplication() {
        return mApplication;
    }

    @Provides
    @ApplicationContext
    Context provideContext() {
        return mApplication;
    }

    @Provides
    @Singleton
    ProxyApiService provideSitecoreProxyAPIService() {
        return ProxyApiService.Factory.createService(mApplication);
    }

    @Provides
    @Singleton
    OrchestratorAPIService provideOrchestratorAPIService() {
        return OrchestratorAPIService.Factory.createService(mApplication);
    }
}
