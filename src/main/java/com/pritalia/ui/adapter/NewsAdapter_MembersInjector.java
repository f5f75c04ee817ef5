/*
 * Supplies NewsAdapter's DataManager field from a Provider: the constructor, or create, keeps the
 * provider, and each injectMembers call fetches a value from it and assigns it, refusing a null
 * instance.
 */
package com.pritalia.ui.adapter;

import com.pritalia.datas.DataManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class NewsAdapter_MembersInjector implements MembersInjector<NewsAdapter> {
  private final Provider<DataManager> mdataManagerProvider;

  public NewsAdapter_MembersInjector(Provider<DataManager> mdataManagerProvider) {  
    assert mdataManagerProvider != null;
    this.mdataManagerProvider = mdataManagerProvider;
  }

  public static MembersInjector<NewsAdapter> create(Provider<DataManager> mdataManagerProvider) {  
      return new NewsAdapter_MembersInjector(mdataManagerProvider);
  }

  @Override
  public void injectMembers(NewsAdapter instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.mdataManager = mdataManagerProvider.get();
  }

  /**
   * Static variant for this one field; unlike injectMembers it does no null check on the instance.
   */
  public static void injectMdataManager(NewsAdapter instance, Provider<DataManager> mdataManagerProvider) {  
    instance.mdataManager = mdataManagerProvider.get();
  }
}
