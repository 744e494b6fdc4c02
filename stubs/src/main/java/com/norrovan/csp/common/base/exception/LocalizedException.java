// Stand-in for the platform: unchecked exception carrying a message id and its arguments.
package com.norrovan.csp.common.base.exception;

import com.norrovan.csp.common.base.exception.intf.Localized;

import java.util.Collections;
import java.util.List;

public class LocalizedException extends RuntimeException implements Localized {

	private static final long serialVersionUID = 1L;

	private final LocalizedErrorMessage errorMessage;

	public LocalizedException(String message) {
		this(new LocalizedErrorMessage(message), null);
	}

	public LocalizedException(String message, Throwable cause) {
		this(new LocalizedErrorMessage(message), cause);
	}

	protected LocalizedException(LocalizedErrorMessage errorMessage, Throwable cause) {
		super(errorMessage.toString(), cause);
		this.errorMessage = errorMessage;
	}

	@Override
	public List<LocalizedErrorMessage> getErrorMsgList() {
		return Collections.singletonList(errorMessage);
	}

	@Override
	public String getMessageId() {
		return errorMessage.getMessageId();
	}

	@Override
	public Object[] getArguments() {
		return errorMessage.getArguments();
	}
}
