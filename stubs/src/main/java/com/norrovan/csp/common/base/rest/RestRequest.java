// Stand-in for the platform: the HTTP request, as handed to app code.
package com.norrovan.csp.common.base.rest;

import javax.servlet.http.HttpServletRequest;

public class RestRequest {

	private final HttpServletRequest request;

	public RestRequest(HttpServletRequest request) {
		this.request = request;
	}

	public HttpServletRequest getHttpServletRequest() {
		return request;
	}
}
