package com.acme.demo.event;

import com.norrovan.csp.cmr.api.metadata.type.event.IEventsEnum;

/**
 * The CSP events the demo app publishes and subscribes to.
 */
public enum DemoEvents implements IEventsEnum {
	ORDER_PLACED("com.acme.demo.orderPlaced"),
	ORDER_SHIPPED("com.acme.demo.orderShipped"),
	ORDER_BILLED("com.acme.demo.orderBilled"),
	ORDER_PAID("com.acme.demo.orderPaid"),
	ORDER_CANCELLED("com.acme.demo.orderCancelled");

	private final String eventId;

	DemoEvents(String eventId) {
		this.eventId = eventId;
	}

	@Override
	public String getEventId() {
		return eventId;
	}
}
