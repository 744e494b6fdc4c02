// Stand-in for the platform: the in-memory message bus shared by the apps of the platform.
package com.norrovan.csp.ess.impl.messageBus;

import com.norrovan.csp.apprequest.api.AppRequestContext;
import com.norrovan.csp.cmr.api.IAppMetadataManager;
import com.norrovan.csp.cmr.api.metadata.userschema.type.businessObject.IBusinessObject;
import com.norrovan.csp.cmr.api.metadata.userschema.type.entity.IEntity;
import com.norrovan.csp.cmr.api.metadata.userschema.type.event.IEvent;
import com.norrovan.csp.common.base.exception.LocalizedErrorMessage;
import com.norrovan.csp.common.base.json.JSONObject;
import com.norrovan.csp.common.base.usertype.PermanentKey;
import com.norrovan.csp.common.base.util.RowIdInfo;
import com.norrovan.csp.ess.api.messageBus.BODeleteVoteTimeoutException;
import com.norrovan.csp.ess.api.messageBus.EventTraceTreeNode;
import com.norrovan.csp.ess.api.messageBus.IBODeleteVote;
import com.norrovan.csp.ess.api.messageBus.IBODeleteVotes;
import com.norrovan.csp.ess.api.messageBus.IBOEventPayload;
import com.norrovan.csp.ess.api.messageBus.ICloudServiceEventPayload;
import com.norrovan.csp.ess.api.messageBus.ICloudServiceEventPayload.CloudServiceEvent;
import com.norrovan.csp.ess.api.messageBus.ICspEventListener;
import com.norrovan.csp.ess.api.messageBus.ICspEventPayload;
import com.norrovan.csp.ess.api.messageBus.ICspEventSubscriber;
import com.norrovan.csp.ess.api.messageBus.IMessage;
import com.norrovan.csp.ess.api.messageBus.IMessage.MessageType;
import com.norrovan.csp.ess.api.messageBus.IMessageBus;
import com.norrovan.csp.ess.api.messageBus.IMessagePayload;
import com.norrovan.csp.ess.api.messageBus.ISubscriptionEvent;
import com.norrovan.csp.ess.impl.PlatformData;
import com.norrovan.csp.ess.impl.cmr.MetadataRecord;
import com.norrovan.csp.ess.impl.manager.EssManagerImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The platform has one bus: its state is static, so every instance (EssManagerImpl makes one,
 * getInstance() another) is the same bus. Each registered app has an inbox that broadcast fills;
 * processor classes, handler classes and the worker pools (one per message type) are the
 * platform's, as in a single-app deployment.
 */
public class MessageBusImpl implements IMessageBus {

	private static final Logger logger = LoggerFactory.getLogger(MessageBusImpl.class);
	private static final long VOTE_TIMEOUT_MILLIS = 5000L;
	private static final String CSP_EVENT_DISPATCHER_CLASS = "com.norrovan.csp.event.CspEventDispatcher";

	private static final MessageBusImpl INSTANCE = new MessageBusImpl();

	private static final Map<String, LinkedBlockingQueue<IMessage>> inboxes = new ConcurrentHashMap<String, LinkedBlockingQueue<IMessage>>();
	private static final Map<MessageType, String> processorClasses = new ConcurrentHashMap<MessageType, String>();
	private static final Map<MessageType, ExecutorService> pools = new EnumMap<MessageType, ExecutorService>(MessageType.class);
	private static final Map<String, ClassLoader> classLoaders = new ConcurrentHashMap<String, ClassLoader>();
	private static volatile Class systemEventHandlerClass;
	private static volatile Class cloudServiceEventHandlerClass;
	// app id -> event id -> subscribers; a list instance is never replaced, the dispatcher locks it
	private static final Map<String, Map<String, List<ICspEventSubscriber>>> subscribers = new ConcurrentHashMap<String, Map<String, List<ICspEventSubscriber>>>();
	// event trace trees: app id -> root nodes, all guarded by treeLock
	private static final Object treeLock = new Object();
	private static final Map<String, List<EventTraceTreeNode>> traceRoots = new HashMap<String, List<EventTraceTreeNode>>();
	// nodes whose event still has handler calls to come, with their number; a node absent here is handled
	private static final Map<EventTraceTreeNode, Integer> pendingHandlers = new HashMap<EventTraceTreeNode, Integer>();

