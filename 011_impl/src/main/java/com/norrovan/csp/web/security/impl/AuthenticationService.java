/*
 * Provides static versions of the session operations in AuthenticationManagerImpl, using the same
 * session manager, data manager and enterprise entity service taken from AppWorkManager at class
 * load. Unlike that class, logoutUser works with an EoSession supplied by its caller.
 * sessionLogout reads the current user from AppWorkManager instead of from the request context.
 */
package com.norrovan.csp.web.security.impl;

import com.norrovan.csp.appmanager.AppWorkManager;
import com.norrovan.csp.ccs.api.cia.UserInfo;
import com.norrovan.csp.common.base.usertype.AppBaseEntity;
import com.norrovan.csp.dal.api.EoSession;
import com.norrovan.csp.data.api.DataManager;
import com.norrovan.csp.entSession.api.CspEntSessionManager;
import com.norrovan.csp.enterprise.api.management.EnterpriseEntityService;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AuthenticationService {
	private static final Logger logger = LoggerFactory
			.getLogger(AuthenticationService.class);
	private static final CspEntSessionManager sessionManager = AppWorkManager
			.getCspEntSessionManager();
	private static final DataManager dataManager = AppWorkManager
			.getDataManager();
	private static final EnterpriseEntityService enterpriseEntityService = AppWorkManager
			.getEnterpriseEntityService();

	public static void sessionLogout(String cspSessionId) {
		logger.info("Log out session: {}", cspSessionId);
		// The owning user is the current user from AppWorkManager.getCurrAppUserId, not a
		// parameter.
		sessionManager.clearAllCSPSessions(
				AppWorkManager.getCurrAppUserId(), cspSessionId);
	}

	public static void logoutUser(EoSession session, Long userId) {
		// The caller's EoSession is used for both lookups of the acting user. That user must exist
		// and must be a super user; otherwise a SecurityException is raised before any session of
		// userId is cleared.
		AppBaseEntity entUser = enterpriseEntityService.getUserById(session,
				AppWorkManager.getCurrAppUserId());
		if (entUser != null) {
			if (enterpriseEntityService.isSuperUser(session,
					AppWorkManager.getCurrAppUserId())) {
				logger.info("Log out all sessions of user id: {}", userId);
				sessionManager.clearAllSessions(userId);
			} else {
				logger.info("Not super user id: {} operation canceled",
						entUser.getId());
				throw new SecurityException("Invalid logout user operation by: "
						+ entUser.getId() + " to log out user: " + userId);
			}
		} else {
			logger.info(
					"user by id: {} does not exist in enterprise, operation canceled",
					AppWorkManager.getCurrAppUserId());
			throw new SecurityException("Invalid logout user operation by: "
					+ AppWorkManager.getCurrAppUserId() + " to log out user: "
					+ userId);
		}
	}

	public static void logoutKey(String loginKey) {
		logger.info("Log out session by loginKey: {}", loginKey);
		sessionManager.clearAllSessions(loginKey);
	}

	public static void refreshSessionInfo(UserInfo userInfo) {
		logger.info("Refresh session info of  userId={}, userName={}",
				userInfo.getUserLongId(), userInfo.getName());
		// Stores the full UserInfo as JSON next to its id and username; userInfo must be non-null.
		sessionManager.refreshUserInfo(userInfo.getUserLongId(),
				userInfo.getUsername(), dataManager.toJSONString(userInfo));
	}

	public static void logoutUserExcludeAppIds(Long userId, List<String> appIds) {
		// appIds must be non-null, because toArray runs for logging first.
		logger.info("Logout session info of userId={} exclude appIds={}",
				userId, appIds.toArray());
		sessionManager.clearAllSessions(userId, appIds);
	}
}
