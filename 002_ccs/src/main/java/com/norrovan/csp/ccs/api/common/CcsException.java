/*
 * Unchecked exception whose message is either a caller's text or the wrapped exception's class
 * name and localized message. Wrapping also copies that exception's stack trace and cause.
 */
package com.norrovan.csp.ccs.api.common;

public class CcsException extends RuntimeException {

	private static final long serialVersionUID = -7344730564563812998L;

	String localMessage = null;

	public CcsException(Exception ex) {
		this.localMessage = ex.getClass().getName() + ": " + ex.getLocalizedMessage();
		ex.getLocalizedMessage();

		setStackTrace(ex.getStackTrace());
		if (ex.getCause() != null) {
			initCause(ex.getCause());
		}
	}

	public CcsException(String msg) {
		this.localMessage = msg;
	}

	@Override
	public String getMessage() {
		return localMessage;
	}

}
