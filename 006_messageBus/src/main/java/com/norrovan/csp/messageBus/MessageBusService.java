/*
 * Connects one app to the shared IMessageBus as a process-wide singleton. It forwards processor,
 * handler and class-loader registrations to the bus. On start() it builds one LinkedBlockingQueue
 * per MessageType, has the bus create its service pools, and launches a dispatcher thread and a
 * MessageProcessor thread. MessageProcessor reads this app's messages and calls the
 * package-private process methods here: each puts the message on its type's queue and, for every
 * type except CSP_EVENT, submits a fresh instance of the registered processor class to the
 * matching pool. stop() interrupts both threads, waits briefly for each and shuts the pools down,
 * so a later start() can rebuild everything. Static helpers pass votes, CSP event subscriptions
 * and payload creation to the bus under this app's id.
 */
package com.norrovan.csp.messageBus;

import com.norrovan.csp.appmanager.AppWorkManager;
import com.norrovan.csp.cmr.api.metadata.type.event.IEventsEnum;
import com.norrovan.csp.cmr.api.metadata.userschema.type.event.IEvent;
import com.norrovan.csp.common.base.exception.LocalizedErrorMessage;
import com.norrovan.csp.common.base.usertype.PermanentKey;
import com.norrovan.csp.common.base.util.ExceptionUtils;
import com.norrovan.csp.common.base.util.ValidateAccess;
import com.norrovan.csp.ess.api.messageBus.IBODeleteVote;
import com.norrovan.csp.ess.api.messageBus.IBODeleteVotes;
import com.norrovan.csp.ess.api.messageBus.ICspEventListener;
import com.norrovan.csp.ess.api.messageBus.ICspEventPayload;
import com.norrovan.csp.ess.api.messageBus.ICspEventSubscriber;
import com.norrovan.csp.ess.api.messageBus.IMessage;
import com.norrovan.csp.ess.api.messageBus.IMessage.MessageType;
import com.norrovan.csp.ess.api.messageBus.IMessageBus;

import java.lang.reflect.Constructor;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ValidateAccess
public class MessageBusService {

	private static final Logger logger = LoggerFactory.getLogger(MessageBusService.class);
	public static final String CSP_EVENT_PROCESSOR_CLASS_NAME = "com.norrovan.csp.event.CspEventProcessorThread";

	/**
	 * Initialised before messageBus and appId in static order, which works only because the
	 * constructor touches neither field.
	 */
	private static final MessageBusService msgBusService = new MessageBusService();
	/**
	 * Stays null if start() could not load or instantiate the dispatcher class; stop() checks for
	 * that.
	 */
	private Thread cspEventDispatcherThread;
	// MessageProcessor thread, the main message processing loop
	private Thread messageProcessorThread;
	/**
	 * Read and written only inside the synchronized start() and stop(), so the two calls never
	 * interleave on this flag.
	 */
	private boolean started = false;

	/**
	 * Both values are captured once, when the class loads; the static helpers use this appId even
	 * if the current app id is looked up differently later.
	 */
	private static final IMessageBus messageBus = AppWorkManager.getMessageBus();
	private static final String appId = AppWorkManager.getCurrentAppId();

	// one queue per message type, keyed by the message type value
	private static ConcurrentHashMap<String, LinkedBlockingQueue<IMessage>> msgTypeQueues;

	/**
	 * Private so that getInstance() returns the one shared instance.
	 */
	private MessageBusService() {
		// do nothing
	}

	public static MessageBusService getInstance() {
		return msgBusService;
	}

	public void unregisterApp() {
		// Looks up the current app id at call time rather than using the cached appId field.
		messageBus.unregister(AppWorkManager.getCurrentAppId());
	}

	/**
	 * Rejects any class that does not implement Runnable with a RuntimeException before the bus
	 * sees it, because the process methods later cast new instances to Runnable and submit them to
	 * a pool. The sibling methods below apply the same check for their own message types.
	 */
	public void regitsterBODeleteVoteProcessorClass(
			Class runnableClass) {
		if (!Runnable.class.isAssignableFrom(runnableClass)) {
			throw new RuntimeException("class " + runnableClass
					+ " must implement Runnable");
		}
		messageBus.registerProcessorClass(MessageType.BO_DELETE_VOTE,
				runnableClass);
	}
	
