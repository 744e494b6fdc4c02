// Stand-in for the platform: keeps the enterprise's user records in step with the identity service (CIA).
package com.norrovan.csp.util;

import com.norrovan.csp.dal.api.EoDataAccessManager;
import com.norrovan.csp.dal.api.EoSession;
import com.norrovan.csp.ess.impl.manager.EssManagerImpl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The stand-in's users are seeded into the entity store together with the identity service's, so
 * syncing only checks that the signed-in user has an enterprise record and logs when it has none.
 */
public final class SyncUserUtils {

	private static final Logger logger = LoggerFactory.getLogger(SyncUserUtils.class);

	private SyncUserUtils() {
	}

	public static void syncUserFromCIA(Long userId, boolean firstLogin) {
		EoDataAccessManager dalManager = EssManagerImpl.getInstance().getEoDataAccessManager();
		EoSession session = dalManager.createLocalEoSession();
		try {
			if (EssManagerImpl.getInstance().getEnterpriseEntityService().getUserById(session, userId) == null) {
				logger.warn("user {} signed in (first login: {}) but has no enterprise user record", userId, firstLogin);
			}
		} finally {
			dalManager.closeEoSession(session);
		}
	}
}
