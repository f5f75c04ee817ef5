/*
 * Builds a new ServiceProxy on every get() from a context provider and a ProxyApiService provider,
 * calling each provider at that moment; create and newServiceProxy are static entry points, the
 * latter skipping providers entirely.
 */
package com.pritalia.webservice.service;

import android.content.Context;

import com.pritalia.webservice.ProxyApiService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ServiceProxy_Factory implements Factory<ServiceProxy> {
  @SuppressWarnings("rawtypes")
  private final Provider contextProvider;
  
  @SuppressWarnings("rawtypes")
  private final Provider proxyApiServiceProvider;

  @SuppressWarnings("unchecked")
  public ServiceProxy_Factory(
      Provider<Context> contextProvider, 
      Provider<ProxyApiService> proxyApiServiceProvider) {
    // These asserts run only when JVM assertions are enabled; otherwise a null provider is stored
    // without a check.
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert proxyApiServiceProvider != null;
    this.proxyApiServiceProvider = proxyApiServiceProvider;
  }

  /**
   * The providers are stored raw, so get() casts each back to its typed form before calling it.
   */
  @SuppressWarnings("unchecked")
  @Override
  public ServiceProxy get() {
    return new ServiceProxy(
        ((Provider<Context>) contextProvider).get(), 
        ((Provider<ProxyApiService>) proxyApiServiceProvider).get());
  }

  public static Factory<ServiceProxy> create(
      Provider<Context> contextProvider, 
      Provider<ProxyApiService> proxyApiServiceProvider) {
    return new ServiceProxy_Factory(contextProvider, proxyApiServiceProvider);
  }

  /** This method simply invokes the constructor. */
  public static ServiceProxy newServiceProxy(Context context, ProxyApiService proxyApiService) {
    return new ServiceProxy(context, proxyApiService);
  }
}