	public void regitsterBODeleteVotesProcessorClass(
			Class runnableClass) {
		if (!Runnable.class.isAssignableFrom(runnableClass)) {
			throw new RuntimeException("class " + runnableClass
					+ " must implement Runnable");
		}
		messageBus.registerProcessorClass(MessageType.BO_DELETE_VOTES,
				runnableClass);
	}

	public void regitsterBOUpdateProcessorClass(Class runnableClass) {
		if (!Runnable.class.isAssignableFrom(runnableClass)) {
			throw new RuntimeException("class " + runnableClass
					+ " must implement Runnable");
		}
		messageBus.registerProcessorClass(MessageType.BO_UPDATE, runnableClass);
	}

	public void regitsterBODeleteProcessorClass(
			Class runnableClass) {
		if (!Runnable.class.isAssignableFrom(runnableClass)) {
			throw new RuntimeException("class " + runnableClass
					+ " must implement Runnable");
		}
		messageBus.registerProcessorClass(MessageType.BO_DELETE, runnableClass);
	}

	public void regitsterBOInsertProcessorClass(
			Class runnableClass) {
		if (!Runnable.class.isAssignableFrom(runnableClass)) {
			throw new RuntimeException("class " + runnableClass
					+ " must implement Runnable");
		}
		messageBus.registerProcessorClass(MessageType.BO_INSERT, runnableClass);
	}

	public void regitsterCspEventProcessorClass(Class runnableClass) {
		if (!Runnable.class.isAssignableFrom(runnableClass)) {
			throw new RuntimeException("class " + runnableClass
					+ " must implement Runnable");
		}
		messageBus.registerProcessorClass(MessageType.CSP_EVENT, runnableClass);
	}

	public void regitsterCloudServiceEventProcessorClass(Class runnableClass) {
		if (!Runnable.class.isAssignableFrom(runnableClass)) {
			throw new RuntimeException("class " + runnableClass
					+ " must implement Runnable");
		}
		messageBus.registerProcessorClass(MessageType.CLOUDSERVICE_EVENT, runnableClass);
	}
	
	/**
	 * Handler classes, unlike processor classes, are passed on without the Runnable check.
	 */
	public void regitsterSystemEventHandlerClass(Class handlerClass) {
		messageBus.registerSystemEventHandlerClass(handlerClass);
	}
	
	public void regitsterCloudServiceEventHandlerClass(Class handlerClass) {
		messageBus.registerCloudServiceEventHandlerClass(handlerClass);
	}
	
	public void regitsterAppClassLoader(ClassLoader appClassLoader) {
		messageBus.registerClassLoader(appClassLoader);
	}
	
	public ClassLoader getClassLoader(String appId) {
		return messageBus.getClassLoader(appId);
	}

	public void runMyThread(Runnable worker) {
		messageBus.runMe(worker);
	}

	public Class getSystemEventHandlerClass() {
		return messageBus.getSystemEventHandlerClass();
	}
	
	public Boolean systemEventHandlerClassExists() {
		return messageBus.systemEventHandlerClassExists();
	}

