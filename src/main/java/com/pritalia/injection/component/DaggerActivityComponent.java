/*
 * Implements ActivityComponent by building one members injector per target type at construction
 * and routing each inject call to it. It holds no bindings of its own: three small adapters turn
 * the parent ApplicationComponent's DataManager, ServiceProxy and BarCodeHelper methods into
 * Providers. Callers go through builder(), applicationComponent(...) and build(), and only then
 * inject; build() fails fast when the parent is missing.
 */
package com.pritalia.injection.component;

import com.pritalia.datas.DataManager;
import com.pritalia.injection.module.ActivityModule;
import com.pritalia.service.LoginCheckService;
import com.pritalia.service.LoginCheckService_MembersInjector;
import com.pritalia.ui.activity.SplashActivity;
import com.pritalia.ui.activity.SplashActivity_MembersInjector;
import com.pritalia.ui.activity.common.URActivity;
import com.pritalia.ui.activity.common.URActivity_MembersInjector;
import com.pritalia.ui.adapter.CarouselAdapter;
import com.pritalia.ui.adapter.CarouselAdapter_MembersInjector;
import com.pritalia.ui.adapter.NewsAdapter;
import com.pritalia.ui.adapter.NewsAdapter_MembersInjector;
import com.pritalia.ui.adapter.OfferAdapter;
import com.pritalia.ui.adapter.OfferAdapter_MembersInjector;
import com.pritalia.ui.fragment.common.URFragment;
import com.pritalia.ui.fragment.common.URFragment_MembersInjector;
import com.pritalia.ui.utils.BarCodeHelper;
import com.pritalia.webservice.service.ServiceProxy;

import dagger.MembersInjector;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings("unused")
public final class DaggerActivityComponent implements ActivityComponent {
    /**
     * Each of the three providers asks the parent component again on every get and caches nothing,
     * so whether injected objects are shared depends on the parent; with
     * DaggerApplicationComponent as the parent, every injection receives a new DataManager.
     */
    private Provider<DataManager> dataManagerProvider;

    private Provider<ServiceProxy> serviceProxyProvider;

    private MembersInjector<SplashActivity> splashActivityMembersInjector;

    private MembersInjector<URActivity> uRActivityMembersInjector;

    private Provider<BarCodeHelper> barcodeHelperProvider;

    private MembersInjector<URFragment> uRFragmentMembersInjector;

    private MembersInjector<OfferAdapter> offerAdapterMembersInjector;

    private MembersInjector<NewsAdapter> newsAdapterMembersInjector;

    private MembersInjector<CarouselAdapter> carouselAdapterMembersInjector;

    private MembersInjector<LoginCheckService> loginCheckServiceMembersInjector;

