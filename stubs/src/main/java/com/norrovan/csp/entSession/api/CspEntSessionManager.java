// Stand-in for the platform: the platform's store of signed-in user sessions.
package com.norrovan.csp.entSession.api;

import java.util.List;

public interface CspEntSessionManager {

	EntSession createWebCSPSessionInstance(Long uid, String userName, String accessToken, String loginKey, String appId);

	EntSession createMobileCSPSessionInstance(Long uid, String userName, String mobileToken, String appId);

	EntSession getSession(String sessionId);

	void putSession(String sessionId, EntSession session);

	void removeSession(String sessionId);

	void clearAllSessions(Long uid);

	/** Clears the user's sessions except those of the given apps. */
	void clearAllSessions(Long uid, List<String> excludedAppIds);

	void clearAllSessions(String loginKey);

	void clearAllCSPSessions(Long uid, String webSessionId);

	void refreshUserInfo(Long uid, String userName, String userInfoJson);

	Object getSessionCacheValue(String sessionId, String key);

	void setSessionCache(String sessionId, String key, Object value);
}