	//This function may get called multiple times,
	//so it is synchronized and guarded by a boolean flag.
	public synchronized void start() {
		// A second start() while already started does nothing.
		if (!started) {
			// msgType queues managed in map; made on the first start, emptied on a later one, as the
			// processors (e.g. CspEventDispatcher) keep the queue they got
			if (msgTypeQueues != null) {
				for (LinkedBlockingQueue<IMessage> queue : msgTypeQueues.values()) {
					queue.clear();
				}
			} else {
				msgTypeQueues = new ConcurrentHashMap<String, LinkedBlockingQueue<IMessage>>();

				// Keys are messageType.value(), the same key every lookup uses, and every
				// MessageType gets a queue, so a lookup for a defined type finds one after the
				// first start.
				for (MessageType messageType : MessageType.values()) {
					msgTypeQueues.put(messageType.value(),
							new LinkedBlockingQueue<IMessage>());
				}
			}

			// Pools are created before either thread starts, so the first dispatched message
			// already has a pool to be submitted to.
			messageBus.createBODeleteVoteServicePool();
			messageBus.createBODeleteVotesServicePool();
			messageBus.createBOUpdateServicePool();
			messageBus.createBODeleteServicePool();
			messageBus.createBOInsertServicePool();

			messageBus.createCspEventServicePool();
			messageBus.createCloudServiceEventServicePool();

			// start the CspEventDispatcherThread
			String cspEventDispatcherClassName = messageBus.getCspEventDispatcherClass();
			try {
				logger.debug("creating instance of {}",
						cspEventDispatcherClassName);
				// The dispatcher is built through its no-arg constructor from the class name the
				// bus supplies. A load or instantiation failure is logged, and startup continues
				// without a dispatcher. Any other exception escapes start() with started still
				// false.
				@SuppressWarnings("unchecked")
				Class<Runnable> cspEventDispatcherClass = (Class<Runnable>) Class
						.forName(cspEventDispatcherClassName);

				cspEventDispatcherThread = new Thread(
						cspEventDispatcherClass.newInstance());
				cspEventDispatcherThread.start();
				logger.info("CSP Event Dispatcher thread {} started",
						cspEventDispatcherThread.getName());
			} catch (ClassNotFoundException | InstantiationException
					| IllegalAccessException e) {
				logger.info(ExceptionUtils.convertExceptionStackToString(e));

				logger.debug("creating instance of {} failed",
						cspEventDispatcherClassName);
			}

			// start the MessageProcessor main loop
			messageProcessorThread = new Thread(new MessageProcessor());
			// The name combines the app id and the thread id, for example
			// "app1.MessageProcessor.42" for app app1 and thread id 42.
			messageProcessorThread.setName(AppWorkManager.getCurrentAppId()
					+ ".MessageProcessor." + messageProcessorThread.getId());
			messageProcessorThread.start();
			
			logger.info("message Processor thread {} started",
					messageProcessorThread.getName());
			// Set only after both threads have been launched, so a failed start can be retried.
			started = true;

			logger.info("MessageBusService for App: {} started",
					AppWorkManager.getCurrentAppId());

		}

	}

	//This function may get called multiple times,
	//so it is synchronized and guarded by a boolean flag
	public synchronized void stop() {
		// stop() before start(), or a repeated stop(), returns at once.
		if (!started) {
			return;
		}
		
		// MessageProcessor ends its loop on InterruptedException. join waits at most 1000 ms, and
		// stop() carries on even if the thread is still alive.
		messageProcessorThread.interrupt();
		try {
			messageProcessorThread.join(1000);
		} catch (InterruptedException e) {
			logger.info("waiting for MessageProcessor interrupted");
		}

		// null when start() could not create the dispatcher
		if (cspEventDispatcherThread != null) {
			cspEventDispatcherThread.interrupt();
			try {
				cspEventDispatcherThread.join(1000);
			} catch (InterruptedException e) {
				logger.info("waiting for cspEventDispatchThread interrupted");
			}
		}

		// Pools shut down only after both threads have been interrupted, which limits new
		// submissions during shutdown.
		messageBus.shutdownCspEventServicePool();
		messageBus.shutdownCloudServiceEventServicePool();
		messageBus.shutdownBODeleteVoteServicePool();
		messageBus.shutdownBODeleteVotesServicePool();
		messageBus.shutdownBOUpdateServicePool();
		messageBus.shutdownBODeleteServicePool();
		messageBus.shutdownBOInsertServicePool();
		// a later start() starts it again
		started = false;
		logger.info("MessageBusService for App: {} stopped",
				AppWorkManager.getCurrentAppId());

	}

	void processBODeleteVote(IMessage message) throws InterruptedException {
		// Enqueues first, then loads the processor class by name and submits a fresh instance for
		// every message. If loading fails, the failure is logged and the message stays queued with
		// no processor submitted for it. An InterruptedException from put propagates to
		// MessageProcessor and ends its loop.
		msgTypeQueues.get(MessageType.BO_DELETE_VOTE.value()).put(message);
		// get the class from the processor list
		String className = messageBus.getBODeleteVoteProcessorClass();

		try {
			logger.debug("creating instance of {}", className);
			@SuppressWarnings("unchecked")
			Class<Runnable> boProcessorClass = (Class<Runnable>) Class
					.forName(className);
			messageBus.submitBODeleteVoteService(boProcessorClass.newInstance());
		} catch (ClassNotFoundException | InstantiationException
				| IllegalAccessException e) {
			logger.info(ExceptionUtils.convertExceptionStackToString(e));

			logger.debug("creating instance of {} failed", className);
		}

	}
	
