// Stand-in for the platform: unchecked error raised by the server side of a service.
package com.norrovan.csp.common.base.exception;

import com.norrovan.csp.common.base.exception.intf.ErrorCoded;

public class ServiceServerException extends LocalizedException implements ErrorCoded {

	private static final long serialVersionUID = 1L;

	public ServiceServerException(RestMessageIdEnum messageId) {
		this(messageId, null);
	}

	/** The cause's message is the message's argument. */
	public ServiceServerException(RestMessageIdEnum messageId, Throwable cause) {
		super(new LocalizedErrorMessage(messageId.getMessageId(), cause == null ? null : new Object[] {cause.getMessage()}), cause);
	}

	@Override
	public String getErrorCode() {
		return getMessageId();
	}
}
