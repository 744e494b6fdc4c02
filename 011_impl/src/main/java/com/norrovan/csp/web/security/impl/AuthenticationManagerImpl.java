/*
 * Implements the AuthenticationManager operations by delegating to the session manager, enterprise
 * entity service and data manager, all taken once from AppWorkManager when the class loads. Logout
 * calls clear sessions by CSP session id, by user id, by login key, or by user id with some app
 * ids left out. Changed user info is pushed into the session store as JSON. Login module creation
 * and URL checks go to CSPLoginModuleImpl.
 */
package com.norrovan.csp.web.security.impl;

import com.norrovan.csp.appmanager.AppWorkManager;
import com.norrovan.csp.apprequest.api.AppRequestContext;
import com.norrovan.csp.ccs.api.cia.UserInfo;
import com.norrovan.csp.common.base.usertype.AppBaseEntity;
import com.norrovan.csp.common.base.util.ValidateAccess;
import com.norrovan.csp.dal.api.EoDataAccessManager;
import com.norrovan.csp.dal.api.EoSession;
import com.norrovan.csp.data.api.DataManager;
import com.norrovan.csp.entSession.api.CspEntSessionManager;
import com.norrovan.csp.enterprise.api.management.EnterpriseEntityService;
import com.norrovan.csp.web.security.api.AuthenticationManager;

import java.util.List;

import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ValidateAccess
public class AuthenticationManagerImpl implements AuthenticationManager {
	private static final Logger logger = LoggerFactory
			.getLogger(AuthenticationManagerImpl.class);

	private static final EoDataAccessManager dalManager = AppWorkManager
			.getEoDataAccessManager();
	private static final CspEntSessionManager snManager = AppWorkManager
			.getCspEntSessionManager();
	private static final DataManager dataManager = AppWorkManager
			.getDataManager();
    private static final EnterpriseEntityService enterpriseEntityService = AppWorkManager
            .getEnterpriseEntityService();

	/**
	 * Static, so each constructor call overwrites it, and every instance sees the appId passed to
	 * the most recent constructor.
	 */
	private static String appId;

	public AuthenticationManagerImpl(String appId) {
		AuthenticationManagerImpl.appId = appId;
	}

	@Override
	public void sessionLogout(String cspSessionId) {
		logger.info("Log out session: {}", cspSessionId);
		// The owning user id comes from the current AppRequestContext rather than from a
		// parameter.
		snManager.clearAllCSPSessions(AppRequestContext.getAppRequestContext()
				.getCurrUserId(), cspSessionId);
	}

	@Override
	public void logoutUser(Long userId) {
		EoSession session = dalManager.getEoSession();
		// userId is the account whose sessions are cleared, while the permission check uses the
		// calling user from AppWorkManager. That caller must exist as an enterprise user and must
		// be a super user, or a SecurityException is thrown and no sessions are touched.
		AppBaseEntity entUser = enterpriseEntityService.getUserById(session,
				AppWorkManager.getCurrAppUserId());
		if (entUser != null) {
			if (enterpriseEntityService.isSuperUser(session,
					AppWorkManager.getCurrAppUserId())) {
				logger.info("Log out all sessions of user id: {}", userId);
				snManager.clearAllSessions(userId);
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

	@Override
	public void logoutKey(String loginKey) {
		logger.info("Log out session by loginKey: {}", loginKey);
		snManager.clearAllSessions(loginKey);
	}

	@Override
	public void refreshSessionInfo(UserInfo userInfo) {
		logger.info("Refresh session info of  userId={}, userName={}",
				userInfo.getUserLongId(), userInfo.getName());
		// The whole UserInfo is stored as a JSON string beside its id and username. userInfo must
		// be non-null, because its getters run first for the log line.
		snManager.refreshUserInfo(userInfo.getUserLongId(),
				userInfo.getUsername(), dataManager.toJSONString(userInfo));
	}

	@Override
	public void logoutUserExcludeAppIds(Long userId, List<String> appIds) {
		// appIds must not be null, since toArray is called on it for the log message before any
		// sessions are cleared.
		logger.info("Logout session info of userId={} exclude appIds={}",
				userId, appIds.toArray());
		snManager.clearAllSessions(userId, appIds);
	}

	@Override
	public LoginModule createLoginModule() {
		return new CSPLoginModuleImpl();
	}

	@Override
	public boolean isUrlAccessible(String appId, Long userId, String method,
			String url) throws LoginException {
		// Uses the appId argument, not the static field, and lets a LoginException from
		// CSPLoginModuleImpl pass straight through.
		return CSPLoginModuleImpl.isUrlAccessible(appId, userId, method, url);
	}

}