	/**
	 * Same enqueue-then-submit sequence as processBODeleteVote, using the BO_DELETE_VOTES queue
	 * and pool.
	 */
	void processBODeleteVotes(IMessage message) throws InterruptedException {
		msgTypeQueues.get(MessageType.BO_DELETE_VOTES.value()).put(message);
		// get the class from the processor list
		String className = messageBus.getBODeleteVotesProcessorClass();
	    
		try {
			logger.debug("creating instance of {}", className);
			@SuppressWarnings("unchecked")
			Class<Runnable> boProcessorClass = (Class<Runnable>) Class.forName(className);
			messageBus.submitBODeleteVotesService(boProcessorClass.newInstance());
		} catch (ClassNotFoundException | InstantiationException
				| IllegalAccessException e) {
			logger.info(ExceptionUtils.convertExceptionStackToString(e));

			logger.debug("creating instance of {} failed", className);
		}
		
	}

	/**
	 * Same sequence for BO_UPDATE messages.
	 */
	void processBOUpdate(IMessage message) throws InterruptedException {
		msgTypeQueues.get(MessageType.BO_UPDATE.value()).put(message);
		// get the class from the processor list
		String className = messageBus.getBOUpdateProcessorClass();

		try {
			logger.debug("creating instance of {}", className);
			@SuppressWarnings("unchecked")
			Class<Runnable> boProcessorClass = (Class<Runnable>) Class.forName(className);
			messageBus.submitBOUpdateService(boProcessorClass.newInstance());
		} catch (ClassNotFoundException | InstantiationException
				| IllegalAccessException e) {
			logger.info(ExceptionUtils.convertExceptionStackToString(e));

			logger.debug("creating instance of {} failed", className);
		}

	}

	/**
	 * Same sequence for BO_DELETE messages.
	 */
	void processBODelete(IMessage message) throws InterruptedException {
		msgTypeQueues.get(MessageType.BO_DELETE.value()).put(message);
		// get the class from the processor list
		String className = messageBus.getBODeleteProcessorClass();
				
		try {
			logger.debug("creating instance of {}", className);
			@SuppressWarnings("unchecked")
			Class<Runnable> boProcessorClass = (Class<Runnable>) Class.forName(className);
			messageBus.submitBODeleteService(boProcessorClass.newInstance());
		} catch (ClassNotFoundException | InstantiationException
				| IllegalAccessException e) {
			logger.info(ExceptionUtils.convertExceptionStackToString(e));

			logger.debug("creating instance of {} failed", className);
		}

	}

	/**
	 * Same sequence for BO_INSERT messages.
	 */
	void processBOInsert(IMessage message) throws InterruptedException {
		msgTypeQueues.get(MessageType.BO_INSERT.value()).put(message);
		// get the class from the processor list
		String className = messageBus.getBOInsertProcessorClass();

		try {
			logger.debug("creating instance of {}", className);
			@SuppressWarnings("unchecked")
			Class<Runnable> boProcessorClass = (Class<Runnable>) Class.forName(className);
			messageBus.submitBOInsertService(boProcessorClass.newInstance());
		} catch (ClassNotFoundException | InstantiationException
				| IllegalAccessException e) {
			logger.info(ExceptionUtils.convertExceptionStackToString(e));

			logger.debug("creating instance of {} failed", className);
		}
	}
	
	/**
	 * Returns the same queue object across restarts, since start() clears the queues rather than
	 * replacing them. Returns null if start() has never run.
	 */
	public static LinkedBlockingQueue<IMessage> getRequestQueue(MessageType msgType) {
		return msgTypeQueues.get(msgType.value());
	}

