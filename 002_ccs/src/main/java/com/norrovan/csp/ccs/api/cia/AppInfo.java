package com.norrovan.csp.ccs.api.cia;

/**
 * An app a user is authorised for, with the user's manager flag.
 */
public class AppInfo {

	private Long appId;
	private String appName;
	private boolean appManager;

	public Long getAppId() {
		return appId;
	}

	public void setAppId(Long appId) {
		this.appId = appId;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public boolean isAppManager() {
		return appManager;
	}

	public void setAppManager(boolean appManager) {
		this.appManager = appManager;
	}
}
