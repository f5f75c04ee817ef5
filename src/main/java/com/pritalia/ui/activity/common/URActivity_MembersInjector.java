/*
 * Fills the two injected fields of a URActivity from providers, calling get() on each one once per
 * injection. injectMembers throws NullPointerException for a null instance. The static helpers
 * each set a single field and have no null check.
 */
package com.pritalia.ui.activity.common;

import com.pritalia.datas.DataManager;
import com.pritalia.webservice.service.ServiceProxy;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class URActivity_MembersInjector implements MembersInjector<URActivity> {
  private final Provider<DataManager> mDataManagerProvider;
  private final Provider<ServiceProxy> mServiceProxyProvider;

  public URActivity_MembersInjector(
      Provider<DataManager> mDataManagerProvider,
      Provider<ServiceProxy> mServiceProxyProvider) {
    // These asserts run only when assertions are enabled; otherwise a null provider fails later,
    // on get().
    assert mDataManagerProvider != null;
    this.mDataManagerProvider = mDataManagerProvider;
    assert mServiceProxyProvider != null;
    this.mServiceProxyProvider = mServiceProxyProvider;
  }

  public static MembersInjector<URActivity> create(
      Provider<DataManager> mDataManagerProvider,
      Provider<ServiceProxy> mServiceProxyProvider) {
    return new URActivity_MembersInjector(mDataManagerProvider, mServiceProxyProvider);
  }

  @Override
  public void injectMembers(URActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.mDataManager = mDataManagerProvider.get();
    instance.mServiceProxy = mServiceProxyProvider.get();
  }

  public static void injectMDataManager(URActivity instance, Provider<DataManager> mDataManagerProvider) {
    instance.mDataManager = mDataManagerProvider.get();
  }

  public static void injectMServiceProxy(URActivity instance, Provider<ServiceProxy> mServiceProxyProvider) {
    instance.mServiceProxy = mServiceProxyProvider.get();
  }
}
