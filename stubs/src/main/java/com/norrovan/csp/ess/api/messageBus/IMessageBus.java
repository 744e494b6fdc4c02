// Stand-in for the platform: the bus that carries BO, CSP and cloud-service messages between apps.
package com.norrovan.csp.ess.api.messageBus;

import com.norrovan.csp.cmr.api.metadata.userschema.type.event.IEvent;
import com.norrovan.csp.common.base.exception.LocalizedErrorMessage;
import com.norrovan.csp.common.base.usertype.PermanentKey;
import com.norrovan.csp.common.base.util.RowIdInfo;
import com.norrovan.csp.ess.api.messageBus.ICloudServiceEventPayload.CloudServiceEvent;
import com.norrovan.csp.ess.api.messageBus.IMessage.MessageType;

import java.util.HashSet;
import java.util.List;
import java.util.Map;

public interface IMessageBus {

	void register(String appId);

	void unregister(String appId);

	IMessage getMessage(String appId) throws InterruptedException;

	void registerProcessorClass(MessageType messageType, Class runnableClass);

	void registerSystemEventHandlerClass(Class handlerClass);

	void registerCloudServiceEventHandlerClass(Class handlerClass);

	void registerClassLoader(ClassLoader classLoader);

	ClassLoader getClassLoader(String appId);

	void runMe(Runnable worker);

	Class getSystemEventHandlerClass();

	Boolean systemEventHandlerClassExists();

	Class getCloudServiceEventHandlerClass();

	void createBODeleteVoteServicePool();

	void createBODeleteVotesServicePool();

	void createBOUpdateServicePool();

	void createBODeleteServicePool();

	void createBOInsertServicePool();

	void createCspEventServicePool();

	void createCloudServiceEventServicePool();

	void shutdownBODeleteVoteServicePool();

	void shutdownBODeleteVotesServicePool();

	void shutdownBOUpdateServicePool();

	void shutdownBODeleteServicePool();

	void shutdownBOInsertServicePool();

	void shutdownCspEventServicePool();

	void shutdownCloudServiceEventServicePool();

	String getBODeleteVoteProcessorClass();

	String getBODeleteVotesProcessorClass();

	String getBOUpdateProcessorClass();

	String getBODeleteProcessorClass();

	String getBOInsertProcessorClass();

	String getCloudServiceEventProcessorClass();

	String getCspEventDispatcherClass();

	void submitBODeleteVoteService(Runnable worker);

	void submitBODeleteVotesService(Runnable worker);

	void submitBOUpdateService(Runnable worker);

	void submitBODeleteService(Runnable worker);

	void submitBOInsertService(Runnable worker);

	void submitToCloudServiceEventProcessor(Runnable worker);

	void submitToCspEventProcessor(Runnable worker);

	void castBODeleteVote(String appId, IBODeleteVote voteTicket, boolean result, LocalizedErrorMessage message);

	void castBODeleteVotes(String appId, IBODeleteVotes votesTicket, boolean result, LocalizedErrorMessage message);

	List<ICspEventSubscriber> getCspEventSubscriberMap(String appId, String eventId);

	void subscribeToCspEvent(String appId, String eventId, ICspEventSubscriber subscriber);

	ICspEventSubscriber createCspEventSubscriber(String name, ICspEventListener listener, Long runAsUserId);

	List<IEvent> getSubscriptionEvents(String publishingAppId, String eventId);

	ICspEventPayload createCspEventPayload(String eventId, String boId, PermanentKey permanentKey,
			Long publishingUserId, String publishingAppId);

	IMessage composeCspEventMessage(String eventId, String boId, PermanentKey permanentKey,
			Long publishingUserId, String publishingAppId, EventTraceTreeNode parentNode);

	void broadcastCspEvent(IMessage message) throws InterruptedException;

	void broadcast(IMessage message) throws InterruptedException;

	IBODeleteVote getVoteResult(IBODeleteVote voteTicket) throws InterruptedException, BODeleteVoteTimeoutException;

	IBODeleteVotes getVotesResult(IBODeleteVotes votesTicket) throws InterruptedException, BODeleteVoteTimeoutException;

	IMessage composeCloudServiceEventMessage(CloudServiceEvent event, String entityId, Object entity);

	IMessage composeBODeleteVoteMessage(String boId, Long boRowId, String createdByEntityId,
			PermanentKey permanentKey, Long publishingUserId, String publishingAppId);

	IMessage composeBODeleteVotesMessage(String boId, Map<PermanentKey, RowIdInfo> permanentKeyMap,
			boolean allOrNone, HashSet<PermanentKey> acceptedPermanentKeys,
			HashSet<PermanentKey> deniedPermanentKeys, Long publishingUserId, String publishingAppId);
}