	// cast vote
	public static void castBODeleteVote(IBODeleteVote voteTicket,
			boolean result, LocalizedErrorMessage message) {

		// voteTicket must be non-null, because getBOId() is called on it to build the log
		// arguments.
		logger.debug("cast vote app: {} ticket: {} result {}", appId,
				voteTicket.getBOId(), result);
		messageBus.castBODeleteVote(appId, voteTicket, result, message);

	}
	
	// cast votes
	public static void castBODeleteVotes(IBODeleteVotes votesTicket,
	        boolean result, LocalizedErrorMessage message) {
		
		// votesTicket must be non-null for the same reason.
		logger.debug("cast votes app: {} ticket: {} result {}", appId,
				votesTicket.getBOId(), result);
		messageBus.castBODeleteVotes(appId, votesTicket, result, message);
	}

	/**
	 * Unlike the other process methods, submits no processor instance; the message waits on the
	 * CSP_EVENT queue for whatever drains it through getRequestQueue.
	 */
	public void processCspEvent(IMessage message) throws InterruptedException {
		msgTypeQueues.get(MessageType.CSP_EVENT.value()).put(message);
	}

    public void processCloudServiceEvent(IMessage message) throws InterruptedException {
        // Same enqueue-then-submit sequence, but submitted through
        // submitToCloudServiceEventProcessor.
        msgTypeQueues.get(MessageType.CLOUDSERVICE_EVENT.value()).put(message);
        // get the class from the processor list
        String className = messageBus.getCloudServiceEventProcessorClass();

        try {
            logger.debug("creating instance of {}", className);
            @SuppressWarnings("unchecked")
            Class<Runnable> csProcessorClass = (Class<Runnable>) Class.forName(className);
            messageBus.submitToCloudServiceEventProcessor(csProcessorClass.newInstance());
        } catch (ClassNotFoundException | InstantiationException
                | IllegalAccessException e) {
            logger.info(ExceptionUtils.convertExceptionStackToString(e));

            logger.debug("creating instance of {} failed", className);
        }
    }

	public static List<ICspEventSubscriber> getCspEventSubscriberMap(String eventId) {
		// Scopes the lookup to this app's id and the given event id.
		return messageBus.getCspEventSubscriberMap(appId, eventId);
	}

	// subscribe this app to a CSP event
	public static void subscribeToCspEvent(final IEventsEnum event,
			final ICspEventListener cspEventListener, Long runAsUserId) {

		// The subscriber is identified by cspEventListener.toString() and runs as runAsUserId.
		final String eventId = event.getEventId();
		messageBus.subscribeToCspEvent(appId, eventId, 
				messageBus.createCspEventSubscriber(cspEventListener.toString(), cspEventListener,
				runAsUserId));
	}

	public static void submitToCspEventProcessor(ICspEventSubscriber subscriber) {

		// Builds a fresh processor per subscriber through the public constructor taking an
		// ICspEventSubscriber. Any Exception, including a missing constructor or one thrown inside
		// it, is logged and not rethrown, so the caller cannot tell that submission failed.
		try {
			logger.debug("creating instance of {}",
					CSP_EVENT_PROCESSOR_CLASS_NAME);
			@SuppressWarnings("unchecked")
			Class<Runnable> cspEventProcessorClass = (Class<Runnable>) Class
					.forName(CSP_EVENT_PROCESSOR_CLASS_NAME);

			Constructor<Runnable> constructor = cspEventProcessorClass
					.getConstructor(ICspEventSubscriber.class);
			messageBus.submitToCspEventProcessor(constructor.newInstance(subscriber));

		} catch (Exception e) {
			logger.info(ExceptionUtils.convertExceptionStackToString(e));

			logger.debug("creating instance of {} failed",
					CSP_EVENT_PROCESSOR_CLASS_NAME);
		}
	}

	/**
	 * Unlike most helpers here, takes the publishing app id from the caller instead of using this
	 * app's id.
	 */
	public static List<IEvent> getSubscriptionEvents(String publishingAppId, String eventId) {
		return messageBus.getSubscriptionEvents(publishingAppId, eventId);
	}
	
	public static ICspEventPayload createCspEvent(String eventId, String boId,
												  PermanentKey permanentKey, Long publishingUserId, String publishingAppId) {
		return messageBus.createCspEventPayload(eventId, boId, permanentKey, publishingUserId, publishingAppId);
	}
}
