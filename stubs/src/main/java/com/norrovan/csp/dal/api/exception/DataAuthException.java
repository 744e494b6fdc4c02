// Stand-in for the platform: a data-authorisation step failed.
package com.norrovan.csp.dal.api.exception;

public class DataAuthException extends Exception {

	private static final long serialVersionUID = 1L;

	public DataAuthException(String message, Throwable cause) {
		super(message, cause);
	}
}
