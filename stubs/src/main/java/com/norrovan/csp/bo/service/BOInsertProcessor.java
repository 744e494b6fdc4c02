// Stand-in for the platform: tells the app's SystemEventHandler that a BO row was inserted.
package com.norrovan.csp.bo.service;

import com.norrovan.csp.ess.api.messageBus.IMessage.MessageType;

public class BOInsertProcessor implements Runnable {

	@Override
	public void run() {
		BOEventProcessorUtil.handleBOEvent(MessageType.BO_INSERT, "handleInsert");
	}
}
