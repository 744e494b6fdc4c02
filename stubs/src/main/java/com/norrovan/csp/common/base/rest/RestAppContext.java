// Stand-in for the platform: the web app's context, as handed to the app's context handler.
package com.norrovan.csp.common.base.rest;

import javax.servlet.ServletContext;

public class RestAppContext {

	private final ServletContext servletContext;

	public RestAppContext(ServletContext servletContext) {
		this.servletContext = servletContext;
	}

	public ServletContext getServletContext() {
		return servletContext;
	}
}
