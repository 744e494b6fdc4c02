// Stand-in for the platform: the unchecked failure of the shared-services layer.
package com.norrovan.csp.ess.api;

public class EssRuntimeException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public EssRuntimeException(Throwable cause) {
		super(cause);
	}
}
