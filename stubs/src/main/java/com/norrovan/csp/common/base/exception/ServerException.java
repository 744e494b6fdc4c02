// Stand-in for the platform: checked server-side error declared by some REST methods.
package com.norrovan.csp.common.base.exception;

public class ServerException extends Exception {

	private static final long serialVersionUID = 1L;

	public ServerException(String message) {
		super(message);
	}
}