	public static MessageBusImpl getInstance() {
		return INSTANCE;
	}

	// inboxes

	@Override
	public void register(String appId) {
		inboxes.putIfAbsent(appId, new LinkedBlockingQueue<IMessage>());
		logger.info("app {} registered on the message bus", appId);
	}

	@Override
	public void unregister(String appId) {
		inboxes.remove(appId);
		subscribers.remove(appId);
		logger.info("app {} unregistered from the message bus", appId);
	}

	@Override
	public IMessage getMessage(String appId) throws InterruptedException {
		LinkedBlockingQueue<IMessage> inbox = inboxes.get(appId);
		if (inbox == null) {
			throw new IllegalStateException("app " + appId + " is not registered on the message bus");
		}
		return inbox.take();
	}

	/** Puts the message into the inbox of every registered app, vote tickets first learning who must vote. */
	@Override
	public void broadcast(IMessage message) throws InterruptedException {
		List<String> appIds = new ArrayList<String>(inboxes.keySet());
		if (message.getPayload() instanceof Ticket) {
			((Ticket) message.getPayload()).expectVotesFrom(appIds);
		}
		for (String appId : appIds) {
			LinkedBlockingQueue<IMessage> inbox = inboxes.get(appId);
			if (inbox != null) {
				inbox.put(message);
			}
		}
	}

