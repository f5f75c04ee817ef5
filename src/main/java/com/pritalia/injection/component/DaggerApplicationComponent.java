/*
 * Implements ApplicationComponent from an ApplicationModule: initialize wires factory providers
 * into a dependency graph once, the inject methods use members injectors built from it, and the
 * provision methods either construct objects directly or read the providers. Only the proxy and
 * orchestrator API services are cached per component; the preference helpers, DataManager,
 * ServiceProxy and BarCodeHelper are new on each request. Build it with
 * builder().applicationModule(...).build(), then pass it to ActivityComponent's builder as the
 * parent.
 */
package com.pritalia.injection.component;

import android.app.Application;
import android.content.Context;

import com.pritalia.URApplication;
import com.pritalia.URApplication_MembersInjector;
import com.pritalia.datas.DataManager;
import com.pritalia.datas.DataManager_Factory;
import com.pritalia.datas.preferences.OfferPreferencesHelper;
import com.pritalia.datas.preferences.OfferPreferencesHelper_Factory;
import com.pritalia.datas.preferences.RelaunchPreferencesHelper;
import com.pritalia.datas.preferences.RelaunchPreferencesHelper_Factory;
import com.pritalia.datas.preferences.UserPreferencesHelper;
import com.pritalia.datas.preferences.UserPreferencesHelper_Factory;
import com.pritalia.injection.module.ApplicationModule;
import com.pritalia.injection.module.ApplicationModule_ProvideApplicationFactory;
import com.pritalia.injection.module.ApplicationModule_ProvideContextFactory;
import com.pritalia.injection.module.ApplicationModule_ProvideOrchestratorAPIServiceFactory;
import com.pritalia.injection.module.ApplicationModule_ProvideSitecoreProxyAPIServiceFactory;
import com.pritalia.service.telmeno.NaoServiceProvider;
import com.pritalia.service.telmeno.NaoServiceProvider_MembersInjector;
import com.pritalia.ui.utils.BarCodeHelper;
import com.pritalia.ui.utils.BarCodeHelper_Factory;
import com.pritalia.webservice.OrchestratorAPIService;
import com.pritalia.webservice.ProxyApiService;
import com.pritalia.webservice.service.ServiceProxy;
import com.pritalia.webservice.service.ServiceProxy_Factory;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings("unused")
public final class DaggerApplicationComponent implements ApplicationComponent {
    private MembersInjector<URApplication> uRApplicationMembersInjector;

    private MembersInjector<NaoServiceProvider> naoServiceProviderMembersInjector;

    private Provider<Context> provideContextProvider;

    private Provider<Application> provideApplicationProvider;

    private Provider<UserPreferencesHelper> userPreferencesHelperProvider;

    private Provider<OfferPreferencesHelper> offerPreferencesHelperProvider;

    /**
     * No provision method returns this helper; it is built only as an input to DataManager.
     */
    private Provider<RelaunchPreferencesHelper> relaunchPreferencesHelperProvider;

    private Provider<ProxyApiService> provideSitecoreProxyAPIServiceProvider;

    private Provider<OrchestratorAPIService> provideOrchestratorAPIServiceProvider;

    private Provider<DataManager> dataManagerProvider;

    private Provider<ServiceProxy> serviceProxyProvider;

    private Provider<BarCodeHelper> barCodeHelperProvider;

