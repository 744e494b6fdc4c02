// Stand-in for the platform: start-up states of an app, as shown through JMX.
package com.norrovan.csp.common.base.jmx;

public enum AppStatusEnum {
	STATUS_PLATFORM_START("PLATFORM_START"),
	STATUS_AUTH_MIGRATE_START("AUTH_MIGRATE_START"),
	STATUS_AUTH_MIGRATE_COMPLETE("AUTH_MIGRATE_COMPLETE"),
	STATUS_APP_START("APP_START"),
	STATUS_APP_COMPLETE("APP_COMPLETE");

	private final String value;

	AppStatusEnum(String value) {
		this.value = value;
	}

	public String value() {
		return value;
	}
}
