// Stand-in for the platform: the HTTP response, as handed to app code.
package com.norrovan.csp.common.base.rest;

import javax.servlet.http.HttpServletResponse;

public class RestResponse {

	private final HttpServletResponse response;

	public RestResponse(HttpServletResponse response) {
		this.response = response;
	}

	public HttpServletResponse getHttpServletResponse() {
		return response;
	}
}
