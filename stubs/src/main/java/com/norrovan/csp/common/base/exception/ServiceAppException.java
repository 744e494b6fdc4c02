// Stand-in for the platform: unchecked error caused by the caller's request.
package com.norrovan.csp.common.base.exception;

import com.norrovan.csp.common.base.exception.intf.AppRelated;
import com.norrovan.csp.common.base.exception.intf.ErrorCoded;

public class ServiceAppException extends LocalizedException implements AppRelated, ErrorCoded {

	private static final long serialVersionUID = 1L;

	public ServiceAppException(RestMessageIdEnum messageId) {
		this(messageId, null);
	}

	public ServiceAppException(RestMessageIdEnum messageId, Object[] arguments) {
		super(new LocalizedErrorMessage(messageId.getMessageId(), arguments), null);
	}

	@Override
	public String getErrorCode() {
		return getMessageId();
	}
}
