// Stand-in for the platform: a signed-in user's session, held in memory.
package com.norrovan.csp.ess.impl.entsession;

import com.norrovan.csp.entSession.api.EntSession;

public class EntSessionImpl implements EntSession {

	private final Long uid;
	private volatile String userName;
	private volatile String sessionId;
	private final String accessToken;
	private volatile Long accessTokenExpiredTime;
	private final String loginKey;
	private final String cspAppId;
	private volatile boolean valid = true;
	private volatile boolean firstLogin = true;
	private volatile String userInfoJson;
	private volatile String deviceInfoJson;

	public EntSessionImpl(Long uid, String userName, String accessToken, String loginKey, String cspAppId) {
		this.uid = uid;
		this.userName = userName;
		this.accessToken = accessToken;
		this.loginKey = loginKey;
		this.cspAppId = cspAppId;
	}

	@Override
	public Long getUid() {
		return uid;
	}

	@Override
	public String getUserName() {
		return userName;
	}

	void setUserName(String userName) {
		this.userName = userName;
	}

	@Override
	public String getSessionId() {
		return sessionId;
	}

	@Override
	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	@Override
	public String getAccessToken() {
		return accessToken;
	}

	@Override
	public Long getAccessTokenExpiredTime() {
		return accessTokenExpiredTime;
	}

	@Override
	public void setAccessTokenExpiredTime(Long expiredTime) {
		this.accessTokenExpiredTime = expiredTime;
	}

	@Override
	public String getLoginKey() {
		return loginKey;
	}

	@Override
	public String getCspAppId() {
		return cspAppId;
	}

	/** False once the session has been cleared (signed out). */
	@Override
	public boolean getIsValid() {
		return valid;
	}

	void invalidate() {
		valid = false;
	}

	@Override
	public boolean isFirstLogin() {
		return firstLogin;
	}

	@Override
	public void resetFirstLogin() {
		firstLogin = false;
	}

	@Override
	public String getUserInfoJson() {
		return userInfoJson;
	}

	@Override
	public void setUserInfoJson(String userInfoJson) {
		this.userInfoJson = userInfoJson;
	}

	@Override
	public String getDeviceInfoJson() {
		return deviceInfoJson;
	}

	@Override
	public void setDeviceInfoJson(String deviceInfoJson) {
		this.deviceInfoJson = deviceInfoJson;
	}
}
