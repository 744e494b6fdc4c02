package com.acme.demo.handler;

import com.norrovan.csp.appmanager.AppWorkManager;
import com.norrovan.csp.common.base.rest.RestRequest;
import com.norrovan.csp.common.base.rest.RestResponse;
import com.norrovan.csp.enterprise.ext.AppUserLoginSessionInitializer;

/**
 * The demo app's first-login hook: notes the user in the session cache and in a response header.
 */
public class CustomAppUserLoginSessionInitializer implements AppUserLoginSessionInitializer {

	public static final String FIRST_LOGIN = "X-Demo-First-Login";

	@Override
	public void initUserSession(Long userId, RestRequest request, RestResponse response) {
		AppWorkManager.setSessionCache("demo.firstLogin", userId);
		response.getHttpServletResponse().setHeader(FIRST_LOGIN, String.valueOf(userId));
	}
}
