// Stand-in for the platform: thrown when the client's ETag is current, so the answer is 304.
package com.norrovan.csp.rest.api.exceptions;

public class ResponseNoChangeException extends Exception {

	private static final long serialVersionUID = 1L;

	public ResponseNoChangeException(String etag) {
		super(etag);
	}
}
