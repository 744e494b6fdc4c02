// Stand-in for the platform: implemented by apps to receive CSP events.
package com.norrovan.csp.ess.api.messageBus;

public interface ICspEventListener {

	void onEvent(ICspEventPayload payload);
}
