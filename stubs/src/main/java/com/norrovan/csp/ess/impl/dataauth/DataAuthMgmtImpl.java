// Stand-in for the platform: data-authorisation switches, in memory.
package com.norrovan.csp.ess.impl.dataauth;

import com.norrovan.csp.dal.api.EoSession;
import com.norrovan.csp.dataauth.api.management.DataAuthMgmt;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DataAuthMgmtImpl implements DataAuthMgmt {

	/** Subordinate-access switches by app id, entity id and user id; off unless set. */
	private final Map<String, Boolean> subordinateSwitches = new ConcurrentHashMap<String, Boolean>();

	private static String key(String appId, String entityId, Long userId) {
		return appId + "\n" + entityId + "\n" + userId;
	}

	@Override
	public boolean isSubordinateEnable(String appId, String entityId, Long userId, EoSession session) {
		return Boolean.TRUE.equals(subordinateSwitches.get(key(appId, entityId, userId)));
	}

	public void setSubordinateEnable(String appId, String entityId, Long userId, boolean enable) {
		subordinateSwitches.put(key(appId, entityId, userId), enable);
	}
}
