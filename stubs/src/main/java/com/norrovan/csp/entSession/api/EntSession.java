// Stand-in for the platform: a signed-in user's session held by the platform.
package com.norrovan.csp.entSession.api;

public interface EntSession {

	Long getUid();

	String getUserName();

	String getSessionId();

	void setSessionId(String sessionId);

	String getAccessToken();

	Long getAccessTokenExpiredTime();

	void setAccessTokenExpiredTime(Long expiredTime);

	String getLoginKey();

	String getCspAppId();

	boolean getIsValid();

	boolean isFirstLogin();

	void resetFirstLogin();

	String getUserInfoJson();

	void setUserInfoJson(String userInfoJson);

	String getDeviceInfoJson();

	void setDeviceInfoJson(String deviceInfoJson);
}
