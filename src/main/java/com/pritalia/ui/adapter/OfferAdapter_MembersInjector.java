/*
 * Puts the DataManager from its Provider into an OfferAdapter's mDataManager field. injectMembers
 * checks the instance for null first, and the static helper lets other injectors set the same
 * field.
 */
package com.pritalia.ui.adapter;

import com.pritalia.datas.DataManager;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Sets the injected DataManager on an OfferAdapter from its provider.
 */
public final class OfferAdapter_MembersInjector implements MembersInjector<OfferAdapter> {
  private final Provider<DataManager> mDataManagerProvider;

  public OfferAdapter_MembersInjector(Provider<DataManager> mDataManagerProvider) {
    // Only checked when assertions are enabled.
    assert mDataManagerProvider != null;
    this.mDataManagerProvider = mDataManagerProvider;
  }

  public static MembersInjector<OfferAdapter> create(Provider<DataManager> mDataManagerProvider) {
    return new OfferAdapter_MembersInjector(mDataManagerProvider);
  }

  @Override
  public void injectMembers(OfferAdapter instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The provider is asked at every injection, so reuse of the instance depends on its scope.
    instance.mDataManager = mDataManagerProvider.get();
  }

  /**
   * Unlike injectMembers, this performs no null check on the instance.
   */
  public static void injectMDataManager(OfferAdapter instance, Provider<DataManager> mDataManagerProvider) {
    instance.mDataManager = mDataManagerProvider.get();
  }
}
