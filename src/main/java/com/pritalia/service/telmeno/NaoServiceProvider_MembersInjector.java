package com.pritalia.service.telmeno;

import com.pritalia.datas.DataManager;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Sets the injected DataManager on the NaoServiceProvider from its provider.
 */
public final class NaoServiceProvider_MembersInjector implements MembersInjector<NaoServiceProvider> {
  private final Provider<DataManager> mDataManagerProvider;

  public NaoServiceProvider_MembersInjector(Provider<DataManager> mDataManagerProvider) {
    assert mDataManagerProvider != null;
    this.mDataManagerProvider = mDataManagerProvider;
  }

  public static MembersInjector<NaoServiceProvider> create(Provider<DataManager> mDataManagerProvider) {
    return new NaoServiceProvider_MembersInjector(mDataManagerProvider);
  }

  @Override
  public void injectMembers(NaoServiceProvider instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.mDataManager = mDataManagerProvider.get();
  }

  /**
   * Unlike injectMembers, this performs no null check on the instance.
   */
  public static void injectMDataManager(NaoServiceProvider instance, Provider<DataManager> mDataManagerProvider) {
    instance.mDataManager = mDataManagerProvider.get();
  }
}
