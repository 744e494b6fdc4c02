// Stand-in for the platform: tells the app's SystemEventHandler that a BO row was deleted.
package com.norrovan.csp.bo.service;

import com.norrovan.csp.ess.api.messageBus.IMessage.MessageType;

public class BODeleteProcessor implements Runnable {

	@Override
	public void run() {
		BOEventProcessorUtil.handleBOEvent(MessageType.BO_DELETE, "handleDelete");
	}
}
