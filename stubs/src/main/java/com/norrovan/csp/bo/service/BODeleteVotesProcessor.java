// Stand-in for the platform: lets the app's SystemEventHandler vote on deleting a set of BO rows.
package com.norrovan.csp.bo.service;

import com.norrovan.csp.cmr.api.IAppMetadataManager;
import com.norrovan.csp.cmr.api.metadata.userschema.type.businessObject.IBusinessObject;
import com.norrovan.csp.cmr.api.metadata.userschema.type.entity.IEntity;
import com.norrovan.csp.common.base.exception.LocalizedErrorMessage;
import com.norrovan.csp.common.base.usertype.PermanentKey;
import com.norrovan.csp.common.base.util.RowIdInfo;
import com.norrovan.csp.ess.api.messageBus.IBODeleteVotes;
import com.norrovan.csp.ess.api.messageBus.IMessage;
import com.norrovan.csp.ess.api.messageBus.IMessage.MessageType;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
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
		final Set<PermanentKey> denied = new HashSet<PermanentKey>();
		LocalizedErrorMessage error = null;
		final Class handlerClass = BOEventProcessorUtil.platform().getMessageBus().getSystemEventHandlerClass();
		if (handlerClass != null) {
			try {
				String appId = BOEventProcessorUtil.currentAppId();
				IAppMetadataManager metadata = BOEventProcessorUtil.metadata(appId);
				final IEntity entity = metadata.getEntityById(votes.getEntityId());
				final List<IBusinessObject> bos = BOEventProcessorUtil.affectedBusinessObjects(metadata, entity);
				BOEventProcessorUtil.runInBoSession(appId, session -> {
					Object handler = handlerClass.newInstance();
					for (Map.Entry<PermanentKey, RowIdInfo> entry : votes.getPermanentKeyMap().entrySet()) {
						if (!(Boolean) BOEventProcessorUtil.invokeHandler(handler, "checkCanDelete", session,
								votes.getPublishingAppId(), entity, entry.getValue().getRowId(), bos)) {
							denied.add(entry.getKey());
						}
					}
				});
			} catch (Exception e) {
				logger.error("checkCanDelete failed for {}", votes.getBOId(), e);
				denied.addAll(votes.getPermanentKeyMap().keySet());
				error = new LocalizedErrorMessage("BO_DELETE_VOTE_FAILED", e.toString());
			}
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
