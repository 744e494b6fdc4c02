/*
 * Runs one listener call for one subscriber. It takes a single payload from that subscriber's
 * queue in CspEventDispatcher and drops it if the chained-event limit is exceeded. Otherwise it
 * sets up a request context as the subscriber's run-as user and calls the listener's onEvent.
 * Afterwards it removes the event's trace node and clears the context.
 */
package com.norrovan.csp.event;

import com.norrovan.csp.appmanager.AppWorkManager;
import com.norrovan.csp.apprequest.api.AppRequestContext;
import com.norrovan.csp.common.base.util.CspLogLevel;
import com.norrovan.csp.common.base.util.ExceptionUtils;
import com.norrovan.csp.common.base.util.ValidateAccess;
import com.norrovan.csp.entstatus.api.EntStatusManager;
import com.norrovan.csp.ess.api.messageBus.ICspEventPayload;
import com.norrovan.csp.ess.api.messageBus.ICspEventSubscriber;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ValidateAccess
public class CspEventProcessorThread implements Runnable{

	private static final Logger logger = LoggerFactory.getLogger(CspEventProcessorThread.class);
	private static final String appId = AppWorkManager.getCurrentAppId();
	private static final EntStatusManager entStatusManager = AppWorkManager.getEntStatusManager();
	private ICspEventSubscriber subscriber;
	
	public CspEventProcessorThread(ICspEventSubscriber subscriber) {
		this.subscriber = subscriber;
	}
	
	@Override
	public void run() {
		Thread thread = Thread.currentThread();
		thread.setName(appId+".CSPEventProc."+subscriber.getName()+"-"+thread.getId());
		
		try {
			// Blocks until a payload is available; the subscriber's queue must already exist,
			// which dispatchEventToSubscriber ensures before it submits.
			ICspEventPayload payload = CspEventDispatcher.getSubscriberQueue(subscriber).take();
			logger.debug("processing event: {}" , payload.getEventId());
			// Dropped payloads return before any context or trace node is set, so the finally
			// below does not run for them.
			if(entStatusManager.exceedsMaxNumChainedEvents(payload)){
				return;
			}
			AppRequestContext.getLocalAppRequestContext(subscriber.getRunAsUserId());
			
			AppRequestContext appRequestContext = AppRequestContext.getAppRequestContext();
			appRequestContext.setHandlerClassName(subscriber.getCspEventListener().getClass().getName());
			appRequestContext.setMethodName("onEvent");
			
			appRequestContext.setEventTraceTreeNode(payload.getEventTraceTreeNode());
			try {
					subscriber.getCspEventListener().onEvent(payload);
			}
			finally { //always remove the trace node and clear the request context
				entStatusManager.removeNodeFromEventTraceTree(payload.getPublishingAppId(), payload.getEventTraceTreeNode());
			
				AppRequestContext.clear();
			}
		}
		catch (InterruptedException e) {
			ExceptionUtils.logExceptionStackTrace(e, logger, CspLogLevel.ERROR);
			logger.debug("CSP Event Processor Thread Interrupted");
		}
		
	}
	

	
}
