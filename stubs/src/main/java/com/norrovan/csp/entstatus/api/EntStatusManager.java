// Stand-in for the platform: enterprise-wide status of the running apps.
package com.norrovan.csp.entstatus.api;

import com.norrovan.csp.ess.api.messageBus.EventTraceTreeNode;
import com.norrovan.csp.ess.api.messageBus.ICspEventPayload;

import java.util.List;

public interface EntStatusManager {

	void setSubscribedApps(List<String> appIds);

	Boolean isAppStartupInProgress();

	void setAppStartupInProgress(String appId, Boolean inProgress);

	<K, T extends K> void registerAppServiceImplementation(Class<K> interfaceClass, Class<T> implClass);

	<K> Class<K> getAppServiceImplementation(Class<K> interfaceClass);

	boolean exceedsMaxNumChainedEvents(ICspEventPayload payload);

	void removeNodeFromEventTraceTree(String appId, EventTraceTreeNode node);

	List<EventTraceTreeNode> getEventTraceTrees(String appId);

	void logEventTraceTrees(String appId);
}
