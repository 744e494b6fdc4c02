// Stand-in for the platform: what every message payload tells about its origin.
package com.norrovan.csp.ess.api.messageBus;

public interface IMessagePayload {

	String getBOId();

	String getPublishingAppId();

	Long getPublishingUserId();
}
