/*
 * Provides static entry points through which this app puts messages on the shared IMessageBus:
 * delete-vote requests that wait for the collected result, cloud-service entity events, and CSP
 * events. Each public method builds its message through a bus compose call, which also receives
 * the current app user id and this app's id where its signature takes them, then broadcasts it.
 * CSP events go through broadcastCspEvent rather than broadcast. An InterruptedException while
 * posting is rethrown as a fresh InterruptedException carrying a fixed message.
 */
package com.norrovan.csp.messageBus;

import com.norrovan.csp.appmanager.AppWorkManager;
import com.norrovan.csp.cmr.api.metadata.type.event.IEventsEnum;
import com.norrovan.csp.common.base.json.JSONObject;
import com.norrovan.csp.common.base.usertype.PermanentKey;
import com.norrovan.csp.common.base.util.RowIdInfo;
import com.norrovan.csp.common.base.util.ValidateAccess;
import com.norrovan.csp.ess.api.messageBus.BODeleteVoteTimeoutException;
import com.norrovan.csp.ess.api.messageBus.IBODeleteVote;
import com.norrovan.csp.ess.api.messageBus.IBODeleteVotes;
import com.norrovan.csp.ess.api.messageBus.ICloudServiceEventPayload.CloudServiceEvent;
import com.norrovan.csp.ess.api.messageBus.ICspEventPayload;
import com.norrovan.csp.ess.api.messageBus.IMessage;
import com.norrovan.csp.ess.api.messageBus.IMessageBus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ValidateAccess
public class MessagePublisher {

	private static final Logger logger = LoggerFactory
			.getLogger(MessagePublisher.class);
	/**
	 * Captured once, when the class loads.
	 */
	private static final String appId = AppWorkManager.getCurrentAppId();
	private static final IMessageBus messageBus = AppWorkManager
			.getMessageBus();

	/**
	 * compose message, post to messageBus and wait for the vote result
	 * 
	 * @throws InterruptedException
	 * @throws BODeleteVoteTimeoutException 
	 */
	@ValidateAccess
	public static IBODeleteVote getBODeleteVote(String boId, Long boRowId, String createdByEntityId,
			PermanentKey permanentKey) throws InterruptedException, BODeleteVoteTimeoutException {

		// The payload created here is also the ticket later passed to getVoteResult, so the
		// message must be broadcast before the wait begins.
		IMessage message = composeBODeleteVoteMessage(boId, boRowId,
						createdByEntityId, permanentKey);

		try {
			postBroadcastMessage(message);
		} catch (InterruptedException e) {
			throw new InterruptedException("post Message Interrupted");
		}

		// Waits on the bus for the outcome; the bus can end the wait with
		// BODeleteVoteTimeoutException.
		return messageBus.getVoteResult((IBODeleteVote) message.getPayload());
	}

	/**
     * compose message, post to messageBus and wait for the votes result
     * 
     * @throws InterruptedException
     * @throws BODeleteVoteTimeoutException 
     */
    @ValidateAccess
    public static IBODeleteVotes getBODeleteVotes(String boId, Map<PermanentKey, RowIdInfo> permanentKeyMap,
            boolean allOrNone, HashSet<PermanentKey> acceptedPermanentKeys,
            HashSet<PermanentKey> deniedPermanentKeys) throws InterruptedException, BODeleteVoteTimeoutException {

        // allOrNone and both key sets are handed to the bus unchanged, and the payload again
        // serves as the ticket for the wait.
        IMessage message = composeBODeleteVotesMessage(boId, permanentKeyMap, allOrNone, acceptedPermanentKeys,
                deniedPermanentKeys);

        try {
            postBroadcastMessage(message);
        } catch (InterruptedException e) {
            throw new InterruptedException("post Message Interrupted");
        }

        // Same wait as getBODeleteVote, for the multi-key ticket.
        return messageBus.getVotesResult((IBODeleteVotes) message.getPayload());
    }

    /**
     * called when broadcast BO update/delete event
     * @param eventId cloud service event
     * @param entityId bo entity id
     * @param entity update/delete bo
     */
	@ValidateAccess
	public static void publishCloudServiceUpdateDeleteEvent(CloudServiceEvent eventId, String entityId,
			JSONObject entity) throws InterruptedException {
		// The entity goes to the bus as a plain Object; the insert path sends a List of ids
		// instead.
		IMessage message = composeCloudServiceEventMessage(eventId, entityId,
				entity);

		try {
			postBroadcastMessage(message);
		} catch (InterruptedException e) {
			throw new InterruptedException("post Message Interrupted");
		}
	}

