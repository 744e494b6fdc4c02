// Stand-in for the platform: a session of the business-object layer.
package com.norrovan.csp.bo.api;

public interface BoSession {

	boolean isOpen();

	/**
	 * Null when no transaction was ever begun on this session.
	 */
	BoTransaction getTransaction();
}
