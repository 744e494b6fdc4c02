/*
 * Hands out AuthenticationManager instances through the one static factory returned by
 * getInstance. getAuthenticationManager returns the manager held in the static map under the given
 * appId when there is one. Otherwise it builds a new AuthenticationManagerImpl for that appId and
 * does not put it in the map.
 */
package com.norrovan.csp.web.security.impl;

import com.norrovan.csp.common.base.util.ValidateAccess;
import com.norrovan.csp.web.security.api.AuthenticationManager;
import com.norrovan.csp.web.security.api.AuthenticationManagerFactory;

import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ValidateAccess
public class AuthenticationManagerFactoryImpl implements AuthenticationManagerFactory {
	private static final Logger logger = LoggerFactory
			.getLogger(AuthenticationManagerFactoryImpl.class);

	/**
	 * Keyed by appId and static, so every caller of the factory shares it.
	 */
	private static HashMap<String, AuthenticationManager> authenticationMgrMap;
	static {
		authenticationMgrMap = new HashMap<>();
	}

	private static final AuthenticationManagerFactory factory = new AuthenticationManagerFactoryImpl();

	public static AuthenticationManagerFactory getInstance() {
		return factory;
	}

	public AuthenticationManager getAuthenticationManager(String appId) {
		AuthenticationManager mgr = authenticationMgrMap.get(appId);
		if (mgr == null) {
			mgr = new AuthenticationManagerImpl(appId);
		}
		return mgr;
	}
}
