// Stand-in for the platform: implemented by an app's enum of the CSP events it publishes or subscribes to.
package com.norrovan.csp.cmr.api.metadata.type.event;

public interface IEventsEnum {

	String getEventId();
}
