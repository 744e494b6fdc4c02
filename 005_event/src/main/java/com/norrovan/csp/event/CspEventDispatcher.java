/*
 * Runs one application's event dispatch loop. At start it replays this app's stored event rows
 * that have no dequeueTime, then blocks on the shared CSP_EVENT request queue. Each message is
 * matched to an existing unprocessed row or stored as a new one, and dispatchEvent routes it to
 * the subscribers found for its id. dispatchEvent writes a status row per subscriber and sets the
 * row's dequeueTime. Subscribers get payloads through per-subscriber queues in subscriberQueues,
 * which CspEventProcessorThread reads from. All database work uses one local EoSession, created
 * and closed by dispatchEventMessage.
 */
package com.norrovan.csp.event;

import com.norrovan.csp.appmanager.AppWorkManager;
import com.norrovan.csp.apprequest.api.AppRequestContext;
import com.norrovan.csp.cmr.api.metadata.userschema.type.event.IEvent;
import com.norrovan.csp.common.base.dataauth.UserId;
import com.norrovan.csp.common.base.usertype.AppBaseEntity;
import com.norrovan.csp.common.base.usertype.PermanentKey;
import com.norrovan.csp.common.base.util.CspLogLevel;
import com.norrovan.csp.common.base.util.ExceptionUtils;
import com.norrovan.csp.common.base.util.TransactionTracker;
import com.norrovan.csp.common.base.util.ValidateAccess;
import com.norrovan.csp.dal.api.EoDataAccessManager;
import com.norrovan.csp.dal.api.EoSession;
import com.norrovan.csp.dal.api.EoTransactionManager;
import com.norrovan.csp.enterprise.api.management.EnterpriseEntityService;
import com.norrovan.csp.ess.api.messageBus.ICspEventPayload;
import com.norrovan.csp.ess.api.messageBus.ICspEventSubscriber;
import com.norrovan.csp.ess.api.messageBus.IMessage;
import com.norrovan.csp.ess.api.messageBus.ISubscriptionEvent;
import com.norrovan.csp.messageBus.MessageBusService;

import java.lang.reflect.Field;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ValidateAccess
public class CspEventDispatcher implements Runnable{

	/**
	 * Bound once, when the class is initialized, to the app current at that moment; it scopes the
	 * filter, the rows this dispatcher creates and the subscription events it accepts.
	 */
	private static final String appId;
	private static String APPLICATION_UNPROCESSED_EVENT_FILTER;
	private static String APPLICATION_UNPROCESSED_EVENT_ORDER = "entity.enqueueTime ASC";
	private static final Logger logger = LoggerFactory.getLogger(CspEventDispatcher.class);
	private static final LinkedBlockingQueue<IMessage> queue;
	private static final EoDataAccessManager dalManager;
	private static final EoTransactionManager tranxManager;
	private static final EnterpriseEntityService enterpriseEntityService;
	
	private static final String EVENT_EVENT_ID="eventId";
	private static final String EVENT_BO_ID="boId";
	private static final String EVENT_PAYLOAD_PERMANENT_KEY="payloadPermanentKey";
	private static final String EVENT_PUBLISHER_USER_AS_PROPERTY="publisherUserAsProperty";
	private static final String EVENT_PUBLISHER_USER="publisherUser";
	private static final String EVENT_PUBLISHER_APP_ID="publisherApplicationId";
	private static final String EVENT_DEQUEUE_TIME="dequeueTime";
	private static final String EVENT_ENQUEUE_TIME="enqueueTime";
	private static final String EVENT_SUB_APPID="subscriberApplicationId";
	
	private static final String EVENTSTATUS_EVENT="event";
	private static final String EVENTSTATUS_STATUS="status";
	private static final String EVENTSTATUS_TIMESTAMP="timestamp";
	private static final String EVENTSTATUS_SUB_APPID="subscriberApplicationId";
	private static final String EVENTSTATUS_SUB_NAME="subscriberName";
	private static final String EVENTSTATUS_LISTENER="listenerClassName";
	private static final String EVENTSTATUS_RUNAS="subscriberRunAsUser";	
	
