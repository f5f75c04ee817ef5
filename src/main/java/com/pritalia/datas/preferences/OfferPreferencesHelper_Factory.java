/*
 * Dagger factory whose get() builds a fresh OfferPreferencesHelper from the Context the provider
 * returns at that moment, caching nothing between calls.
 */
package com.pritalia.datas.preferences;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Creates a new helper each get(), reading the context from the provider.
 */
public final class OfferPreferencesHelper_Factory implements Factory<OfferPreferencesHelper> {
    private final Provider<Context> contextProvider;

    public OfferPreferencesHelper_Factory(Provider<Context> contextProvider) {
        // The assert only runs when assertions are enabled; otherwise a null provider fails later,
        // at get().
        assert contextProvider != null;
        this.contextProvider = contextProvider;
    }

    @Override
    public OfferPreferencesHelper get() {
        return new OfferPreferencesHelper(contextProvider.get());
    }

    public static Factory<OfferPreferencesHelper> create(Provider<Context> contextProvider) {
        return new OfferPreferencesHelper_Factory(contextProvider);
    }
}
