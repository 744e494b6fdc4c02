// Stand-in for the platform: the signed-in sessions (by HTTP session id or mobile token) and their caches, in memory.
package com.norrovan.csp.ess.impl.entsession;

import com.norrovan.csp.entSession.api.CspEntSessionManager;
import com.norrovan.csp.entSession.api.EntSession;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

public class CspEntSessionManagerImpl implements CspEntSessionManager {

	/** Every session was made by create*CSPSessionInstance, so each is an EntSessionImpl. */
	private final Map<String, EntSession> sessions = new ConcurrentHashMap<String, EntSession>();
	/** Values the app keeps per HTTP session id. */
	private final Map<String, Map<String, Object>> sessionCaches = new ConcurrentHashMap<String, Map<String, Object>>();

	/** A new, valid session, at its first login; it is stored only by putSession. */
	@Override
	public EntSession createWebCSPSessionInstance(Long uid, String userName, String accessToken, String loginKey, String appId) {
		return new EntSessionImpl(uid, userName, accessToken, loginKey, appId);
	}

	@Override
	public EntSession createMobileCSPSessionInstance(Long uid, String userName, String mobileToken, String appId) {
		return new EntSessionImpl(uid, userName, mobileToken, null, appId);
	}

	@Override
	public EntSession getSession(String sessionId) {
		return sessionId == null ? null : sessions.get(sessionId);
	}

	@Override
	public void putSession(String sessionId, EntSession session) {
		if (sessionId != null) {
			sessions.put(sessionId, session);
		}
	}

	@Override
	public void removeSession(String sessionId) {
		if (sessionId != null) {
			sessions.remove(sessionId);
		}
	}

	@Override
	public void clearAllSessions(Long uid) {
		clear(s -> uid.equals(s.getUid()));
	}

	@Override
	public void clearAllSessions(Long uid, List<String> excludedAppIds) {
		clear(s -> uid.equals(s.getUid()) && !excludedAppIds.contains(s.getCspAppId()));
	}

	@Override
	public void clearAllSessions(String loginKey) {
		clear(s -> loginKey.equals(s.getLoginKey()));
	}

	/** The user's session stored under (or bound to) the HTTP session id; a null uid matches any user. */
	@Override
	public void clearAllCSPSessions(Long uid, String webSessionId) {
		for (Map.Entry<String, EntSession> entry : sessions.entrySet()) {
			EntSession s = entry.getValue();
			if ((entry.getKey().equals(webSessionId) || webSessionId.equals(s.getSessionId()))
					&& (uid == null || uid.equals(s.getUid()))) {
				remove(entry.getKey(), s);
			}
		}
	}

	@Override
	public void refreshUserInfo(Long uid, String userName, String userInfoJson) {
		for (EntSession s : sessions.values()) {
			if (uid.equals(s.getUid())) {
				((EntSessionImpl) s).setUserName(userName);
				s.setUserInfoJson(userInfoJson);
			}
		}
	}

	@Override
	public Object getSessionCacheValue(String sessionId, String key) {
		Map<String, Object> cache = sessionCaches.get(sessionId);
		return cache == null ? null : cache.get(key);
	}

	/** A null value removes the key. */
	@Override
	public void setSessionCache(String sessionId, String key, Object value) {
		Map<String, Object> cache = sessionCaches.computeIfAbsent(sessionId, k -> new ConcurrentHashMap<String, Object>());
		if (value == null) {
			cache.remove(key);
		} else {
			cache.put(key, value);
		}
	}

	private void clear(Predicate<EntSession> match) {
		for (Map.Entry<String, EntSession> entry : sessions.entrySet()) {
			if (match.test(entry.getValue())) {
				remove(entry.getKey(), entry.getValue());
			}
		}
	}

	/** A cleared session becomes invalid, and the cache of its HTTP session goes with it. */
	private void remove(String key, EntSession session) {
		sessions.remove(key, session);
		sessionCaches.remove(key);
		((EntSessionImpl) session).invalidate();
	}
}