	static {
		appId = AppWorkManager.getCurrentAppId();
		// Selects rows not yet dequeued whose subscriber app is this one; dispatchEvent sets
		// dequeueTime after dispatch, which takes a row out of this filter, and with
		// APPLICATION_UNPROCESSED_EVENT_ORDER rows come back oldest enqueueTime first.
		APPLICATION_UNPROCESSED_EVENT_FILTER = "entity."+EVENT_DEQUEUE_TIME+" is null and entity."+EVENT_SUB_APPID+" = '"+appId+"'";
		// The queue of CSP_EVENT messages that the run loop blocks on, and also iterates without
		// removing when it stores the messages still waiting.
		queue = MessageBusService.getRequestQueue(IMessage.MessageType.CSP_EVENT);
		dalManager = AppWorkManager.getEoDataAccessManager();
		tranxManager = AppWorkManager.getEoTransactionManager();
		enterpriseEntityService = AppWorkManager.getEnterpriseEntityService();
	}
	
	/**
	 * Static map shared by this dispatcher and the processor threads: each subscriber gets its own
	 * payload queue, created on its first dispatch, so getSubscriberQueue returns null for a
	 * subscriber never dispatched to.
	 */
	private static final ConcurrentHashMap<ICspEventSubscriber, LinkedBlockingQueue<ICspEventPayload>> subscriberQueues = 
																		new ConcurrentHashMap<ICspEventSubscriber, LinkedBlockingQueue<ICspEventPayload>>();
	
	public static LinkedBlockingQueue<ICspEventPayload> getSubscriberQueue(ICspEventSubscriber subscriber){
		return subscriberQueues.get(subscriber);
	}
	
	
	@Override
	public void run() {
		Thread thread = Thread.currentThread();
		thread.setName(appId+".CspEventDispatcher-"+thread.getId());
		logger.debug("App {}'s CSPEventDispatcher started.", appId);
		
		// Dispatch runs in this thread's request context as this app with the app super user, not
		// as any event's publisher.
		AppRequestContext.getAppRequestContext().setCurrAppId(appId);
		AppRequestContext.getAppRequestContext().setCurrUserId(UserId.APP_SUPER_USER_ID);
		
		/**
		 * event dispatching thread is currently used as a main thread for each application, 
		 * as it needs to look after an internal queue for events received during this application is running/idle.
		 */
		try {
			dispatchEventMessage();
		}
		catch (Exception e) {
			ExceptionUtils.logExceptionStackTrace(e, logger, CspLogLevel.ERROR);
			if (e instanceof InterruptedException) {
				throw e;
			}
		}		
	}
	
