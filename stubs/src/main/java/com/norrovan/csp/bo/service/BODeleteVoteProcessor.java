// Stand-in for the platform: lets the app's SystemEventHandler vote on one BO row delete.
package com.norrovan.csp.bo.service;

import com.norrovan.csp.common.base.exception.LocalizedErrorMessage;
import com.norrovan.csp.ess.api.messageBus.IBODeleteVote;
import com.norrovan.csp.ess.api.messageBus.IMessage;
import com.norrovan.csp.ess.api.messageBus.IMessage.MessageType;

import java.util.Collections;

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
		IBODeleteVote vote = (IBODeleteVote) message.getPayload();
		boolean result;
		LocalizedErrorMessage error = null;
		try {
			result = BOEventProcessorUtil.checkCanDelete(vote.getCreatedByEntityId(), vote.getPublishingAppId(),
					Collections.singleton(vote.getBORowId()), rowId -> rowId).isEmpty();
		} catch (Exception e) {
			logger.error("checkCanDelete failed for {} row {}", vote.getBOId(), vote.getBORowId(), e);
			result = false;
			error = new LocalizedErrorMessage("BO_DELETE_VOTE_FAILED", e.toString());
		}
		BOEventProcessorUtil.callMessageBusService("castBODeleteVote",
				new Class[] { IBODeleteVote.class, boolean.class, LocalizedErrorMessage.class }, vote, result, error);
	}
}
