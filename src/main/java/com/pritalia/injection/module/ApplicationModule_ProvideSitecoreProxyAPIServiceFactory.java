/*
 * Supplies ProxyApiService to the dependency graph by delegating to
 * ApplicationModule.provideSitecoreProxyAPIService each time it is asked. get() turns a null
 * result into a NullPointerException.
 */
package com.pritalia.injection.module;

import com.pritalia.webservice.ProxyApiService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ApplicationModule_ProvideSitecoreProxyAPIServiceFactory
		implements Factory<ProxyApiService> {
	private final ApplicationModule module;

	public ApplicationModule_ProvideSitecoreProxyAPIServiceFactory(
			ApplicationModule module) {
		assert module != null;
		this.module = module;
	}

	@Override
	public ProxyApiService get() {
		return Preconditions.checkNotNull(
				module.provideSitecoreProxyAPIService(),
				"Cannot return null from a non-@Nullable @Provides method");
	}

	public static Factory<ProxyApiService> create(ApplicationModule module) {
		return new ApplicationModule_ProvideSitecoreProxyAPIServiceFactory(
				module);
	}

	/**
	 * Unlike get(), this static entry point returns whatever the module gives, null included.
	 */
	public static ProxyApiService proxyProvideSitecoreProxyAPIService(
			ApplicationModule instance) {
		return instance.provideSitecoreProxyAPIService();
	}
}
