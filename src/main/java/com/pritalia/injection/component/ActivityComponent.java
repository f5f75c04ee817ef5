/*
 * Declares the members-injection entry points for the activity-level graph: a splash activity, the
 * base activity and fragment, three adapters and a login-check service. Each inject call fills the
 * target's injected fields from objects the required ApplicationComponent provides, so that parent
 * must exist before this component is built.
 */
package com.pritalia.injection.component;

import com.pritalia.injection.PerActivity;
import com.pritalia.injection.module.ActivityModule;
import com.pritalia.service.LoginCheckService;
import com.pritalia.ui.activity.SplashActivity;
import com.pritalia.ui.activity.common.URActivity;
import com.pritalia.ui.adapter.CarouselAdapter;
import com.pritalia.ui.adapter.NewsAdapter;
import com.pritalia.ui.adapter.OfferAdapter;
import com.pritalia.ui.fragment.common.URFragment;

import dagger.Component;

/**
 * Activity-scoped injector component that depends on the {@link ApplicationComponent}.
 */
@PerActivity
@Component(dependencies = ApplicationComponent.class, modules = ActivityModule.class)
public interface ActivityComponent {

    void inject(SplashActivity activity);

    void inject(URActivity baseActivity);

    void inject(URFragment astoraFragment);

    void inject(OfferAdapter offerAdapter);

    void inject(NewsAdapter newsAdapter);

    void inject(CarouselAdapter carouselAdapter);

    void inject(LoginCheckService loginCheckService);
}