    private DaggerApplicationComponent(Builder builder) {
        assert builder != null;
        initialize(builder);
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Assignments follow dependency order: context first, then the two API services and the three
     * helpers, then DataManager, which needs all six; anything created later in this method is
     * read by nothing above it.
     */
    @SuppressWarnings("unchecked")
    private void initialize(final Builder builder) {

        this.provideContextProvider = ApplicationModule_ProvideContextFactory.create(builder.applicationModule);

        // DoubleCheck caches the first instance, so every DataManager and ServiceProxy from this
        // component shares one proxy API service, and every DataManager shares one orchestrator
        // API service.
        this.provideSitecoreProxyAPIServiceProvider =
                DoubleCheck.provider(
                        ApplicationModule_ProvideSitecoreProxyAPIServiceFactory.create(
                                builder.applicationModule));

        this.provideOrchestratorAPIServiceProvider =
                DoubleCheck.provider(
                        ApplicationModule_ProvideOrchestratorAPIServiceFactory.create(
                                builder.applicationModule));

        // These helper factories are unscoped: each get builds a new helper from the current
        // context.
        this.userPreferencesHelperProvider =
                UserPreferencesHelper_Factory.create(this.provideContextProvider);

        this.offerPreferencesHelperProvider =
                OfferPreferencesHelper_Factory.create(this.provideContextProvider);

        this.relaunchPreferencesHelperProvider =
                RelaunchPreferencesHelper_Factory.create(this.provideContextProvider);

        this.dataManagerProvider =
                DataManager_Factory.create(
                        this.provideContextProvider,
                        this.provideSitecoreProxyAPIServiceProvider,
                        this.provideOrchestratorAPIServiceProvider,
                        this.userPreferencesHelperProvider,
                        this.offerPreferencesHelperProvider,
                        this.relaunchPreferencesHelperProvider);

        // Because the DataManager factory is unscoped, the application and NaoServiceProvider
        // injections each receive their own DataManager.
        this.uRApplicationMembersInjector = URApplication_MembersInjector.create(this.dataManagerProvider);

        this.naoServiceProviderMembersInjector =
                NaoServiceProvider_MembersInjector.create(this.dataManagerProvider);

        this.provideApplicationProvider =
                ApplicationModule_ProvideApplicationFactory.create(builder.applicationModule);

        this.serviceProxyProvider =
                ServiceProxy_Factory.create(
                        this.provideContextProvider, this.provideSitecoreProxyAPIServiceProvider);

        this.barCodeHelperProvider = BarCodeHelper_Factory.create(this.serviceProxyProvider);
    }

    @Override
    public void inject(URApplication application) {
        uRApplicationMembersInjector.injectMembers(application);
    }

    @Override
    public void inject(NaoServiceProvider naoServiceProvider) {
        naoServiceProviderMembersInjector.injectMembers(naoServiceProvider);
    }

    /**
     * context() and application() call through the module factories on each request; whether the
     * same object comes back depends on the module.
     */
    @Override
    public Context context() {
        return provideContextProvider.get();
    }

    @Override
    public Application application() {
        return provideApplicationProvider.get();
    }

    /**
     * Returns a new helper on every call instead of going through userPreferencesHelperProvider;
     * offerPreferencesHelper() does the same.
     */
    @Override
    public UserPreferencesHelper userPreferencesHelper() {
        return new UserPreferencesHelper(provideContextProvider.get());
    }

    @Override
    public OfferPreferencesHelper offerPreferencesHelper() {
        return new OfferPreferencesHelper(provideContextProvider.get());
    }

    /**
     * Builds a new DataManager per call with three new preference helpers, reusing only the two
     * cached API services. For example, two calls give two DataManagers and six helpers, yet both
     * hold the same proxy and orchestrator service instances.
     */
    @Override
    public DataManager dataManager() {
        return DataManager_Factory.newDataManager(
                provideContextProvider.get(),
                provideSitecoreProxyAPIServiceProvider.get(),
                provideOrchestratorAPIServiceProvider.get(),
                new UserPreferencesHelper(provideContextProvider.get()),
                new OfferPreferencesHelper(provideContextProvider.get()),
                new RelaunchPreferencesHelper(provideContextProvider.get()));
    }

    @Override
    public ServiceProxy serviceProxy() {
        // A new ServiceProxy per call, sharing the single cached proxy API service.
        return ServiceProxy_Factory.newServiceProxy(
                provideContextProvider.get(), provideSitecoreProxyAPIServiceProvider.get());
    }

    @Override
    public BarCodeHelper barcodeHelper() {
        // Each call builds a fresh ServiceProxy for its helper, so two calls give two helpers with
        // distinct ServiceProxy objects over the same proxy API service.
        return BarCodeHelper_Factory.newBarCodeHelper(
                ServiceProxy_Factory.newServiceProxy(
                        provideContextProvider.get(), provideSitecoreProxyAPIServiceProvider.get()));
    }

    public static final class Builder {
        private ApplicationModule applicationModule;

        private Builder() {
        }

        public ApplicationComponent build() {
            // Fails with IllegalStateException when applicationModule(...) was never called, since
            // the context, application and API service factories all read the module.
            if (applicationModule == null) {
                throw new IllegalStateException(
                        ApplicationModule.class.getCanonicalName() + " must be set");
            }
            return new DaggerApplicationComponent(this);
        }

        public Builder applicationModule(ApplicationModule applicationModule) {
            // Rejects null at this call; a second call replaces the stored module.
            this.applicationModule = Preconditions.checkNotNull(applicationModule);
            return this;
        }
    }
}
