/*
 * Runs the app's message loop. It registers the app with the bus, then blocks on getMessage for
 * this app and routes each message, by type, to the matching MessageBusService process method.
 * Interrupting the thread, as MessageBusService.stop() does, unregisters the app and ends the
 * loop. Any other exception is logged and the loop moves on to the next message.
 */
package com.norrovan.csp.messageBus;

import com.norrovan.csp.appmanager.AppWorkManager;
import com.norrovan.csp.common.base.util.ExceptionUtils;
import com.norrovan.csp.common.base.util.ValidateAccess;
import com.norrovan.csp.ess.api.messageBus.IMessage;
import com.norrovan.csp.ess.api.messageBus.IMessageBus;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ValidateAccess
class MessageProcessor implements Runnable {

	private static final Logger logger = LoggerFactory
			.getLogger(MessageProcessor.class);

	/**
	 * Both values are fixed once, during class initialisation, to the app current at that moment.
	 */
	private static final String appId;
	private static final IMessageBus messageBus;
	private static final MessageBusService messageBusService = MessageBusService.getInstance();

	static {
		messageBus = AppWorkManager.getMessageBus();
		appId = AppWorkManager.getCurrentAppId();
	}

	/**
	 * The main loop takes message from broadcast message queue, dispatch to
	 * different queue and submit according service.
	 */
	@Override
	public void run() {

		// Registration must precede the first getMessage for this app; it is undone in the
		// InterruptedException handler.
		messageBus.register(appId);

		// The only exit is the InterruptedException handler.
		while (true) {
			try {
				IMessage message = messageBus.getMessage(appId);
				logger.debug(
						"processing message: id: {} type: {} message: {} payload: {}",
						message.getId(), message.getType(), message,
						message.getPayload());

				// A message type without a case falls to default and is dropped without logging.
				switch (message.getType()) {
				case BO_DELETE_VOTE:
					messageBusService.processBODeleteVote(message);
					break;

				case BO_DELETE_VOTES:
				    messageBusService.processBODeleteVotes(message);
				    break;
					
				case BO_UPDATE:
					messageBusService.processBOUpdate(message);
					break;

				case BO_DELETE:
					messageBusService.processBODelete(message);
					break;
				case BO_INSERT:
					messageBusService.processBOInsert(message);
					break;
				case CSP_EVENT:
					messageBusService.processCspEvent(message);
					break;
				case CLOUDSERVICE_EVENT:
					messageBusService.processCloudServiceEvent(message);
					break;
				default:
					break;

				}
			} catch (InterruptedException e) {
				// Reached when getMessage is interrupted and also when a process method's queue
				// put is interrupted; either way the app is unregistered and the thread ends.
				messageBus.unregister(appId);
				logger.info("Get Message interrupted: {}, MessageProcessor terminates");
				return;
			} catch (Exception e) {
				// Keeps one bad message from stopping the loop.
				logger.info(ExceptionUtils.convertExceptionStackToString(e));
				logger.info("Exception caught with::" + e.getMessage());
			}
		} // while
	}

}
