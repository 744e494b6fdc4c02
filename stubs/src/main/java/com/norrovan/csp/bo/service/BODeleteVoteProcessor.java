// Stand-in for the platform: lets the app's SystemEventHandler vote on one BO row delete.
package com.norrovan.csp.bo.service;

import com.norrovan.csp.cmr.api.IAppMetadataManager;
import com.norrovan.csp.cmr.api.metadata.userschema.type.businessObject.IBusinessObject;
import com.norrovan.csp.cmr.api.metadata.userschema.type.entity.IEntity;
import com.norrovan.csp.common.base.exception.LocalizedErrorMessage;
import com.norrovan.csp.ess.api.messageBus.IBODeleteVote;
import com.norrovan.csp.ess.api.messageBus.IMessage;
import com.norrovan.csp.ess.api.messageBus.IMessage.MessageType;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Takes one vote ticket from the app's queue, asks checkCanDelete (the row may be deleted when the
 * app has no handler) and casts the app's vote. A failing handler votes no.
 */
public class BODeleteVoteProcessor implements Runnable {

	private static final Logger logger = LoggerFactory.getLogger(BODeleteVoteProcessor.class);

	@Override
	public void run() {
		IMessage message = BOEventProcessorUtil.nextMessage(MessageType.BO_DELETE_VOTE);
		if (message == null) {
			return;
		}
		final IBODeleteVote vote = (IBODeleteVote) message.getPayload();
		final boolean[] result = { true };
		LocalizedErrorMessage error = null;
		final Class handlerClass = BOEventProcessorUtil.platform().getMessageBus().getSystemEventHandlerClass();
		if (handlerClass != null) {
			try {
				String appId = BOEventProcessorUtil.currentAppId();
				IAppMetadataManager metadata = BOEventProcessorUtil.metadata(appId);
				final IEntity entity = metadata.getEntityById(vote.getCreatedByEntityId());
				final List<IBusinessObject> bos = BOEventProcessorUtil.affectedBusinessObjects(metadata, entity);
				BOEventProcessorUtil.runInBoSession(appId, session -> result[0] = (Boolean) BOEventProcessorUtil
						.invokeHandler(handlerClass.newInstance(), "checkCanDelete", session, vote.getPublishingAppId(), entity,
								vote.getBORowId(), bos));
			} catch (Exception e) {
				logger.error("checkCanDelete failed for {} row {}", vote.getBOId(), vote.getBORowId(), e);
				result[0] = false;
				error = new LocalizedErrorMessage("BO_DELETE_VOTE_FAILED", e.toString());
			}
		}
		BOEventProcessorUtil.callMessageBusService("castBODeleteVote",
				new Class[] { IBODeleteVote.class, boolean.class, LocalizedErrorMessage.class }, vote, result[0], error);
	}
}
