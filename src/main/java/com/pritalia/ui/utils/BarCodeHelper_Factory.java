/*
 * Supplies BarCodeHelper instances for Dagger. get() builds a new helper on each call from
 * whatever ServiceProxy the provider returns, and newBarCodeHelper builds one from a given proxy
 * without a provider.
 */
package com.pritalia.ui.utils;

import com.pritalia.webservice.service.ServiceProxy;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class BarCodeHelper_Factory implements Factory<BarCodeHelper> {
    private final Provider<ServiceProxy> serviceProxyProvider;

    public BarCodeHelper_Factory(Provider<ServiceProxy> serviceProxyProvider) {
        // This check runs only when Java assertions are enabled; otherwise a null provider fails
        // later, in get().
        assert serviceProxyProvider != null;
        this.serviceProxyProvider = serviceProxyProvider;
    }

    @Override
    public BarCodeHelper get() {
        return new BarCodeHelper(serviceProxyProvider.get());
    }

    public static Factory<BarCodeHelper> create(Provider<ServiceProxy> serviceProxyProvider) {
        return new BarCodeHelper_Factory(serviceProxyProvider);
    }

    /** Proxies {@link BarCodeHelper#BarCodeHelper(ServiceProxy)}. */
    public static BarCodeHelper newBarCodeHelper(ServiceProxy serviceProxy) {
        return new BarCodeHelper(serviceProxy);
    }
}
