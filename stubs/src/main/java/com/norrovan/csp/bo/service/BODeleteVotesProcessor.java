// Stand-in for the platform: lets the app's SystemEventHandler vote on deleting a set of BO rows.
package com.norrovan.csp.bo.service;

import com.norrovan.csp.common.base.exception.LocalizedErrorMessage;
import com.norrovan.csp.common.base.usertype.PermanentKey;
import com.norrovan.csp.ess.api.messageBus.IBODeleteVotes;
import com.norrovan.csp.ess.api.messageBus.IMessage;
import com.norrovan.csp.ess.api.messageBus.IMessage.MessageType;

import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Asks checkCanDelete for every row of the ticket and records the answers in its accepted and
 * denied key sets: a key any app denied is never in the accepted set. The app votes yes when it
 * denied no row; a failing handler denies every row.
 */
public class BODeleteVotesProcessor implements Runnable {

	private static final Logger logger = LoggerFactory.getLogger(BODeleteVotesProcessor.class);

	@Override
	public void run() {
		IMessage message = BOEventProcessorUtil.nextMessage(MessageType.BO_DELETE_VOTES);
		if (message == null) {
			return;
		}
		final IBODeleteVotes votes = (IBODeleteVotes) message.getPayload();
		Set<PermanentKey> denied;
		LocalizedErrorMessage error = null;
		try {
			denied = BOEventProcessorUtil.checkCanDelete(votes.getEntityId(), votes.getPublishingAppId(),
					votes.getPermanentKeyMap().keySet(), key -> votes.getPermanentKeyMap().get(key).getRowId());
		} catch (Exception e) {
			logger.error("checkCanDelete failed for {}", votes.getBOId(), e);
			denied = votes.getPermanentKeyMap().keySet();
			error = new LocalizedErrorMessage("BO_DELETE_VOTE_FAILED", e.toString());
		}
		synchronized (votes) {
			for (PermanentKey key : votes.getPermanentKeyMap().keySet()) {
				if (denied.contains(key)) {
					votes.getAcceptedPermanentKeys().remove(key);
					votes.getDeniedPermanentKeys().add(key);
				} else if (!votes.getDeniedPermanentKeys().contains(key)) {
					votes.getAcceptedPermanentKeys().add(key);
				}
			}
		}
		BOEventProcessorUtil.callMessageBusService("castBODeleteVotes",
				new Class[] { IBODeleteVotes.class, boolean.class, LocalizedErrorMessage.class }, votes, denied.isEmpty(),
				error);
	}
}
