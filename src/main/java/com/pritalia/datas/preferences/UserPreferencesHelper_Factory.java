/*
 * Dagger factory that produces a fresh UserPreferencesHelper per get(), each built from a Context
 * fetched from the provider at that moment.
 */
package com.pritalia.datas.preferences;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class UserPreferencesHelper_Factory implements Factory<UserPreferencesHelper> {
    private final Provider<Context> contextProvider;

    public UserPreferencesHelper_Factory(Provider<Context> contextProvider) {
        // Checked only with assertions enabled; otherwise a null provider surfaces as a
        // NullPointerException in get().
        assert contextProvider != null;
        this.contextProvider = contextProvider;
    }

    @Override
    public UserPreferencesHelper get() {
        return new UserPreferencesHelper(contextProvider.get());
    }

    public static Factory<UserPreferencesHelper> create(Provider<Context> contextProvider) {
        return new UserPreferencesHelper_Factory(contextProvider);
    }
}
