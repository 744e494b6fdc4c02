// Stand-in for the platform: payload of a published CSP event.
package com.norrovan.csp.ess.api.messageBus;

import com.norrovan.csp.common.base.usertype.PermanentKey;

import java.util.List;

public interface ICspEventPayload extends IMessagePayload {

	String getEventId();

	PermanentKey getPermanentKey();

	EventTraceTreeNode getEventTraceTreeNode();

	void addEquivalentSubscriptionEvent(String destApplicationId, String eventId);

	List<ISubscriptionEvent> getEquivalentSubscriberEventList();
}
