// Stand-in for the platform: an exception that carries an error code.
package com.norrovan.csp.common.base.exception.intf;

public interface ErrorCoded {

	String getErrorCode();
}
