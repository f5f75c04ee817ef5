/*
 * Supplies OrchestratorAPIService to the dependency graph by calling
 * ApplicationModule.provideOrchestratorAPIService on every get(). A null result makes get() throw
 * a NullPointerException with the message below. The static proxy method calls the module
 * directly, with no null check.
 */
package com.pritalia.injection.module;

import com.pritalia.webservice.OrchestratorAPIService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ApplicationModule_ProvideOrchestratorAPIServiceFactory
		implements Factory<OrchestratorAPIService> {
	private final ApplicationModule module;

	public ApplicationModule_ProvideOrchestratorAPIServiceFactory(
			ApplicationModule module) {
		// This assert only runs when the JVM has assertions enabled. Otherwise a null module shows
		// up later, as a NullPointerException inside get().
		assert module != null;
		this.module = module;
	}

	@Override
	public OrchestratorAPIService get() {
		return Preconditions.checkNotNull(
				module.provideOrchestratorAPIService(),
				"Cannot return null from a non-@Nullable @Provides method");
	}

	public static Factory<OrchestratorAPIService> create(
			ApplicationModule module) {
		return new ApplicationModule_ProvideOrchestratorAPIServiceFactory(
				module);
	}

	public static OrchestratorAPIService proxyProvideOrchestratorAPIService(
			ApplicationModule instance) {
		return instance.provideOrchestratorAPIService();
	}
}