	/**
	 * For the BO stand-in, on commit: tells every app that a row of the BO was inserted, updated or
	 * deleted (type BO_INSERT, BO_UPDATE or BO_DELETE). boJson carries the row for update and delete.
	 */
	public void broadcastBOEvent(MessageType type, String boId, String entityId, Long rowId, JSONObject boJson,
			Long publishingUserId, String publishingAppId) {
		if (type != MessageType.BO_INSERT && type != MessageType.BO_UPDATE && type != MessageType.BO_DELETE) {
			throw new IllegalArgumentException("not a BO change: " + type);
		}
		BOEventPayload payload = new BOEventPayload(boId, publishingAppId, publishingUserId, entityId, rowId, boJson);
		try {
			broadcast(new Message(type, payload));
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	// registrations

	@Override
	public void registerProcessorClass(MessageType messageType, Class runnableClass) {
		processorClasses.put(messageType, runnableClass.getName());
	}

	@Override
	public void registerSystemEventHandlerClass(Class handlerClass) {
		systemEventHandlerClass = handlerClass;
	}

	@Override
	public void registerCloudServiceEventHandlerClass(Class handlerClass) {
		cloudServiceEventHandlerClass = handlerClass;
	}

	/** Kept for the app of the calling thread's request context. */
	@Override
	public void registerClassLoader(ClassLoader classLoader) {
		String appId = AppRequestContext.getAppRequestContext().getCurrAppId();
		if (appId == null) {
			throw new IllegalStateException("no current app to register the class loader for");
		}
		classLoaders.put(appId, classLoader);
	}

	@Override
	public ClassLoader getClassLoader(String appId) {
		return classLoaders.get(appId);
	}

	@Override
	public void runMe(Runnable worker) {
		Thread thread = new Thread(worker);
		thread.setDaemon(true);
		thread.start();
	}

	@Override
	public Class getSystemEventHandlerClass() {
		return systemEventHandlerClass;
	}

	@Override
	public Boolean systemEventHandlerClassExists() {
		return systemEventHandlerClass != null;
	}

	@Override
	public Class getCloudServiceEventHandlerClass() {
		return cloudServiceEventHandlerClass;
	}

	@Override
	public String getBODeleteVoteProcessorClass() {
		return processorClasses.get(MessageType.BO_DELETE_VOTE);
	}

	@Override
	public String getBODeleteVotesProcessorClass() {
		return processorClasses.get(MessageType.BO_DELETE_VOTES);
	}

	@Override
	public String getBOUpdateProcessorClass() {
		return processorClasses.get(MessageType.BO_UPDATE);
	}

	@Override
	public String getBODeleteProcessorClass() {
		return processorClasses.get(MessageType.BO_DELETE);
	}

	@Override
	public String getBOInsertProcessorClass() {
		return processorClasses.get(MessageType.BO_INSERT);
	}

	@Override
	public String getCloudServiceEventProcessorClass() {
		return processorClasses.get(MessageType.CLOUDSERVICE_EVENT);
	}

	@Override
	public String getCspEventDispatcherClass() {
		String className = processorClasses.get(MessageType.CSP_EVENT);
		return className != null ? className : CSP_EVENT_DISPATCHER_CLASS;
	}

	// worker pools, one per message type

	/**
	 * Workers are daemon threads carrying the creating thread's context class loader (the app's),
	 * through which the processors find the app's classes.
	 */
	private static void createPool(final MessageType type) {
		synchronized (pools) {
			ExecutorService pool = pools.get(type);
			if (pool != null && !pool.isShutdown()) {
				return;
			}
			final ClassLoader loader = Thread.currentThread().getContextClassLoader();
			final AtomicInteger count = new AtomicInteger();
			pools.put(type, Executors.newCachedThreadPool(runnable -> {
				Thread thread = new Thread(runnable, "MessageBus." + type.value() + "-" + count.incrementAndGet());
				thread.setDaemon(true);
				thread.setContextClassLoader(loader);
				return thread;
			}));
		}
	}

	private static void shutdownPool(MessageType type) {
		synchronized (pools) {
			ExecutorService pool = pools.remove(type);
			if (pool != null) {
				pool.shutdownNow();
			}
		}
	}

	private static void submit(MessageType type, Runnable worker) {
		ExecutorService pool;
		synchronized (pools) {
			pool = pools.get(type);
		}
		if (pool == null) {
			throw new IllegalStateException("no " + type.value() + " service pool");
		}
		pool.execute(worker);
	}

	@Override
	public void createBODeleteVoteServicePool() {
		createPool(MessageType.BO_DELETE_VOTE);
	}

	@Override
	public void createBODeleteVotesServicePool() {
		createPool(MessageType.BO_DELETE_VOTES);
	}

	@Override
	public void createBOUpdateServicePool() {
		createPool(MessageType.BO_UPDATE);
	}

	@Override
	public void createBODeleteServicePool() {
		createPool(MessageType.BO_DELETE);
	}

	@Override
	public void createBOInsertServicePool() {
		createPool(MessageType.BO_INSERT);
	}

	@Override
	public void createCspEventServicePool() {
		createPool(MessageType.CSP_EVENT);
	}

	@Override
	public void createCloudServiceEventServicePool() {
		createPool(MessageType.CLOUDSERVICE_EVENT);
	}

	@Override
	public void shutdownBODeleteVoteServicePool() {
		shutdownPool(MessageType.BO_DELETE_VOTE);
	}

	@Override
	public void shutdownBODeleteVotesServicePool() {
		shutdownPool(MessageType.BO_DELETE_VOTES);
	}

	@Override
	public void shutdownBOUpdateServicePool() {
		shutdownPool(MessageType.BO_UPDATE);
	}

	@Override
	public void shutdownBODeleteServicePool() {
		shutdownPool(MessageType.BO_DELETE);
	}

	@Override
	public void shutdownBOInsertServicePool() {
		shutdownPool(MessageType.BO_INSERT);
	}

	@Override
	public void shutdownCspEventServicePool() {
		shutdownPool(MessageType.CSP_EVENT);
	}

	@Override
	public void shutdownCloudServiceEventServicePool() {
		shutdownPool(MessageType.CLOUDSERVICE_EVENT);
	}

	@Override
	public void submitBODeleteVoteService(Runnable worker) {
		submit(MessageType.BO_DELETE_VOTE, worker);
	}

	@Override
	public void submitBODeleteVotesService(Runnable worker) {
		submit(MessageType.BO_DELETE_VOTES, worker);
	}

	@Override
	public void submitBOUpdateService(Runnable worker) {
		submit(MessageType.BO_UPDATE, worker);
	}

	@Override
	public void submitBODeleteService(Runnable worker) {
		submit(MessageType.BO_DELETE, worker);
	}

	@Override
	public void submitBOInsertService(Runnable worker) {
		submit(MessageType.BO_INSERT, worker);
	}

	@Override
	public void submitToCloudServiceEventProcessor(Runnable worker) {
		submit(MessageType.CLOUDSERVICE_EVENT, worker);
	}

	@Override
	public void submitToCspEventProcessor(Runnable worker) {
		submit(MessageType.CSP_EVENT, worker);
	}

	// BO delete votes

	@Override
	public IMessage composeBODeleteVoteMessage(String boId, Long boRowId, String createdByEntityId,
			PermanentKey permanentKey, Long publishingUserId, String publishingAppId) {
		return new Message(MessageType.BO_DELETE_VOTE, new BODeleteVote(boId, publishingAppId, publishingUserId,
				boRowId, createdByEntityId, permanentKey));
	}

	@Override
	public IMessage composeBODeleteVotesMessage(String boId, Map<PermanentKey, RowIdInfo> permanentKeyMap,
			boolean allOrNone, HashSet<PermanentKey> acceptedPermanentKeys,
			HashSet<PermanentKey> deniedPermanentKeys, Long publishingUserId, String publishingAppId) {
		return new Message(MessageType.BO_DELETE_VOTES, new BODeleteVotes(boId, publishingAppId, publishingUserId,
				entityIdOfBO(publishingAppId, boId), permanentKeyMap, allOrNone,
				acceptedPermanentKeys != null ? acceptedPermanentKeys : new HashSet<PermanentKey>(),
				deniedPermanentKeys != null ? deniedPermanentKeys : new HashSet<PermanentKey>()));
	}

	/** The id of the entity under the publishing app's BO (by id or name); the BO id when none is found. */
	private static String entityIdOfBO(String appId, String boId) {
		IAppMetadataManager metadata = EssManagerImpl.getInstance().getCmrAppMetadataManagerFactory()
				.getAppMetadataManager(appId);
		for (IEntity entity : metadata.getEntities(true).values()) {
			List<IBusinessObject> bos = metadata.getBusinessObjectsByEOName(entity.getName());
			if (bos == null) {
				continue;
			}
			for (IBusinessObject bo : bos) {
				if (boId.equals(bo.getId()) || boId.equals(bo.getName())) {
					return entity.getId();
				}
			}
		}
		return boId;
	}

	@Override
	public void castBODeleteVote(String appId, IBODeleteVote voteTicket, boolean result, LocalizedErrorMessage message) {
		((Ticket) voteTicket).vote(appId, result);
	}

	@Override
	public void castBODeleteVotes(String appId, IBODeleteVotes votesTicket, boolean result,
			LocalizedErrorMessage message) {
		((Ticket) votesTicket).vote(appId, result);
	}

	/** Waits for one vote from every app the ticket went to; the result is their AND (BODeleteVote.getResult()). */
	@Override
	public IBODeleteVote getVoteResult(IBODeleteVote voteTicket) throws InterruptedException,
			BODeleteVoteTimeoutException {
		((Ticket) voteTicket).await();
		return voteTicket;
	}

	/** As getVoteResult; when allOrNone and a key was denied, every key ends up denied. */
	@Override
	public IBODeleteVotes getVotesResult(IBODeleteVotes votesTicket) throws InterruptedException,
			BODeleteVoteTimeoutException {
		BODeleteVotes votes = (BODeleteVotes) votesTicket;
		votes.await();
		synchronized (votes) {
			if (votes.allOrNone && !votes.denied.isEmpty()) {
				votes.denied.addAll(votes.permanentKeyMap.keySet());
				votes.accepted.clear();
			}
		}
		return votes;
	}

	// cloud-service events

	@Override
	public IMessage composeCloudServiceEventMessage(CloudServiceEvent event, String entityId, Object entity) {
		return new Message(MessageType.CLOUDSERVICE_EVENT, new CloudServiceEventPayload(event, entityId, entity));
	}

	// CSP events

	@Override
	public List<ICspEventSubscriber> getCspEventSubscriberMap(String appId, String eventId) {
		return subscribers.computeIfAbsent(appId, k -> new ConcurrentHashMap<String, List<ICspEventSubscriber>>())
				.computeIfAbsent(eventId, k -> Collections.synchronizedList(new ArrayList<ICspEventSubscriber>()));
	}

	@Override
	public void subscribeToCspEvent(String appId, String eventId, ICspEventSubscriber subscriber) {
		getCspEventSubscriberMap(appId, eventId).add(subscriber);
		logger.info("app {} subscribed {} to event {}", appId, subscriber.getDisplayInfo(), eventId);
	}

	@Override
	public ICspEventSubscriber createCspEventSubscriber(String name, ICspEventListener listener, Long runAsUserId) {
		return new CspEventSubscriber(name, listener, runAsUserId);
	}

	/**
	 * The events of other apps that subscribe to the given one, from the "eventSubscriptions" list of
	 * the platform data: {publishingAppId, eventId, applicationId, id}. Never null.
	 */
	@Override
	public List<IEvent> getSubscriptionEvents(String publishingAppId, String eventId) {
		List<IEvent> events = new ArrayList<IEvent>();
		com.alibaba.fastjson.JSONArray mappings = PlatformData.get().getJSONArray("eventSubscriptions");
		if (mappings == null) {
			return events;
		}
		for (int i = 0; i < mappings.size(); i++) {
			com.alibaba.fastjson.JSONObject mapping = mappings.getJSONObject(i);
			if (eventId != null && eventId.equals(mapping.getString("eventId"))
					&& (publishingAppId == null || publishingAppId.equals(mapping.getString("publishingAppId")))) {
				events.add(new MetadataRecord.Event(mapping.getString("id"), mapping.getString("id"),
						mapping.getString("applicationId"), null));
			}
		}
		return events;
	}

	@Override
	public ICspEventPayload createCspEventPayload(String eventId, String boId, PermanentKey permanentKey,
			Long publishingUserId, String publishingAppId) {
		return new CspEventPayload(boId, publishingAppId, publishingUserId, eventId, permanentKey);
	}

	/** The event's trace node goes under parentNode, or starts a tree of the publishing app when there is none. */
	@Override
	public IMessage composeCspEventMessage(String eventId, String boId, PermanentKey permanentKey,
			Long publishingUserId, String publishingAppId, EventTraceTreeNode parentNode) {
		CspEventPayload payload = (CspEventPayload) createCspEventPayload(eventId, boId, permanentKey, publishingUserId,
				publishingAppId);
		payload.node = new EventTraceTreeNode(payload);
		synchronized (treeLock) {
			if (parentNode != null) {
				parentNode.addChild(payload.node);
			} else {
				traceRoots.computeIfAbsent(publishingAppId, k -> new ArrayList<EventTraceTreeNode>()).add(payload.node);
			}
		}
		return new Message(MessageType.CSP_EVENT, payload);
	}

	/**
	 * Adds the equivalent events of subscribing apps, then broadcasts. The event's trace node waits for
	 * one handler call per subscriber; an event nobody subscribed to leaves the tree at once.
	 */
	@Override
	public void broadcastCspEvent(IMessage message) throws InterruptedException {
		ICspEventPayload payload = (ICspEventPayload) message.getPayload();
		for (IEvent event : getSubscriptionEvents(payload.getPublishingAppId(), payload.getEventId())) {
			payload.addEquivalentSubscriptionEvent(event.getApplicationId(), event.getId());
		}
		EventTraceTreeNode node = payload.getEventTraceTreeNode();
		if (node != null) {
			int handlers = countSubscribers(payload);
			synchronized (treeLock) {
				pendingHandlers.put(node, handlers);
			}
			if (handlers == 0) {
				removeEventTraceTreeNode(payload.getPublishingAppId(), node);
			}
		}
		broadcast(message);
	}

	/** The subscribers the apps' dispatchers will hand the event to: by its own id in its own app, else by its equivalents. */
	private static int countSubscribers(ICspEventPayload payload) {
		int count = 0;
		for (String appId : inboxes.keySet()) {
			Map<String, List<ICspEventSubscriber>> byEvent = subscribers.get(appId);
			if (byEvent == null) {
				continue;
			}
			if (payload.getEventId().startsWith(appId.toLowerCase() + ".") || payload.getEventId().startsWith("com.norrovan.system")) {
				List<ICspEventSubscriber> direct = byEvent.get(payload.getEventId());
				count += direct == null ? 0 : direct.size();
				continue;
			}
			for (ISubscriptionEvent equivalent : payload.getEquivalentSubscriberEventList()) {
				List<ICspEventSubscriber> mapped = byEvent.get(equivalent.getEventId());
				if (appId.equals(equivalent.getDestApplicationId()) && mapped != null) {
					count += mapped.size();
				}
			}
		}
		return count;
	}

	// event trace trees

	/** The roots of the app's event trace trees: the events it published that are still being handled. */
	public static List<EventTraceTreeNode> getEventTraceTrees(String appId) {
		synchronized (treeLock) {
			List<EventTraceTreeNode> roots = traceRoots.get(appId);
			return roots == null ? new ArrayList<EventTraceTreeNode>() : new ArrayList<EventTraceTreeNode>(roots);
		}
	}

	/**
	 * Called when a handler of the node's event is done: once all are, the node leaves its tree, but only
	 * after the events published by its handlers (its children) have left too, so a chain stays visible.
	 */
	public static void removeEventTraceTreeNode(String appId, EventTraceTreeNode node) {
		if (node == null) {
			return;
		}
		synchronized (treeLock) {
			Integer pending = pendingHandlers.get(node);
			if (pending != null && pending > 1) {
				pendingHandlers.put(node, pending - 1);
				return;
			}
			pendingHandlers.remove(node);
			while (node != null && node.getChildCount() == 0 && !pendingHandlers.containsKey(node)) {
				EventTraceTreeNode parent = node.getParent();
				if (parent != null) {
					parent.removeChild(node);
				} else if (traceRoots.containsKey(appId)) {
					traceRoots.get(appId).remove(node);
				}
				node = parent;
			}
		}
	}

	// messages and payloads

	private static class Message implements IMessage {

		private final String id = UUID.randomUUID().toString();
		private final MessageType type;
		private final Object payload;

		Message(MessageType type, Object payload) {
			this.type = type;
			this.payload = payload;
		}

		@Override
		public String getId() {
			return id;
		}

		@Override
		public MessageType getType() {
			return type;
		}

		@Override
		public Object getPayload() {
			return payload;
		}

		@Override
		public String toString() {
			return type.value() + ":" + id;
		}
	}

	private static class Payload implements IMessagePayload {

		private final String boId;
		private final String publishingAppId;
		private final Long publishingUserId;

		Payload(String boId, String publishingAppId, Long publishingUserId) {
			this.boId = boId;
			this.publishingAppId = publishingAppId;
			this.publishingUserId = publishingUserId;
		}

		@Override
		public String getBOId() {
			return boId;
		}

		@Override
		public String getPublishingAppId() {
			return publishingAppId;
		}

		@Override
		public Long getPublishingUserId() {
			return publishingUserId;
		}
	}

	private static class CspEventPayload extends Payload implements ICspEventPayload {

		private final String eventId;
		private final PermanentKey permanentKey;
		private EventTraceTreeNode node;
		private final List<ISubscriptionEvent> equivalents = new CopyOnWriteArrayList<ISubscriptionEvent>();

		CspEventPayload(String boId, String publishingAppId, Long publishingUserId, String eventId,
				PermanentKey permanentKey) {
			super(boId, publishingAppId, publishingUserId);
			this.eventId = eventId;
			this.permanentKey = permanentKey;
		}

		@Override
		public String getEventId() {
			return eventId;
		}

		@Override
		public PermanentKey getPermanentKey() {
			return permanentKey;
		}

		@Override
		public EventTraceTreeNode getEventTraceTreeNode() {
			return node;
		}

		@Override
		public void addEquivalentSubscriptionEvent(final String destApplicationId, final String eventId) {
			equivalents.add(new ISubscriptionEvent() {

				@Override
				public String getDestApplicationId() {
					return destApplicationId;
				}

				@Override
				public String getEventId() {
					return eventId;
				}
			});
		}

		@Override
		public List<ISubscriptionEvent> getEquivalentSubscriberEventList() {
			return equivalents;
		}

		@Override
		public String toString() {
			return eventId + " of " + getPublishingAppId() + " on " + getBOId() + " " + permanentKey;
		}
	}

	private static class CspEventSubscriber implements ICspEventSubscriber {

		private final String name;
		private final ICspEventListener listener;
		private final Long runAsUserId;

		CspEventSubscriber(String name, ICspEventListener listener, Long runAsUserId) {
			this.name = name;
			this.listener = listener;
			this.runAsUserId = runAsUserId;
		}

		@Override
		public String getName() {
			return name;
		}

		@Override
		public ICspEventListener getCspEventListener() {
			return listener;
		}

		@Override
		public Long getRunAsUserId() {
			return runAsUserId;
		}

		@Override
		public String getDisplayInfo() {
			return name + " (" + listener.getClass().getName() + ", run as " + runAsUserId + ")";
		}
	}

	private static class BOEventPayload extends Payload implements IBOEventPayload {

		private final String entityId;
		private final Long rowId;
		private final JSONObject boJson;

		BOEventPayload(String boId, String publishingAppId, Long publishingUserId, String entityId, Long rowId,
				JSONObject boJson) {
			super(boId, publishingAppId, publishingUserId);
			this.entityId = entityId;
			this.rowId = rowId;
			this.boJson = boJson;
		}

		@Override
		public String getEntityId() {
			return entityId;
		}

		@Override
		public Long getBORowId() {
			return rowId;
		}

		@Override
		public JSONObject getBOJson() {
			return boJson;
		}
	}

	private static class CloudServiceEventPayload implements ICloudServiceEventPayload {

		private final CloudServiceEvent event;
		private final String entityId;
		private final Object entity;

		CloudServiceEventPayload(CloudServiceEvent event, String entityId, Object entity) {
			this.event = event;
			this.entityId = entityId;
			this.entity = entity;
		}

		@Override
		public CloudServiceEvent getEvent() {
			return event;
		}

		@Override
		public String getEntityId() {
			return entityId;
		}

		@Override
		public Object getEntity() {
			return entity;
		}
	}

	/** A delete-vote ticket: collects one vote per app it was broadcast to. */
	public static class Ticket extends Payload {

		private Set<String> voters = new HashSet<String>();
		private final Map<String, Boolean> votes = new HashMap<String, Boolean>();

		Ticket(String boId, String publishingAppId, Long publishingUserId) {
			super(boId, publishingAppId, publishingUserId);
		}

		synchronized void expectVotesFrom(List<String> appIds) {
			voters = new HashSet<String>(appIds);
		}

		synchronized void vote(String appId, boolean result) {
			votes.put(appId, result);
			notifyAll();
		}

		synchronized void await() throws InterruptedException, BODeleteVoteTimeoutException {
			long deadline = System.currentTimeMillis() + VOTE_TIMEOUT_MILLIS;
			while (!votes.keySet().containsAll(voters)) {
				long left = deadline - System.currentTimeMillis();
				if (left <= 0) {
					Set<String> missing = new HashSet<String>(voters);
					missing.removeAll(votes.keySet());
					throw new BODeleteVoteTimeoutException("no delete vote on " + getBOId() + " from " + missing);
				}
				wait(left);
			}
		}

		/** True when every app voted yes. */
		public synchronized boolean getResult() {
			for (String appId : voters) {
				if (!Boolean.TRUE.equals(votes.get(appId))) {
					return false;
				}
			}
			return true;
		}
	}

	public static class BODeleteVote extends Ticket implements IBODeleteVote {

		private final Long boRowId;
		private final String createdByEntityId;
		private final PermanentKey permanentKey;

		BODeleteVote(String boId, String publishingAppId, Long publishingUserId, Long boRowId,
				String createdByEntityId, PermanentKey permanentKey) {
			super(boId, publishingAppId, publishingUserId);
			this.boRowId = boRowId;
			this.createdByEntityId = createdByEntityId;
			this.permanentKey = permanentKey;
		}

		@Override
		public Long getBORowId() {
			return boRowId;
		}

		@Override
		public String getCreatedByEntityId() {
			return createdByEntityId;
		}

		public PermanentKey getPermanentKey() {
			return permanentKey;
		}
	}

	public static class BODeleteVotes extends Ticket implements IBODeleteVotes {

		private final String entityId;
		private final Map<PermanentKey, RowIdInfo> permanentKeyMap;
		private final boolean allOrNone;
		private final Set<PermanentKey> accepted;
		private final Set<PermanentKey> denied;

		BODeleteVotes(String boId, String publishingAppId, Long publishingUserId, String entityId,
				Map<PermanentKey, RowIdInfo> permanentKeyMap, boolean allOrNone, Set<PermanentKey> accepted,
				Set<PermanentKey> denied) {
			super(boId, publishingAppId, publishingUserId);
			this.entityId = entityId;
			this.permanentKeyMap = permanentKeyMap;
			this.allOrNone = allOrNone;
			this.accepted = accepted;
			this.denied = denied;
		}

		@Override
		public String getEntityId() {
			return entityId;
		}

		@Override
		public Map<PermanentKey, RowIdInfo> getPermanentKeyMap() {
			return permanentKeyMap;
		}

		@Override
		public Set<PermanentKey> getAcceptedPermanentKeys() {
			return accepted;
		}

		@Override
		public Set<PermanentKey> getDeniedPermanentKeys() {
			return denied;
		}
	}
}
