/*
 * Sets the DataManager and ServiceProxy that SplashActivity inherits from URActivity, taking each
 * one from its Provider at the moment of injection.
 */
package com.pritalia.ui.activity;

import com.pritalia.datas.DataManager;
import com.pritalia.ui.activity.common.URActivity_MembersInjector;
import com.pritalia.webservice.service.ServiceProxy;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * The fields live on URActivity (protected, another package), so they are set through
 * URActivity_MembersInjector's static helpers.
 */
public final class SplashActivity_MembersInjector implements MembersInjector<SplashActivity> {
  private final Provider<DataManager> mDataManagerProvider;
  private final Provider<ServiceProxy> mServiceProxyProvider;

  public SplashActivity_MembersInjector(
      Provider<DataManager> mDataManagerProvider,
      Provider<ServiceProxy> mServiceProxyProvider) {
    // The asserts only run when assertions are enabled; otherwise a null provider shows up later,
    // at injection time.
    assert mDataManagerProvider != null;
    this.mDataManagerProvider = mDataManagerProvider;
    assert mServiceProxyProvider != null;
    this.mServiceProxyProvider = mServiceProxyProvider;
  }

  public static MembersInjector<SplashActivity> create(
      Provider<DataManager> mDataManagerProvider,
      Provider<ServiceProxy> mServiceProxyProvider) {
    return new SplashActivity_MembersInjector(mDataManagerProvider, mServiceProxyProvider);
  }

  @Override
  public void injectMembers(SplashActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each call asks its provider again, so what is injected depends on the provider's scope, not
    // on this class.
    URActivity_MembersInjector.injectMDataManager(instance, mDataManagerProvider);
    URActivity_MembersInjector.injectMServiceProxy(instance, mServiceProxyProvider);
  }
}
