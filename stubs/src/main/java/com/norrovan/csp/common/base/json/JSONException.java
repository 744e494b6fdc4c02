// Stand-in for the platform: unchecked error on malformed JSON or a value of the wrong type.
package com.norrovan.csp.common.base.json;

public class JSONException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public JSONException(String message) {
		super(message);
	}

	public JSONException(String message, Throwable cause) {
		super(message, cause);
	}
}
