// Stand-in for the platform: checked "nothing matched the lookup" failure of a REST service call.
package com.norrovan.csp.rest.api.exceptions;

public class NotFoundException extends Exception {

	private static final long serialVersionUID = 1L;

	public NotFoundException(String message) {
		super(message);
	}
}
