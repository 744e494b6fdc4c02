// Stand-in for the platform: in-memory status of the enterprise's apps (start-up, app services, event chains).
package com.norrovan.csp.ess.impl.entstatus;

import com.norrovan.csp.apprequest.api.AppRequestContext;
import com.norrovan.csp.entstatus.api.EntStatusManager;
import com.norrovan.csp.ess.api.messageBus.EventTraceTreeNode;
import com.norrovan.csp.ess.api.messageBus.ICspEventPayload;
import com.norrovan.csp.ess.impl.messageBus.MessageBusImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EntStatusManagerImpl implements EntStatusManager {

	private static final Logger logger = LoggerFactory.getLogger(EntStatusManagerImpl.class);

	/** A payload whose node lies deeper than this in its trace tree is not handled. */
	public static final int MAX_NUM_CHAINED_EVENTS = 10;

	private volatile List<String> subscribedApps = Collections.emptyList();
	private final Map<String, Boolean> startupInProgress = new ConcurrentHashMap<String, Boolean>();
	private final Map<Class<?>, Class<?>> appServices = new ConcurrentHashMap<Class<?>, Class<?>>();

	@Override
	public void setSubscribedApps(List<String> appIds) {
		subscribedApps = new ArrayList<String>(appIds);
	}

	/** For the app of the current request context; without one, whether any app is starting. */
	@Override
	public Boolean isAppStartupInProgress() {
		String appId = AppRequestContext.getAppRequestContext().getCurrAppId();
		if (appId == null) {
			return startupInProgress.containsValue(Boolean.TRUE);
		}
		return Boolean.TRUE.equals(startupInProgress.get(appId));
	}

	@Override
	public void setAppStartupInProgress(String appId, Boolean inProgress) {
		startupInProgress.put(appId, Boolean.TRUE.equals(inProgress));
	}

	@Override
	public <K, T extends K> void registerAppServiceImplementation(Class<K> interfaceClass, Class<T> implClass) {
		appServices.put(interfaceClass, implClass);
	}

	@SuppressWarnings("unchecked")
	@Override
	public <K> Class<K> getAppServiceImplementation(Class<K> interfaceClass) {
		return (Class<K>) appServices.get(interfaceClass);
	}

	/** Depth of the payload's node in its trace tree (a root is 1) above MAX_NUM_CHAINED_EVENTS. */
	@Override
	public boolean exceedsMaxNumChainedEvents(ICspEventPayload payload) {
		int depth = 0;
		for (EventTraceTreeNode node = payload.getEventTraceTreeNode(); node != null; node = node.getParent()) {
			depth++;
		}
		return depth > MAX_NUM_CHAINED_EVENTS;
	}

	/** The trees are kept by the message bus, which adds a node for each published event. */
	@Override
	public void removeNodeFromEventTraceTree(String appId, EventTraceTreeNode node) {
		MessageBusImpl.removeEventTraceTreeNode(appId, node);
	}

	@Override
	public List<EventTraceTreeNode> getEventTraceTrees(String appId) {
		return MessageBusImpl.getEventTraceTrees(appId);
	}

	@Override
	public void logEventTraceTrees(String appId) {
		List<EventTraceTreeNode> roots = getEventTraceTrees(appId);
		logger.info("{} event trace trees of {}", roots.size(), appId);
		for (EventTraceTreeNode root : roots) {
			logNode(root, "");
		}
	}

	private void logNode(EventTraceTreeNode node, String indent) {
		String eventId = node.getPayload() instanceof ICspEventPayload ? ((ICspEventPayload) node.getPayload()).getEventId() : null;
		logger.info("{}event {} handled by {}.{}", indent, eventId, node.getHandlerClassName(), node.getMethodName());
		for (int i = 0; i < node.getChildCount(); i++) {
			logNode(node.getChildAt(i), indent + "  ");
		}
	}
}
