// Stand-in for the platform: turns failures of a BO operation into the exceptions the REST layer reports.
package com.norrovan.csp.bo.api.exception;

import com.norrovan.csp.common.base.exception.RestMessageIdEnum;
import com.norrovan.csp.common.base.exception.ServiceServerException;

import java.sql.SQLException;

public class BOExceptionUtils {

	private BOExceptionUtils() {
	}

	/**
	 * Always throws: a failure caused by an SQLException becomes BO_RUNTIME_ERROR, another unchecked
	 * exception is rethrown as it is, and a checked one is wrapped in BO_RUNTIME_ERROR.
	 */
	public static void checkAndThrowSQLException(Exception e) {
		for (Throwable t = e; t != null; t = t.getCause()) {
			if (t instanceof SQLException) {
				throw new ServiceServerException(RestMessageIdEnum.BO_RUNTIME_ERROR, t);
			}
		}
		if (e instanceof RuntimeException) {
			throw (RuntimeException) e;
		}
		throw new ServiceServerException(RestMessageIdEnum.BO_RUNTIME_ERROR, e);
	}
}
