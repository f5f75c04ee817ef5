/*
 * Fills the three injectable fields of a URFragment from providers supplied when this injector is
 * built. A caller obtains an injector through create or the constructor and then calls
 * injectMembers on each fragment. The static helpers each assign a single field from a provider
 * passed in directly.
 */
package com.pritalia.ui.fragment.common;

import com.pritalia.datas.DataManager;
import com.pritalia.ui.utils.BarCodeHelper;
import com.pritalia.webservice.service.ServiceProxy;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class URFragment_MembersInjector implements MembersInjector<URFragment> {
    private final Provider<DataManager> mDataManagerProvider;

    private final Provider<ServiceProxy> mServiceProxyProvider;

    private final Provider<BarCodeHelper> mBarcodeHelperProvider;

    /**
     * The asserts run only when Java assertions are enabled. Otherwise a null provider is stored,
     * and the failure surfaces as a NullPointerException at the first injection.
     */
    public URFragment_MembersInjector(Provider<DataManager> mDataManagerProvider, Provider<ServiceProxy> mServiceProxyProvider, Provider<BarCodeHelper> mBarcodeHelperProvider) {
        assert mDataManagerProvider != null;
        this.mDataManagerProvider = mDataManagerProvider;
        assert mServiceProxyProvider != null;
        this.mServiceProxyProvider = mServiceProxyProvider;
        assert mBarcodeHelperProvider != null;
        this.mBarcodeHelperProvider = mBarcodeHelperProvider;
    }

    public static MembersInjector<URFragment> create(Provider<DataManager> mDataManagerProvider, Provider<ServiceProxy> mServiceProxyProvider, Provider<BarCodeHelper> mBarcodeHelperProvider) {
        return new URFragment_MembersInjector(mDataManagerProvider, mServiceProxyProvider, mBarcodeHelperProvider);
    }

    /**
     * Each call asks every provider for a value once, so whether fragments share one instance
     * depends on how the provider is bound. The fields are written directly, so they must be
     * visible from this package.
     */
    @Override
    public void injectMembers(URFragment instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        } else {
            instance.mDataManager = mDataManagerProvider.get();
            instance.mServiceProxy = mServiceProxyProvider.get();
            instance.mBarcodeHelper = mBarcodeHelperProvider.get();
        }
    }

    /**
     * Unlike injectMembers, these helpers do not check for null, so a null instance fails at the
     * field access.
     */
    public static void injectMDataManager(URFragment instance, Provider<DataManager> mDataManagerProvider) {
        instance.mDataManager = mDataManagerProvider.get();
    }

    public static void injectMServiceProxy(URFragment instance, Provider<ServiceProxy> mServiceProxyProvider) {
        instance.mServiceProxy = mServiceProxyProvider.get();
    }

    public static void injectMBarcodeHelper(URFragment instance, Provider<BarCodeHelper> mBarcodeHelperProvider) {
        instance.mBarcodeHelper = mBarcodeHelperProvider.get();
    }
}