	/**
     * called when broadcast BO add entity event
     * @param entityId bo entity id
     * @param id entity primary key id
     */
	@ValidateAccess
	public static void publishCloudServiceInsertEvent(String entityId, Long id) throws InterruptedException {
		// Wraps one id in a one-element list, so id 7 becomes [7] and takes the list overload with
		// ADD_ENTITY.
		List<Long> ids = new ArrayList<Long>(1);
        ids.add(id);
		publishCloudServiceInsertEvent(entityId, ids);
	}

	/**
     * called when broadcast BO insert event
     * @param entityId bo entity id
     * @param ids inserted entity primary key ids
     */
	@ValidateAccess
	public static void publishCloudServiceInsertEvent(String entityId, List<Long> ids) throws InterruptedException {
		// Insert events are always tagged ADD_ENTITY; update and delete go through
		// publishCloudServiceUpdateDeleteEvent.
		IMessage message = composeCloudServiceEventMessage(CloudServiceEvent.ADD_ENTITY, entityId, ids);

		try {
			postBroadcastMessage(message);
		} catch (InterruptedException e) {
			throw new InterruptedException("post Message Interrupted");
		}
	}

	private static IMessage composeCloudServiceEventMessage(CloudServiceEvent eventId, String entityId,
        					   Object entity) {
		// entity may be a JSONObject or a List of Long, depending on the caller.
		return messageBus.composeCloudServiceEventMessage(eventId, entityId, entity);
	}

	@ValidateAccess
	public static ICspEventPayload publishCspEvent(final IEventsEnum event,
			final String boId, final PermanentKey permanentKey) throws InterruptedException {

		final String eventId = event.getEventId();
		// The compose step also records the current event trace node from AppWorkManager.
		IMessage message = composeCSPEventMessage(eventId, boId, permanentKey);

		// permanentKey must be non-null: toString() is called on it to build the log arguments
		// even when debug logging is off.
		logger.debug("Publish CSP Event: {}, bo: {}, permanentKey: {}", eventId, boId, permanentKey.toString());

		try {
			postCspEventBroadcastMessage(message);
		} catch (InterruptedException e) {
			throw new InterruptedException("post Message Interrupted");
		}

		// Returns the payload of the message that was broadcast, so the caller sees the event as
		// published.
		return (ICspEventPayload)message.getPayload();

	}

	private static void postCspEventBroadcastMessage(IMessage message)
			throws InterruptedException {
		messageBus.broadcastCspEvent(message);
	}

	private static IMessage composeCSPEventMessage(final String eventId,
												   final String boId, PermanentKey permanentKey) {
		return messageBus.composeCspEventMessage(eventId, boId,
				permanentKey, AppWorkManager.getCurrAppUserId(), appId, 
				AppWorkManager.getEventTraceTreeNode());

	}

	private static void postBroadcastMessage(IMessage message)
			throws InterruptedException {
		// Used for vote and cloud-service messages; CSP events use postCspEventBroadcastMessage
		// instead.
		messageBus.broadcast(message);
	}

    private static IMessage composeBODeleteVoteMessage(String boId, Long boRowId, String createdByEntityId,
            PermanentKey permanentKey) {
        // Adds the current app user id and this app's id to the caller's arguments.
        return messageBus.composeBODeleteVoteMessage(boId, boRowId, createdByEntityId, permanentKey,
                AppWorkManager.getCurrAppUserId(), appId);

    }
   
	private static IMessage composeBODeleteVotesMessage(String boId, Map<PermanentKey, RowIdInfo> permanentKeyMap,
            boolean allOrNone, HashSet<PermanentKey> acceptedPermanentKeys,
            HashSet<PermanentKey> deniedPermanentKeys) {

        // Adds the same user and app ids as the single-vote compose call.
        return messageBus.composeBODeleteVotesMessage(boId, permanentKeyMap, allOrNone, acceptedPermanentKeys,
                deniedPermanentKeys, AppWorkManager.getCurrAppUserId(), appId);

    }
}