    /**
     * Only build() calls this, after checking that the parent component is set; the assert runs
     * only when Java assertions are enabled.
     */
    private DaggerActivityComponent(Builder builder) {
        assert builder != null;
        initialize(builder);
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Each provider field is assigned before the injector that reads it, for example
     * barcodeHelperProvider before uRFragmentMembersInjector; moving an injector above its
     * provider would hand it a null field.
     */
    @SuppressWarnings("unchecked")
    private void initialize(final Builder builder) {

        this.dataManagerProvider = new DataManagerProvider(builder.applicationComponent);

        this.serviceProxyProvider = new ServiceProxyProvider(builder.applicationComponent);

        // The splash and base activity injectors take the same DataManager and ServiceProxy
        // providers, while the fragment injector also takes the barcode helper provider.
        this.splashActivityMembersInjector =
                SplashActivity_MembersInjector.create(this.dataManagerProvider, this.serviceProxyProvider);

        this.uRActivityMembersInjector =
                URActivity_MembersInjector.create(this.dataManagerProvider, this.serviceProxyProvider);

        this.barcodeHelperProvider = new BarCodeHelperProvider(builder.applicationComponent);

        this.uRFragmentMembersInjector =
                URFragment_MembersInjector.create(
                        this.dataManagerProvider, this.serviceProxyProvider, this.barcodeHelperProvider);

        // The three adapters receive only the DataManager provider, and the login-check service
        // receives only the ServiceProxy provider.
        this.offerAdapterMembersInjector = OfferAdapter_MembersInjector.create(this.dataManagerProvider);

        this.newsAdapterMembersInjector = NewsAdapter_MembersInjector.create(this.dataManagerProvider);

        this.carouselAdapterMembersInjector =
                CarouselAdapter_MembersInjector.create(this.dataManagerProvider);

        this.loginCheckServiceMembersInjector =
                LoginCheckService_MembersInjector.create(this.serviceProxyProvider);
    }

    /**
     * Each inject method only forwards its argument to the injector built for that exact type in
     * initialize.
     */
    @Override
    public void inject(SplashActivity activity) {
        splashActivityMembersInjector.injectMembers(activity);
    }

    @Override
    public void inject(URActivity baseActivity) {
        uRActivityMembersInjector.injectMembers(baseActivity);
    }

    @Override
    public void inject(URFragment astoraFragment) {
        uRFragmentMembersInjector.injectMembers(astoraFragment);
    }

    @Override
    public void inject(OfferAdapter offerAdapter) {
        offerAdapterMembersInjector.injectMembers(offerAdapter);
    }

    @Override
    public void inject(NewsAdapter newsAdapter) {
        newsAdapterMembersInjector.injectMembers(newsAdapter);
    }

    @Override
    public void inject(CarouselAdapter carouselAdapter) {
        carouselAdapterMembersInjector.injectMembers(carouselAdapter);
    }

    @Override
    public void inject(LoginCheckService loginCheckService) {
        loginCheckServiceMembersInjector.injectMembers(loginCheckService);
    }

    public static final class Builder {
        private ApplicationComponent applicationComponent;

        private Builder() {
        }

        /**
         * Only the parent component is required; calling activityModule(...) alone still fails
         * here with an IllegalStateException naming ApplicationComponent.
         */
        public ActivityComponent build() {
            if (applicationComponent == null) {
                throw new IllegalStateException(
                        ApplicationComponent.class.getCanonicalName() + " must be set");
            }
            return new DaggerActivityComponent(this);
        }

        /** @deprecated This module is declared, but an instance is not used in the component. */
        @Deprecated
        public Builder activityModule(ActivityModule activityModule) {
            // A null module still throws here even though the value is then discarded.
            Preconditions.checkNotNull(activityModule);
            return this;
        }

        public Builder applicationComponent(ApplicationComponent applicationComponent) {
            // A null parent fails at this call rather than at build(); calling it again replaces
            // the earlier value.
            this.applicationComponent = Preconditions.checkNotNull(applicationComponent);
            return this;
        }
    }

    /**
     * Adapts the parent's barcodeHelper() method to a Provider so the fragment injector can
     * request one per injection.
     */
    private static class BarCodeHelperProvider implements Provider<BarCodeHelper> {
        private final ApplicationComponent applicationComponent;

        BarCodeHelperProvider(ApplicationComponent applicationComponent) {
            this.applicationComponent = applicationComponent;
        }

        @Override
        public BarCodeHelper get() {
            // A null from the parent throws NullPointerException with this message instead of
            // being injected; the same rule holds in the two adapters below.
            return Preconditions.checkNotNull(
                    applicationComponent.barcodeHelper(),
                    "Cannot return null from a non-@Nullable component method");
        }
    }

    private static class DataManagerProvider implements Provider<DataManager> {
        private final ApplicationComponent applicationComponent;

        DataManagerProvider(ApplicationComponent applicationComponent) {
            this.applicationComponent = applicationComponent;
        }

        @Override
        public DataManager get() {
            return Preconditions.checkNotNull(
                    applicationComponent.dataManager(),
                    "Cannot return null from a non-@Nullable component method");
        }
    }

    private static class ServiceProxyProvider implements Provider<ServiceProxy> {
        private final ApplicationComponent applicationComponent;

        ServiceProxyProvider(ApplicationComponent applicationComponent) {
            this.applicationComponent = applicationComponent;
        }

        @Override
        public ServiceProxy get() {
            return Preconditions.checkNotNull(
                    applicationComponent.serviceProxy(),
                    "Cannot return null from a non-@Nullable component method");
        }
    }
}
