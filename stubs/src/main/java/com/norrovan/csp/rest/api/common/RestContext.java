// Stand-in for the platform: the user and app a REST call runs for.
package com.norrovan.csp.rest.api.common;

public class RestContext {

	private Long me;
	private String appVendor;
	private String appId;
	private String appName;
	private String appVersion;

	public RestContext() {
	}

	public Long getMe() {
		return me;
	}

	public void setMe(Long me) {
		this.me = me;
	}

	public String getAppVendor() {
		return appVendor;
	}

	public void setAppVendor(String appVendor) {
		this.appVendor = appVendor;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}
}