	/**
	 * Leaves its loop only by returning on an interrupt or through the outer catch; either way the
	 * finally closes the session that all the calls below share.
	 */
	void dispatchEventMessage(){
		EoSession session = dalManager.createLocalEoSession();

		ICspEventPayload payload = null;
		
		try{

			//retrieve unprocessed events in the queue from previous session
			@SuppressWarnings("unchecked")
			List<AppBaseEntity> eventObjs = enterpriseEntityService.getEventList(session, APPLICATION_UNPROCESSED_EVENT_FILTER, APPLICATION_UNPROCESSED_EVENT_ORDER);
			
			// Copies the untyped result into a typed list, which the loop below reuses for each
			// message.
			List<AppBaseEntity> events = new ArrayList<AppBaseEntity>();
			for (AppBaseEntity abe : eventObjs) {
				events.add(abe);
			}
			
			// Every unprocessed row is replayed before the loop, oldest first (enqueueTime ASC): the
			// messages they were persisted for are gone with the previous session's queue.
			for (AppBaseEntity event : events) {
				// getDeclaredField finds only fields declared on the entity's own runtime class; a
				// missing field throws here and, in this replay phase, ends the whole method
				// through the outer catch.
				Field eventId_field = event.getClass().getDeclaredField(EVENT_EVENT_ID);
				eventId_field.setAccessible(true);
				String eventId = (String)eventId_field.get(event);
				
				Field boId_field = event.getClass().getDeclaredField(EVENT_BO_ID);
				boId_field.setAccessible(true);
				String boId = (String)boId_field.get(event);
				
				Field payloadPermanentKey_field = event.getClass().getDeclaredField(EVENT_PAYLOAD_PERMANENT_KEY);
				payloadPermanentKey_field.setAccessible(true);
				PermanentKey payloadPermanentKey = (PermanentKey)payloadPermanentKey_field.get(event);
				
				Field publishUser_field = event.getClass().getDeclaredField(EVENT_PUBLISHER_USER_AS_PROPERTY);
				publishUser_field.setAccessible(true);
				Long publishUserId = (Long)publishUser_field.get(event);
				
				Field publishAppId_field = event.getClass().getDeclaredField(EVENT_PUBLISHER_APP_ID);
				publishAppId_field.setAccessible(true);
				String publishAppId = (String)publishAppId_field.get(event);
				
				// The payload is rebuilt from the row's columns, and its equivalent subscription
				// events are looked up again, so that dispatchEvent can route events published by
				// other apps.
				payload = MessageBusService.createCspEvent(eventId, boId, payloadPermanentKey, publishUserId, publishAppId);
				
				List<IEvent> eventList = MessageBusService.getSubscriptionEvents(payload.getPublishingAppId(),payload.getEventId());
				if (eventList.size() > 0){ 
					for (IEvent metaEvent : eventList) {
							payload.addEquivalentSubscriptionEvent(metaEvent.getApplicationId(), metaEvent.getId());
					}
				}
				
				// Replayed rows need no match step: each row is passed as is, and dispatchEvent
				// stamps its dequeueTime.
				dispatchEvent(session, payload, event);
			}
			
			while(true){
				IMessage message;
				try {
					// Blocks until a message arrives; an interrupt, including the flag that
					// dispatchEventToSubscriber sets again, ends the thread here.
					message = queue.take();
				} catch (InterruptedException e) {
					logger.info("CspEventDispatcher Interrupted, terminate thread");
					return;
				}

				payload = (ICspEventPayload) message.getPayload();
				
				// This transaction covers only matching or storing the row and is committed before
				// dispatch, which opens its own.
				TransactionTracker tracker = tranxManager.beginTransaction(session);
				AppBaseEntity event = null;
				//check whether this dispatch event is resumed from restart
				try {
					@SuppressWarnings("unchecked")
					List<AppBaseEntity>  unprocessedEventObjs = enterpriseEntityService.getEventList(session, APPLICATION_UNPROCESSED_EVENT_FILTER, APPLICATION_UNPROCESSED_EVENT_ORDER);
					events = new ArrayList<AppBaseEntity>();
					for (AppBaseEntity abe : unprocessedEventObjs) {
						events.add(abe);
					}
					
					if (!events.isEmpty()) {
						for (int i=0; i<events.size(); i++) {
							event = events.get(i);
							Field eventId_field = event.getClass().getDeclaredField(EVENT_EVENT_ID);
							eventId_field.setAccessible(true);
							String eventId = (String)eventId_field.get(event);
							
							Field boId_field = event.getClass().getDeclaredField(EVENT_BO_ID);
							boId_field.setAccessible(true);
							String boId = (String)boId_field.get(event);
							
							Field payloadPermanentKey_field = event.getClass().getDeclaredField(EVENT_PAYLOAD_PERMANENT_KEY);
							payloadPermanentKey_field.setAccessible(true);
							PermanentKey payloadPermanentKey = (PermanentKey)payloadPermanentKey_field.get(event);
							
							Field publishUser_field = event.getClass().getDeclaredField(EVENT_PUBLISHER_USER_AS_PROPERTY);
							publishUser_field.setAccessible(true);
							Long publishUserId = (Long)publishUser_field.get(event);
							
							Field publishAppId_field = event.getClass().getDeclaredField(EVENT_PUBLISHER_APP_ID);
							publishAppId_field.setAccessible(true);
							String publishAppId = (String)publishAppId_field.get(event);
							
							// A row matches only if publisher app, publisher user, event id, BO id
							// and permanent key all equal the payload's (nulls included); with no
							// match, event ends up null and a new row is persisted below.
							if (!Objects.equals(publishAppId, payload.getPublishingAppId())
									|| !Objects.equals(publishUserId, payload.getPublishingUserId())
									|| !Objects.equals(eventId, payload.getEventId())
									|| !Objects.equals(boId, payload.getBOId())
									|| !Objects.equals(payloadPermanentKey, payload.getPermanentKey())
									) {
								// Example: with rows [A, B] and a payload matching B, A sets event
								// to null and continues, then B breaks with event = B; if the last
								// row does not match, event stays null.
								event = null;
								continue;
							}else{
								break;
							}
						}
						
						if (event == null) {
							event = createEvent(session,payload);
						}
					} else {
						// With no unprocessed rows, this message is stored first, then every
						// message still waiting in the queue is stored too; iterating does not
						// remove them, so each is taken later and matched to its row above.
						event = createEvent(session, payload);
						logger.debug("Event {} is persisted in persistent queue for app {}", payload.getEventId(), appId);
						
						//persist the messages still waiting in the queue as well
						boolean first = true;
						Iterator<IMessage> iterator = queue.iterator();
						while(iterator.hasNext()){
							message = iterator.next();
							ICspEventPayload more = (ICspEventPayload)message.getPayload();
							if (!first){
								try {
									// Pauses a millisecond before each queued message after the
									// first, spacing out the enqueueTime stamps that set the order
									// in which rows are read back.
									Thread.sleep(1);
								} catch (InterruptedException e) {
									logger.info("CspEventDispatcher Interrupted, terminate thread");
									return;
								}
							}
							createEvent(session, more);
							logger.debug("Event {} is persisted in for app {}", payload.getEventId(), appId);
							if (first){
								first = false;
							}
						}
					}
				} catch (Exception e1) {
					// Any failure while reading or matching rows falls back to storing a new row;
					// createEvent itself returns null if it fails.
					event = createEvent(session,payload);
				}
				
				// Committed even when createEvent returned null, in which case the check below
				// skips dispatch for this message.
				tranxManager.commitTransaction(session, tracker);
	
				//includes persisting event status to persistent store
				if (event != null) {
					dispatchEvent(session, payload, event);
				}
			} 
		}catch (Exception e) {
			ExceptionUtils.logExceptionStackTrace(e, logger, CspLogLevel.ERROR);
		}finally{
			dalManager.closeEoSession(session);
		}
	}
	

	
	/**
	 * Routes a payload to the subscribers registered in this app, then stamps and updates the
	 * row's dequeueTime, all in one transaction on the shared session; on any exception it logs
	 * and rolls back instead of committing.
	 */
	private void dispatchEvent(EoSession session, ICspEventPayload payload, AppBaseEntity event){
		logger.debug("App {} is about to dispatch event received from main message queue: {}", appId, payload.getEventId());
		TransactionTracker tracker = tranxManager.beginTransaction(session);
		try{
			List<ICspEventSubscriber> subscriberList = null;
			
			// Ids that start with this app's id in lower case plus a dot, or with
			// com.norrovan.system, are looked up directly: for appId Sales, sales.orderPlaced
			// matches. Other ids go through the payload's equivalent subscription events.
			if (payload.getEventId().startsWith(appId.toLowerCase()+".") || payload.getEventId().startsWith("com.norrovan.system")) { //no mapping needed
				//check subscriber directly
				subscriberList = MessageBusService.getCspEventSubscriberMap(payload.getEventId());
				if (subscriberList != null) {
					dispatchEventToSubscriber(session, subscriberList, payload, event);
				}
			} else {
				//check subscriptionEvent to see if event needs to be mapped to other app's event
				//check if its equivalent subscription event is destined for current app
				List<ISubscriptionEvent> equivalentList = payload.getEquivalentSubscriberEventList();
				for (ISubscriptionEvent subEvent : equivalentList) {
					// Only equivalents whose destination app equals appId exactly, case-sensitive
					// unlike the prefix test, are used; each is looked up by its own event id, so
					// one payload can reach several subscriber lists.
					if (subEvent.getDestApplicationId().equals(appId)) { //currently subscribed in metadata to this app
						subscriberList = MessageBusService.getCspEventSubscriberMap(subEvent.getEventId());
						if (subscriberList != null) {
							dispatchEventToSubscriber(session, subscriberList, payload, event);
						}
					}
				}
			}
			
			// Reached even when no subscriber list was found, so a row whose event had no
			// subscribers in this app is still marked dequeued.
			Field dequeueTime_field = event.getClass().getDeclaredField(EVENT_DEQUEUE_TIME);
			dequeueTime_field.setAccessible(true);
			dequeueTime_field.set(event, new Timestamp((new Date()).getTime()));		
			enterpriseEntityService.updateEvent(session, event);			//mark current event as dequeued from the event queue
			
			tranxManager.commitTransaction(session, tracker);
			
			logger.debug("App {} successfully dispatched event {}", appId, payload.getEventId());
		}catch (Exception e) {
			ExceptionUtils.logExceptionStackTrace(e, logger, CspLogLevel.ERROR);
			tranxManager.rollbackTransaction(session);
		}
	}
	
	
	/**
	 * Holds the list's monitor while it works, so other code synchronizing on the same list waits;
	 * it writes one status row per subscriber, or a single discarded row when the list is empty.
	 */
	@SuppressWarnings("unused")
	private void dispatchEventToSubscriber(EoSession session, final List<ICspEventSubscriber> subscriberList, final ICspEventPayload cspEvent, AppBaseEntity event){

		if (subscriberList == null){
			logger.debug("no subscribers found, event discarded");
			return;
		}
		synchronized (subscriberList) {
			try{
				// The discarded row carries only event, status and timestamp, and is stored
				// through addEvent, while the per-subscriber rows below go through addEventStatus.
				if (subscriberList.size() == 0){
					logger.debug("no subscribers found, event discarded");
					
					// create "discarded" event status if no subscribers found
					
					AppBaseEntity eventStatus = enterpriseEntityService.createEventStatusInstance();
					Field event_field = eventStatus.getClass().getDeclaredField(EVENTSTATUS_EVENT);
					event_field.setAccessible(true);
					event_field.set(eventStatus, event);
					Field status_field = eventStatus.getClass().getDeclaredField(EVENTSTATUS_STATUS);
					status_field.setAccessible(true);
					status_field.set(eventStatus, "discarded");
					Field ts_field = eventStatus.getClass().getDeclaredField(EVENTSTATUS_TIMESTAMP);
					ts_field.setAccessible(true);
					ts_field.set(eventStatus, new Timestamp((new Date()).getTime()));
					
					enterpriseEntityService.addEvent(session, eventStatus);
					logger.debug("Event {} discarded, no subscriber found. Status persisted.", cspEvent.getEventId());
				}else{
					for(ICspEventSubscriber subscriber : subscriberList){
						logger.debug("subscriber {} for event {} found", subscriber.getName(), cspEvent.getEventId());

						AppBaseEntity eventStatus = enterpriseEntityService.createEventStatusInstance();
						Field event_field = eventStatus.getClass().getDeclaredField(EVENTSTATUS_EVENT);
						event_field.setAccessible(true);
						event_field.set(eventStatus, event);
						
						Field subAppId_field = eventStatus.getClass().getDeclaredField(EVENTSTATUS_SUB_APPID);
						subAppId_field.setAccessible(true);
						subAppId_field.set(eventStatus, appId);
						
						Field subName_field = eventStatus.getClass().getDeclaredField(EVENTSTATUS_SUB_NAME);
						subName_field.setAccessible(true);
						subName_field.set(eventStatus, subscriber.getName());
						
						Field listener_field = eventStatus.getClass().getDeclaredField(EVENTSTATUS_LISTENER);
						listener_field.setAccessible(true);
						// The row records the listener class name and the user looked up by the
						// subscriber's run-as id, the same id the processor thread builds its
						// request context from.
						listener_field.set(eventStatus, subscriber.getCspEventListener().getClass().getName());
						
						Field runas_field = eventStatus.getClass().getDeclaredField(EVENTSTATUS_RUNAS);
						runas_field.setAccessible(true);
						runas_field.set(eventStatus, enterpriseEntityService.getUserById(session, subscriber.getRunAsUserId()));
						
						
						try{
							// The queue is created on demand, and the payload is put before the
							// submit so a processor reading this queue finds it; one payload is
							// put per submission, and CspEventProcessorThread.run takes one
							// payload per run.
							if (subscriberQueues.get(subscriber) == null){
								subscriberQueues.put(subscriber, new LinkedBlockingQueue<ICspEventPayload>());
							}
							subscriberQueues.get(subscriber).put(cspEvent);
							
							MessageBusService.submitToCspEventProcessor(subscriber);
							
							Field status_field = eventStatus.getClass().getDeclaredField(EVENTSTATUS_STATUS);
							status_field.setAccessible(true);
							status_field.set(eventStatus, "submitted");
							Field ts_field = eventStatus.getClass().getDeclaredField(EVENTSTATUS_TIMESTAMP);
							ts_field.setAccessible(true);
							ts_field.set(eventStatus, new Timestamp((new Date()).getTime()));
							
							logger.debug("Event {} submitted to subscriber {}. Status persisted.", cspEvent.getEventId(), subscriber.getDisplayInfo());
						}
						catch (InterruptedException e) {
							ExceptionUtils.logExceptionStackTrace(e, logger, CspLogLevel.INFO);
							logger.debug("dispatcher interrupted");
							// kept for the dispatcher's loop, which then ends
							Thread.currentThread().interrupt();
							
							// An interrupt from put or submit gives the row status interrupted
							// instead of submitted; the row is still written below.
							Field status_field = eventStatus.getClass().getDeclaredField(EVENTSTATUS_STATUS);
							status_field.setAccessible(true);
							status_field.set(eventStatus, "interrupted");
							Field ts_field = eventStatus.getClass().getDeclaredField(EVENTSTATUS_TIMESTAMP);
							ts_field.setAccessible(true);
							ts_field.set(eventStatus, new Timestamp((new Date()).getTime()));

							logger.debug("Event {} interrupted to subscriber {}. Status persisted.", cspEvent.getEventId(), subscriber.getDisplayInfo());						}
						
						// Written whether the submit succeeded or was interrupted; any other
						// exception in the loop skips this write and jumps to the outer catch, so
						// the remaining subscribers get neither a payload nor a status row.
						enterpriseEntityService.addEventStatus(session, eventStatus);
					}
				}
			}catch (Exception e) {
				ExceptionUtils.logExceptionStackTrace(e, logger, CspLogLevel.ERROR);
			}
		}
	}
	
