/*
 * Fills the application's DataManager field from a provider: create wraps the provider, and
 * injectMembers pulls a value from it on each call, so the application must go through it before
 * mDataManager is read.
 */
package com.pritalia;

import com.pritalia.datas.DataManager;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Sets the injected DataManager on the application from its provider.
 */
public final class URApplication_MembersInjector implements MembersInjector<URApplication> {
  private final Provider<DataManager> mDataManagerProvider;

  public URApplication_MembersInjector(Provider<DataManager> mDataManagerProvider) {
    // Checked only when the runtime has assertions enabled.
    assert mDataManagerProvider != null;
    this.mDataManagerProvider = mDataManagerProvider;
  }

  public static MembersInjector<URApplication> create(Provider<DataManager> mDataManagerProvider) {
    return new URApplication_MembersInjector(mDataManagerProvider);
  }

  @Override
  public void injectMembers(URApplication instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Direct assignment means mDataManager cannot be private; whether each call gets the same
    // DataManager is up to the provider.
    instance.mDataManager = mDataManagerProvider.get();
  }

  /**
   * Unlike injectMembers, this performs no null check on the instance.
   */
  public static void injectMDataManager(URApplication instance, Provider<DataManager> mDataManagerProvider) {
    instance.mDataManager = mDataManagerProvider.get();
  }
}
