/*
 * Resolves the logged-in platform user for an HTTP request and keeps the matching enterprise
 * session in the session manager. getPlatformUser first reads the device headers. Non-web devices
 * go through processOtherLogin, which keys the session on the Token header. Everything else goes
 * through processWebLogin, which keys it on the servlet session id and can log in afresh from a
 * CIA authorization code. Both paths check the user's enterprise and optional app authorization
 * before storing a new session. The session is then turned into a SessionInfo, set on
 * EnterpriseContext, and its token is extended when near expiry.
 */
package com.norrovan.csp.web.security.impl;

import com.norrovan.csp.appmanager.AppWorkManager;
import com.norrovan.csp.ccs.api.cia.CiaService;
import com.norrovan.csp.ccs.api.cia.TokenInfo;
import com.norrovan.csp.ccs.api.cia.UserInfo;
import com.norrovan.csp.ccs.api.cia.UserInfoWithAuth;
import com.norrovan.csp.ccs.api.common.CcsException;
import com.norrovan.csp.ccs.api.common.DeviceInfo;
import com.norrovan.csp.ccs.api.common.DeviceType;
import com.norrovan.csp.ccs.api.common.EnterpriseContext;
import com.norrovan.csp.ccs.api.common.Result;
import com.norrovan.csp.ccs.api.common.SessionInfo;
import com.norrovan.csp.ccs.impl.CcsUtilManager;
import com.norrovan.csp.common.base.util.CspLogLevel;
import com.norrovan.csp.common.base.util.ExceptionUtils;
import com.norrovan.csp.data.api.DataManager;
import com.norrovan.csp.entSession.api.CspEntSessionManager;
import com.norrovan.csp.entSession.api.EntSession;
import com.norrovan.csp.util.EntUtils;
import com.norrovan.csp.util.SyncUserUtils;
import com.norrovan.csp.web.security.api.CSPAuthConfig;
import com.norrovan.csp.web.security.api.exception.AppAuthorException;
import com.norrovan.csp.web.security.api.exception.AuthorException;