	/**
	 * Builds and stores a new event row for this app from the payload, stamps enqueueTime with the
	 * current time, and returns it; on any failure it logs and returns null, which callers treat
	 * as nothing to dispatch.
	 */
	private AppBaseEntity createEvent(EoSession session, ICspEventPayload cspEvent){
		try {
			// insert Event
			AppBaseEntity event = enterpriseEntityService.createEventInstance();
			
			Field publishAppId_field = event.getClass().getDeclaredField(EVENT_PUBLISHER_APP_ID);
			publishAppId_field.setAccessible(true);
			publishAppId_field.set(event, cspEvent.getPublishingAppId());
			
			// Stores the user entity found by the publisher's id under publisherUser, while the
			// matching code in dispatchEventMessage reads the Long publisherUserAsProperty
			// instead.
			Field publishUser_field = event.getClass().getDeclaredField(EVENT_PUBLISHER_USER);
			publishUser_field.setAccessible(true);
			publishUser_field.set(event, enterpriseEntityService.getUserById(session, cspEvent.getPublishingUserId()));
			
			Field subAppId_field = event.getClass().getDeclaredField(EVENT_SUB_APPID);
			subAppId_field.setAccessible(true);
			subAppId_field.set(event, appId);
			
			Field eventId_field = event.getClass().getDeclaredField(EVENT_EVENT_ID);
			eventId_field.setAccessible(true);
			eventId_field.set(event, cspEvent.getEventId());
			
			Field boId_field = event.getClass().getDeclaredField(EVENT_BO_ID);
			boId_field.setAccessible(true);
			boId_field.set(event, cspEvent.getBOId());
			
			Field payloadPermanentKey_field = event.getClass().getDeclaredField(EVENT_PAYLOAD_PERMANENT_KEY);
			payloadPermanentKey_field.setAccessible(true);
			payloadPermanentKey_field.set(event, cspEvent.getPermanentKey());
			
			Field enqueue_field = event.getClass().getDeclaredField(EVENT_ENQUEUE_TIME);
			enqueue_field.setAccessible(true);
			enqueue_field.set(event, new Timestamp((new Date()).getTime()));
			
			enterpriseEntityService.addEvent(session, event);
			return event;
		}
		catch (Exception e) {
			ExceptionUtils.logExceptionStackTrace(e, logger, CspLogLevel.ERROR);
			return null;
		}
	}

}
