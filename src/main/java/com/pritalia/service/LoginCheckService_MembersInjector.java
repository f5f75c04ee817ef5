/*
 * Fills LoginCheckService.mServiceProxy from a Provider<ServiceProxy>. injectMembers rejects a
 * null target with a NullPointerException. The static injectMServiceProxy does the same assignment
 * without that check.
 */
package com.pritalia.service;

import com.pritalia.webservice.service.ServiceProxy;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LoginCheckService_MembersInjector implements
		MembersInjector<LoginCheckService> {
	private final Provider<ServiceProxy> mServiceProxyProvider;

	public LoginCheckService_MembersInjector(
			Provider<ServiceProxy> mServiceProxyProvider) {
		assert mServiceProxyProvider != null;
		this.mServiceProxyProvider = mServiceProxyProvider;
	}

	public static MembersInjector<LoginCheckService> create(
			Provider<ServiceProxy> mServiceProxyProvider) {
		return new LoginCheckService_MembersInjector(mServiceProxyProvider);
	}

	@Override
	public void injectMembers(LoginCheckService instance) {
		if (instance == null) {
			throw new NullPointerException("Cannot inject members into a null reference");
		}
		// Calls the provider once per injection. Whether each service gets its own ServiceProxy or
		// a shared one depends on the provider's scope.
		instance.mServiceProxy = mServiceProxyProvider.get();
	}

	public static void injectMServiceProxy(LoginCheckService instance,
			Provider<ServiceProxy> mServiceProxyProvider) {
		// Here a null instance fails with a plain NullPointerException on the field write.
		instance.mServiceProxy = mServiceProxyProvider.get();
	}
}
