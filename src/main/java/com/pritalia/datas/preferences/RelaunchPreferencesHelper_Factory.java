/*
 * Dagger factory that builds a new RelaunchPreferencesHelper on each get(), asking the provider
 * for a Context every time and caching neither.
 */
package com.pritalia.datas.preferences;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RelaunchPreferencesHelper_Factory implements Factory<RelaunchPreferencesHelper> {
    private final Provider<Context> contextProvider;

    public RelaunchPreferencesHelper_Factory(Provider<Context> contextProvider) {
        // Checked only when JVM assertions are enabled; otherwise a null provider fails later, at
        // get().
        assert contextProvider != null;
        this.contextProvider = contextProvider;
    }

    @Override
    public RelaunchPreferencesHelper get() {
        return new RelaunchPreferencesHelper(contextProvider.get());
    }

    public static Factory<RelaunchPreferencesHelper> create(Provider<Context> contextProvider) {
        return new RelaunchPreferencesHelper_Factory(contextProvider);
    }
}
