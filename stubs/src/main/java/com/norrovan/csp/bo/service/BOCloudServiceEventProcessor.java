// Stand-in for the platform: hands one cloud-service entity event to the app's handler.
package com.norrovan.csp.bo.service;

import com.norrovan.csp.ess.api.messageBus.ICloudServiceEventPayload;
import com.norrovan.csp.ess.api.messageBus.IMessage;
import com.norrovan.csp.ess.api.messageBus.IMessage.MessageType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ADD_ENTITY goes to handleInsert with the new ids, UPDATE_ENTITY and DELETE_ENTITY to
 * handleUpdate and handleDelete with the entity as JSON. Failures are logged.
 */
public class BOCloudServiceEventProcessor implements Runnable {

	private static final Logger logger = LoggerFactory.getLogger(BOCloudServiceEventProcessor.class);

	@Override
	public void run() {
		IMessage message = BOEventProcessorUtil.nextMessage(MessageType.CLOUDSERVICE_EVENT);
		final Class handlerClass = BOEventProcessorUtil.platform().getMessageBus().getCloudServiceEventHandlerClass();
		if (message == null || handlerClass == null) {
			return;
		}
		final ICloudServiceEventPayload payload = (ICloudServiceEventPayload) message.getPayload();
		final String methodName;
		switch (payload.getEvent()) {
		case ADD_ENTITY:
			methodName = "handleInsert";
			break;
		case UPDATE_ENTITY:
			methodName = "handleUpdate";
			break;
		default:
			methodName = "handleDelete";
			break;
		}
		try {
			BOEventProcessorUtil.runInBoSession(BOEventProcessorUtil.currentAppId(), session -> BOEventProcessorUtil
					.invokeHandler(handlerClass.newInstance(), methodName, session, payload.getEntityId(), payload.getEntity()));
		} catch (Exception e) {
			logger.error("{} failed for entity {}", methodName, payload.getEntityId(), e);
		}
	}
}
