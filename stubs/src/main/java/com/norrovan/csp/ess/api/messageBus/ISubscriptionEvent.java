// Stand-in for the platform: another app's event id that an event maps to.
package com.norrovan.csp.ess.api.messageBus;

public interface ISubscriptionEvent {

	String getDestApplicationId();

	String getEventId();
}
