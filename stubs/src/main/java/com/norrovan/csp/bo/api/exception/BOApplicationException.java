// Stand-in for the platform: unchecked error of the business-object layer caused by the request.
package com.norrovan.csp.bo.api.exception;

import com.norrovan.csp.common.base.exception.LocalizedErrorMessage;
import com.norrovan.csp.common.base.exception.LocalizedException;
import com.norrovan.csp.common.base.exception.intf.AppRelated;
import com.norrovan.csp.common.base.exception.intf.ErrorCoded;

public class BOApplicationException extends LocalizedException implements AppRelated, ErrorCoded {

	private static final long serialVersionUID = 1L;

	public BOApplicationException(String messageId, Object[] arguments) {
		super(new LocalizedErrorMessage(messageId, arguments), null);
	}

	@Override
	public String getErrorCode() {
		return getMessageId();
	}
}
