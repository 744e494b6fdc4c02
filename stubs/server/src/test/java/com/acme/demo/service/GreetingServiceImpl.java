package com.acme.demo.service;

import com.norrovan.csp.common.base.util.AppServiceEnableFilter;

/**
 * Only shout goes through the app's service filter.
 */
public class GreetingServiceImpl implements GreetingService {

	private static final GreetingServiceImpl INSTANCE = new GreetingServiceImpl();

	public static GreetingServiceImpl getInstance() {
		return INSTANCE;
	}

	@Override
	public String greet(String name) {
		return "hello " + name;
	}

	@Override
	@AppServiceEnableFilter
	public String shout(String name) {
		return "HELLO " + name.toUpperCase();
	}
}
