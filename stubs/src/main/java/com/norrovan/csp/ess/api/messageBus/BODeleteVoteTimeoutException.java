// Stand-in for the platform: not every app voted on a BO delete in time.
package com.norrovan.csp.ess.api.messageBus;

public class BODeleteVoteTimeoutException extends Exception {

	private static final long serialVersionUID = 1L;

	public BODeleteVoteTimeoutException(String message) {
		super(message);
	}
}