import java.util.Calendar;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class CSPAuthServiceUtil implements CSPAuthConfig {
    private static final Logger logger = LoggerFactory.getLogger(CSPAuthServiceUtil.class);

    public static final String USER_AGENT = "User-Agent";
    public static final String DEVICE_SERIAL = "Device-Serial";
    public static final String DEVICE_NAME = "Device-Name";
    public static final String DEVICE_TYPE = "Device-Type";
    public static final String CLIENT_ID = "&client_id=";
    public static final String PROTOCOL_SEPERATOR = "://";
    public static final String SEMI_COLON = ":";
    public static final String SLASH = "/";
    public static final String CAN_NOT_ACCESS_APP = "can not access app";
    public static final String NOT_LOGIN = "not login";
    public static final String GET_USER_INFO_IS_NULL_BY_TOKEN = "get userInfo is null by token";

    /**
     * Filter settings passed to createInstance; only the check-appauth entry is read, in
     * checkAppAuthorization.
     */
    private final Map<String, String> filterConfig;

    private static final CspEntSessionManager snManager = AppWorkManager
            .getCspEntSessionManager();

    private static final DataManager dataManager = AppWorkManager
            .getDataManager();

    /**
     * Captured once at class load and stamped on every session this class creates.
     */
    private static final String appId = AppWorkManager.getCurrentAppId();
    protected CiaService ciaService = CcsUtilManager.getCiaService();

    private CSPAuthServiceUtil(Map<String, String> config) {
        filterConfig = config;
    }

    /**
     * Returns null instead of throwing when construction fails, including a failure in the
     * ciaService field initializer, so callers must check the result.
     */
    public static CSPAuthServiceUtil createInstance(Map<String, String> config) {
        CSPAuthServiceUtil result = null;
        try {
            result = new CSPAuthServiceUtil(config);
        } catch (Throwable t) {
            ExceptionUtils.logExceptionStackTrace(t, logger, CspLogLevel.ERROR);
        }
        return result;
    }

    public UserInfo getPlatformUser(HttpServletRequest httpRequest) throws AuthorException,
            AppAuthorException {
        // A null DeviceInfo, from missing headers or an unknown type, is handled as a web request
        // below.
        DeviceInfo deviceInfo = checkDevice(httpRequest);
        EntSession session = null;
        try {
            if (deviceInfo != null && !isWeb(deviceInfo)) {
                logger.debug("process mobile request ...");
                session = processOtherLogin(httpRequest, deviceInfo);
            } else {
                logger.debug("process web request ...");
                session = processWebLogin(httpRequest);
            }
        } catch (CcsException e) {
            logger.error("Access CIA Exception: " + e.getMessage());
            throw new AuthorException("Access CIA Exception: " + e.getMessage());
        }

        // Both login paths return null when the request carries no credential they can use, and
        // that ends here as NOT_LOGIN.
        if (session == null) {
            logger.info("Session Not found, not login");
            throw new AuthorException(NOT_LOGIN);
        }

        if (session.getUid() == null) {
            logger.info("User info in session is null, not login");
            throw new AuthorException(NOT_LOGIN);
        }

        // Rebuilds user and device details from the JSON stored on the session instead of calling
        // CIA again.
        SessionInfo sessionInfo = getSessionInfo(session);

        UserInfo userInfo = sessionInfo.getUserInfo();
        logger.debug("User login check success: {}, {}",
                userInfo.getUserLongId(), userInfo.getUsername());
        EnterpriseContext.set(sessionInfo);

        // extend token if necessary
        try {
            // A CcsException from the extension is swallowed, so an existing valid session still
            // authenticates.
            extendToken(session);
        } catch (CcsException e) {
            // silent process for extend token failure
            logger.debug("WARNING: extend token failed: " + e.getMessage());
        }

        // A session marked as a first login triggers a user sync from CIA before the user is
        // returned.
        if (session.isFirstLogin()) {
            SyncUserUtils.syncUserFromCIA(session.getUid(), true);
        }

        return userInfo;
    }

    public SessionInfo getSessionInfo(EntSession session) {
        String userInfoJson = session.getUserInfoJson();
        UserInfo userInfo = null;
        // With no stored JSON, only id and username are filled in. Otherwise the JSON is read as
        // UserInfoWithAuth, a UserInfo subtype.
        if (userInfoJson == null) {
            userInfo = new UserInfo();
            userInfo.setUserLongId(session.getUid());
            userInfo.setUsername(session.getUserName());
        } else {
            userInfo = dataManager.fromJSONString(userInfoJson,
                    UserInfoWithAuth.class);
        }
        String deviceInfoJson = session.getDeviceInfoJson();
        DeviceInfo deviceInfo = null;
        // Device info stays null for sessions stored without it, such as the web sessions created
        // in this class.
        if (deviceInfoJson != null) {
            deviceInfo = dataManager.fromJSONString(deviceInfoJson,
                    DeviceInfo.class);
        }
        SessionInfo sessionInfo = new SessionInfo(userInfo, deviceInfo);
        sessionInfo.setAccessToken(session.getAccessToken());
        sessionInfo.setLoginKey(session.getLoginKey());
        sessionInfo.setCspAppId(session.getCspAppId());
        sessionInfo.setInitialized(true);
        return sessionInfo;
    }

    @SuppressWarnings("deprecation")
    protected EntSession processWebLogin(HttpServletRequest httpRequest)
            throws AuthorException, AppAuthorException {
        // getSession() creates a container session when none exists, so a session id is always
        // available for the lookup.
        HttpSession httpSession = httpRequest.getSession();
        String sessionId = httpSession.getId();
        logger.debug("session Id: {}", sessionId);

        // check if the request carries code in parameter
        String code = httpRequest.getParameter("code");
        if (code != null) {
            // a norrovan client carrying a code logs in anew, so its old session is dropped
            String userAgent = httpRequest.getHeader(USER_AGENT);
            // Only user agents containing norrovan, in any letter case, have their stored session
            // removed. Other clients that send a code still reuse a valid existing session.
            if (userAgent != null
                    && userAgent.toLowerCase().contains("norrovan")) {
                snManager.removeSession(sessionId);
            }
        }
        EntSession session = snManager.getSession(sessionId);
        // CSP_SESSIONID is read only when the container session id has no stored session. From
        // then on, sessionId holds that parameter value.
        if(session == null) {
        	String crosSessionId = httpRequest.getParameter("CSP_SESSIONID");
        	if(crosSessionId != null) {
                logger.debug("session Id from {}: {}", "CSP_SESSIONID", crosSessionId);
                sessionId = crosSessionId;
                session = snManager.getSession(sessionId);
        	}
        }
        if (session != null) {
            if (session.getIsValid()) {
                logger.debug("session found: {},{}", session.getUid(),
                        session.getUserName());
                return session;
            } else {
                logger.info("session expired: {},{}", session.getUid(),
                        session.getUserName());
                // An expired session is removed under whichever id found it. The request then
                // falls through to the code exchange if a code is present.
                snManager.removeSession(sessionId);
                session = null;
            }
        }

        // Without a code there is nothing to log in with, so the caller reports NOT_LOGIN.
        if (code == null) {
            return null;
        }

		logger.info("get Code from request url: {}", code);
		// exchange the code for a token
        Long ciaEntId = EntUtils.getEnterpriseId();
        logger.info("get EnterpriseId: {}", ciaEntId);
        // The enterprise id from EntUtils is sent along with the code. A null result means the
        // code could not be exchanged and is reported as expired.
        Result<TokenInfo> tokenInfo = ciaService.getTokenByCode(code, ciaEntId);

        if (tokenInfo == null) {
            logger.info("get tokenInfo from cia return null");
            throw new AuthorException("code expired, please relogin again...");
        }

        if (tokenInfo.getInfo() == null) {
            logger.info("get tokenInfo from cia failed: {}", tokenInfo.toString());
            // This exact error code string becomes AppAuthorException; any other failure becomes
            // AuthorException carrying the result text.
            if ("invalid_grant with error orgId".equals(tokenInfo.getCode())) {
                throw new AppAuthorException("cannot accecc app: not current enterprise user with code: " + code);
            } else {
                throw new AuthorException("get token by code failed, message: " + tokenInfo.toString());
            }
        }

        String loginKey = tokenInfo.getInfo().getLoginKey();
        String tokenStr = tokenInfo.getInfo().getToken();
        logger.debug("get user info from cia with token");
        Result<UserInfo> result = ciaService.getUserInfoByToken(tokenStr, true);

        if(result == null) {
        	logger.info("get user info from cia return null");
        	throw new AuthorException(GET_USER_INFO_IS_NULL_BY_TOKEN);
        }
        
        if (result.getInfo() == null) {
            logger.info("get user info from cia with token failed: {}", result.toString());
            throw new AuthorException("get userInfo by token failed, message: " + result.toString());
        }

        // Rejects the user before any session is created if their org differs from this enterprise
        // or the app authorization check fails.
        checkAppAuthorization(tokenStr, ciaEntId, result.getInfo());

        // The new web session holds the CIA token and login key and is tagged with this class's
        // appId. The user info is kept as JSON for getSessionInfo.
        session = snManager.createWebCSPSessionInstance(result.getInfo().getUserLongId(), result.getInfo().getUsername(), tokenStr, loginKey, appId);
        session.setUserInfoJson(dataManager.toJSONString(result.getInfo()));
        // a fresh login is always bound to the container session of this request
        sessionId = httpSession.getId();
        session.setSessionId(sessionId);
        snManager.putSession(sessionId, session);
        return session;
    }

	protected EntSession processOtherLogin(HttpServletRequest httpRequest,
			DeviceInfo deviceInfo) throws AuthorException, AppAuthorException {
		// The Token header is both the CIA access token and the key under which the session is
		// stored.
		String mobileToken = httpRequest.getHeader("Token");
		if (mobileToken == null || mobileToken.isEmpty()) {
			return null;
		}
		logger.debug("get {} from request header", "Token");

		EntSession session = snManager.getSession(mobileToken);

		if (session != null) {
			if (session.getIsValid()) {
				logger.debug("session found: {},{}", session.getUid(),
						session.getUserName());
				return session;
			} else {
				logger.info("session expired: {},{}", session.getUid(),
						session.getUserName());
				// An expired session is dropped, then CIA is asked again with the same token, so a
				// token CIA still accepts yields a fresh session.
				snManager.removeSession(mobileToken);
				session = null;
			}
		}

		logger.debug("get user info from cia with mobile token");
		Result<UserInfo> result = ciaService.getUserInfoByToken(mobileToken, true);

        if(result == null) {
        	logger.info("get user info from cia return null");
        	throw new AuthorException(GET_USER_INFO_IS_NULL_BY_TOKEN);
        }
		if (result.getInfo() == null) {
			logger.info("get user info from cia with mobile token failed: {}", result.toString());
			// Reports the CIA error code rather than the whole result text that the web path uses.
			throw new AuthorException("get userInfo by token failed with error code:" + result.getCode());
		}

		checkAppAuthorization(mobileToken, EntUtils.getEnterpriseId(), result.getInfo());

		session = snManager.createMobileCSPSessionInstance(result.getInfo().getUserLongId(), result.getInfo().getUsername(), mobileToken, appId);
		session.setUserInfoJson(dataManager.toJSONString(result.getInfo()));
		// Mobile sessions also store the device info from the headers, so getSessionInfo can
		// return it later.
		session.setDeviceInfoJson(dataManager.toJSONString(deviceInfo));
		session.setSessionId(mobileToken);
		snManager.putSession(mobileToken, session);
		return session;
	}

    protected static DeviceInfo checkDevice(HttpServletRequest httpRequest)
            throws RuntimeException {
        String deviceSerial = httpRequest.getHeader(DEVICE_SERIAL);
        // Device-Searal is read as a fallback header name when Device-Serial is absent.
        if (deviceSerial == null) {
            deviceSerial = httpRequest.getHeader("Device-Searal");
        }
        String deviceName = httpRequest.getHeader(DEVICE_NAME);
        String deviceType = httpRequest.getHeader(DEVICE_TYPE);
        // Device-Name may be missing and is passed on as null; only serial and type are required.
        if (deviceSerial == null || deviceType == null) {
            logger.debug("Device-Name or Device-Type not found in request header");
            return null;
        }
        try {
            // valueOf matches only the exact constant name. A type header in another letter case,
            // or an unknown value, gives null, the same as a web request.
            return new DeviceInfo(DeviceType.valueOf(deviceType),
                    deviceSerial, deviceName);
        } catch (IllegalArgumentException e) {
            logger.debug("Device-Type {} unknown, handled as web", deviceType);
            return null;
        }
    }

    public static boolean isWeb(DeviceInfo deviceInfo) {
        // A null DeviceInfo counts as web, so only a known non-Web device type is routed to the
        // Token header path.
        if (deviceInfo != null
                && !deviceInfo.getDeviceType().equals(DeviceType.Web)) {
            return false;
        }
        return true;
    }
    
    private void checkAppAuthorization(String tokenStr, Long ciaEntId, UserInfo userInfo) throws AppAuthorException {
        // The enterprise id is compared as a string, so id 42 matches only orgId "42". ciaEntId
        // must not be null here.
        if(!ciaEntId.toString().equals(userInfo.getOrgId()) ){
            logger.info("The token not belong to current enterpriseId {}, check login failed!", ciaEntId);
            throw new AppAuthorException("cannot accecc app: not current enterprise user");
        } else {
	        // invoke cia check auth interface for those apps need check
	        String chkFlag = filterConfig.get("check-appauth");
	        if(Boolean.parseBoolean(chkFlag)) {
	        	Result<Boolean> checkAuth = ciaService.checkAppAuthorization(tokenStr);
	        	// A missing answer is treated as a failure, just like an explicit false, so the
	        	// app is refused when the check cannot be completed.
	        	if(checkAuth == null || checkAuth.getInfo() == null) {
	                logger.info("check app subscribe from cia failed: {}", checkAuth == null ? "return null" : checkAuth.toString());
	        		throw new AppAuthorException("cannot accecc app: " + ((checkAuth == null ? "unknow" : checkAuth.toString())));
	        	} else if(!checkAuth.getInfo()) {
	                logger.info("check app subscribe from cia failed: {}", checkAuth.toString());
	        		throw new AppAuthorException("cannot accecc app: authorization failed");
	        	}
	        }
        }
    }

    private void extendToken(EntSession session) {
        Long expiredTime = session.getAccessTokenExpiredTime();
        Long currentTime = Calendar.getInstance()
                .getTimeInMillis();

        // Extension runs when the expiry is unknown or less than 2 hours (7,200,000 ms) away,
        // which includes an expiry already in the past.
        if (expiredTime == null || expiredTime - currentTime < 2 * 60 * 60
                * 1000) {
            Result<Map<String, String>> result = ciaService.extendToken(session
                    .getAccessToken());
            if (result != null && result.isOK()) {
                Long seconds = 0L;
                try {
                    // expires_in is in seconds: for "3600" the new expiry is currentTime plus
                    // 3,600,000 ms. A missing or unparsable value, including a null info map,
                    // falls back to 0. That sets the expiry to now, so the next request tries
                    // again.
                    seconds = Long.parseLong((result.getInfo().get("expires_in")));
                } catch (Exception e) {
                    logger.error("Invalid result when extend Token: {}",
                            result.toString());
                    seconds = 0L;
                }
                session.setAccessTokenExpiredTime(currentTime + seconds * 1000);
                // The new expiry is written back to the session store only after a successful
                // extension. A failed or null result leaves the session unchanged.
                AppWorkManager.getCspEntSessionManager().putSession(
                        session.getSessionId(), session);
            }
        }
    }
}
