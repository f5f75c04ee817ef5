/*
 * Builds DataManager objects for Dagger's dependency graph from six providers: a Context, two
 * web-service clients and three preference helpers. create captures the providers once. get then
 * resolves each provider again on every call and passes the six values to the DataManager
 * constructor in a fixed order. newDataManager takes values that are already resolved and skips
 * providers altogether. Every get call constructs a new DataManager, so any sharing has to come
 * from scoping applied around this factory.
 */
package com.pritalia.datas;

import android.content.Context;

import com.pritalia.datas.preferences.OfferPreferencesHelper;
import com.pritalia.datas.preferences.RelaunchPreferencesHelper;
import com.pritalia.datas.preferences.UserPreferencesHelper;
import com.pritalia.webservice.OrchestratorAPIService;
import com.pritalia.webservice.ProxyApiService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DataManager_Factory
    implements Factory<DataManager> {
  private final Provider<Context> contextProvider;

  private final Provider<ProxyApiService> proxyApiServiceProvider;

  private final Provider<OrchestratorAPIService> orchestratorAPIServiceProvider;

  private final Provider<UserPreferencesHelper> userPreferencesHelperProvider;

  private final Provider<OfferPreferencesHelper> offerPreferencesHelperProvider;

  private final Provider<RelaunchPreferencesHelper> relaunchPreferencesHelperProvider;

  public DataManager_Factory(Provider<Context> contextProvider,
      Provider<ProxyApiService> proxyApiServiceProvider,
      Provider<OrchestratorAPIService> orchestratorAPIServiceProvider,
      Provider<UserPreferencesHelper> userPreferencesHelperProvider,
      Provider<OfferPreferencesHelper> offerPreferencesHelperProvider,
      Provider<RelaunchPreferencesHelper> relaunchPreferencesHelperProvider) {  
    // These asserts run only when assertions are enabled. Otherwise a null provider is stored here
    // and fails with a NullPointerException only when get calls it.
    assert contextProvider != null;
    this.contextProvider = contextProvider;  
    assert proxyApiServiceProvider != null;
    this.proxyApiServiceProvider = proxyApiServiceProvider;  
    assert orchestratorAPIServiceProvider != null;
    this.orchestratorAPIServiceProvider = orchestratorAPIServiceProvider;  
    assert userPreferencesHelperProvider != null;
    this.userPreferencesHelperProvider = userPreferencesHelperProvider;  
    assert offerPreferencesHelperProvider != null;
    this.offerPreferencesHelperProvider = offerPreferencesHelperProvider;  
    assert relaunchPreferencesHelperProvider != null;
    this.relaunchPreferencesHelperProvider = relaunchPreferencesHelperProvider;
  }

  @Override
  public DataManager get() {  
    // Each provider is asked for its value when the DataManager is built, in constructor parameter
    // order. A provider that creates objects therefore gives every DataManager its own instance.
    return new DataManager(
        contextProvider.get(), 
        proxyApiServiceProvider.get(), 
        orchestratorAPIServiceProvider.get(), 
        userPreferencesHelperProvider.get(), 
        offerPreferencesHelperProvider.get(), 
        relaunchPreferencesHelperProvider.get());
  }

  /**
   * Static entry point used in place of the constructor. It returns the interface type, so callers
   * depend only on Factory<DataManager>.
   */
  public static Factory<DataManager> create(Provider<Context> contextProvider,
      Provider<ProxyApiService> proxyApiServiceProvider,
      Provider<OrchestratorAPIService> orchestratorAPIServiceProvider,
      Provider<UserPreferencesHelper> userPreferencesHelperProvider,
      Provider<OfferPreferencesHelper> offerPreferencesHelperProvider,
      Provider<RelaunchPreferencesHelper> relaunchPreferencesHelperProvider) {  
    return new DataManager_Factory(
        contextProvider, 
        proxyApiServiceProvider, 
        orchestratorAPIServiceProvider, 
        userPreferencesHelperProvider, 
        offerPreferencesHelperProvider, 
        relaunchPreferencesHelperProvider);
  }

  /**
   * Builds a DataManager directly from values the caller already holds, with no providers involved
   * and no null checks.
   */
  public static DataManager newDataManager(
        Context context, 
        ProxyApiService proxyApiService, 
        OrchestratorAPIService orchestratorAPIService, 
        UserPreferencesHelper userPreferencesHelper, 
        OfferPreferencesHelper offerPreferencesHelper, 
        RelaunchPreferencesHelper relaunchPreferencesHelper) {  
    return new DataManager(
        context, 
        proxyApiService, 
        orchestratorAPIService, 
        userPreferencesHelper, 
        offerPreferencesHelper, 
        relaunchPreferencesHelper);
  }
}
