// Stand-in for the platform: an exception whose text is looked up by message id and arguments.
package com.norrovan.csp.common.base.exception.intf;

import com.norrovan.csp.common.base.exception.LocalizedErrorMessage;

import java.util.List;

public interface Localized {

	List<LocalizedErrorMessage> getErrorMsgList();

	String getMessageId();

	Object[] getArguments();
}
