// Stand-in for the platform: checked failure to read data the REST layer needs.
package com.norrovan.csp.rest.api.exceptions;

public class DaoException extends Exception {

	private static final long serialVersionUID = 1L;

	public DaoException(String message) {
		super(message);
	}
}
