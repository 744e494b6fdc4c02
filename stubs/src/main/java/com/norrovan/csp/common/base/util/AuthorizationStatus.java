// Stand-in for the platform: outcome of the per-request sign-in and URL checks.
package com.norrovan.csp.common.base.util;

public enum AuthorizationStatus {
	STATUS_SUCCEED("SUCCEED"),
	STATUS_APP_NOT_AUTHORIZED("APP_NOT_AUTHORIZED"),
	STATUS_URL_NOT_AUTHORIZED("URL_NOT_AUTHORIZED"),
	STATUS_URL_DB_STATUS("URL_DB_STATUS");

	private final String value;

	AuthorizationStatus(String value) {
		this.value = value;
	}

	public String value() {
		return value;
	}
}
