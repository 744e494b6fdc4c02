// Stand-in for the platform: a message id with its arguments.
package com.norrovan.csp.common.base.exception;

import java.io.Serializable;
import java.util.Arrays;

public class LocalizedErrorMessage implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String messageId;
	private final Object[] arguments;

	public LocalizedErrorMessage(String messageId, Object... arguments) {
		this.messageId = messageId;
		this.arguments = arguments == null ? new Object[0] : arguments;
	}

	public String getMessageId() {
		return messageId;
	}

	public Object[] getArguments() {
		return arguments;
	}

	/** The plain text: the message id, followed by the arguments when there are any. */
	@Override
	public String toString() {
		if (arguments.length == 0) {
			return messageId;
		}
		return messageId + " " + Arrays.deepToString(arguments);
	}
}
