/*
 * Mutable holder for one login session that EnterpriseContext keeps per thread. It carries the
 * token, user, device and login key.
 */
package com.norrovan.csp.ccs.api.common;

import com.norrovan.csp.ccs.api.cia.UserInfo;

public class SessionInfo {

	/**
	 * Starts false. In the shown code only EnterpriseContext.set turns it true, which is what the
	 * session getters there require.
	 */
	private Boolean initialized = false;
	private String accessToken;
	private UserInfo userInfo;
	/**
	 * Has no setter, so it can only come from the two-argument constructor.
	 */
	private DeviceInfo deviceInfo;
	private String loginKey;
	private String cspAppId;

	public SessionInfo(UserInfo userInfo, DeviceInfo deviceInfo) {
		this.userInfo = userInfo;
		this.deviceInfo = deviceInfo;
	}
	
	public SessionInfo() {
		
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	/**
	 * Returns the boxed value stored by setInitialized.
	 */
	public Boolean isInitialized() {
		return initialized;
	}

	public void setInitialized(Boolean initialized) {
		this.initialized = initialized;
	}

	public DeviceInfo getDeviceInfo() {
		return deviceInfo;
	}

	public String getLoginKey() {
		return loginKey;
	}

	public void setLoginKey(String loginKey) {
		this.loginKey = loginKey;
	}

	public String getCspAppId() {
		return cspAppId;
	}

	public void setCspAppId(String cspAppId) {
		this.cspAppId = cspAppId;
	}
}
