// Stand-in for the platform: keeps the enterprise's user records in step with the identity service (CIA).
package com.norrovan.csp.util;

import com.alibaba.fastjson.JSONObject;
import com.norrovan.csp.ess.impl.cia.CiaServer;
import com.norrovan.csp.ess.impl.enterprise.EnterpriseEntityServiceImpl;
import com.norrovan.csp.ess.impl.manager.EssManagerImpl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Writes the user as the identity service knows it in the enterprise's org into the enterprise's user
 * rows: login name, org, and super user when the user manages the org.
 */
public final class SyncUserUtils {

	private static final Logger logger = LoggerFactory.getLogger(SyncUserUtils.class);

	private SyncUserUtils() {
	}

	public static void syncUserFromCIA(Long userId, boolean firstLogin) {
		String orgId = EssManagerImpl.getInstance().getEoDataAccessManager().getCloudEnterpriseId();
		JSONObject user = CiaServer.user(userId, orgId);
		if (user == null) {
			logger.warn("user {} is not a member of org {} at the identity service, not synchronised", userId, orgId);
			return;
		}
		logger.debug("synchronising user {} (first login: {})", userId, firstLogin);
		((EnterpriseEntityServiceImpl) EssManagerImpl.getInstance().getEnterpriseEntityService()).putUser(userId,
				user.getString("username"), orgId, user.getBooleanValue("isOrgManager"));
	}
}
