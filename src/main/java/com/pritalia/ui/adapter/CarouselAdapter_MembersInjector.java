/*
 * Sets the mDataManager field of a CarouselAdapter from a DataManager provider. injectMembers
 * rejects a null adapter with NullPointerException, while the static injectMDataManager assigns
 * the field without that check.
 */
package com.pritalia.ui.adapter;

import com.pritalia.datas.DataManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CarouselAdapter_MembersInjector implements MembersInjector<CarouselAdapter> {
  private final Provider<DataManager> mDataManagerProvider;

  public CarouselAdapter_MembersInjector(Provider<DataManager> mDataManagerProvider) {  
    assert mDataManagerProvider != null;
    this.mDataManagerProvider = mDataManagerProvider;
  }

  public static MembersInjector<CarouselAdapter> create(Provider<DataManager> mDataManagerProvider) {  
      return new CarouselAdapter_MembersInjector(mDataManagerProvider);
  }

  @Override
  public void injectMembers(CarouselAdapter instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each call asks the provider again, so whether adapters share one DataManager depends on the
    // provider.
    instance.mDataManager = mDataManagerProvider.get();
  }

  public static void injectMDataManager(CarouselAdapter instance, Provider<DataManager> mDataManagerProvider) {  
    instance.mDataManager = mDataManagerProvider.get();
  }
}
