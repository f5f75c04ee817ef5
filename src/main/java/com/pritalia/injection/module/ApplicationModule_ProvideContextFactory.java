package com.pritalia.injection.module;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Supplies the @ApplicationContext Context of ApplicationModule. Each get() asks the module again.
 */
public final class ApplicationModule_ProvideContextFactory implements Factory<Context> {
	private final ApplicationModule module;

	public ApplicationModule_ProvideContextFactory(ApplicationModule module) {
		assert module != null;
		this.module = module;
	}

	@Override
	public Context get() {
		return Preconditions.checkNotNull(
				module.provideContext(),
				"Cannot return null from a non-@Nullable @Provides method");
	}

	public static Factory<Context> create(ApplicationModule module) {
		return new ApplicationModule_ProvideContextFactory(module);
	}

	/**
	 * Direct call to the module, with no null check on the result.
	 */
	public static Context proxyProvideContext(ApplicationModule instance) {
		return instance.provideContext();
	}
}
