// Stand-in for the platform: a listener subscribed to a CSP event, with the user it runs as.
package com.norrovan.csp.ess.api.messageBus;

public interface ICspEventSubscriber {

	String getName();

	ICspEventListener getCspEventListener();

	Long getRunAsUserId();

	String getDisplayInfo();
}
