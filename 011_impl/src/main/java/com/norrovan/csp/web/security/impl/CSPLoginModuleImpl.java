/*
 * Runs as a JAAS login module for the web container: it takes the servlet request from a Geronimo
 * RequestCallback, decides who the caller is, and gives the Subject its principals. login() works
 * through the cases in order: privileged monitoring URLs, public read URLs, configured skip URLs,
 * dev test mode, and then the platform authentication service. Each case records a user and a
 * session and leaves an authorization code in a request attribute. commit() reads that attribute
 * and the stored user to build a CSPUserPrincipal and a group principal. commit() therefore
 * depends on login() having run first on the same instance, because it reads fields and request
 * state that login() sets.
 */
package com.norrovan.csp.web.security.impl;

import com.norrovan.csp.appmanager.AppPropertyManager;
import com.norrovan.csp.appmanager.AppWorkManager;
import com.norrovan.csp.apprequest.api.AppRequestContext;
import com.norrovan.csp.ccs.api.cia.UserInfo;
import com.norrovan.csp.common.base.dataauth.UserId;
import com.norrovan.csp.common.base.usertype.AppBaseEntity;
import com.norrovan.csp.common.base.util.AuthorizationStatus;
import com.norrovan.csp.common.base.util.CspLogLevel;
import com.norrovan.csp.common.base.util.ExceptionUtils;
import com.norrovan.csp.common.base.util.StringUtils;
import com.norrovan.csp.dal.api.EoDataAccessManager;
import com.norrovan.csp.dal.api.EoSession;
import com.norrovan.csp.dal.api.EoTransaction;
import com.norrovan.csp.dataauth.api.management.DataAuthManager;
import com.norrovan.csp.entSession.api.CspEntSessionManager;
import com.norrovan.csp.entSession.api.EntSession;
import com.norrovan.csp.enterprise.api.management.EnterpriseEntityService;
import com.norrovan.csp.web.security.api.exception.AppAuthorException;
import com.norrovan.csp.web.security.api.exception.AuthorException;
import com.norrovan.csp.web.security.api.principals.CSPUserPrincipal;

import java.io.IOException;
import java.security.Principal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

import org.apache.geronimo.security.realm.providers.GeronimoGroupPrincipal;
import org.apache.geronimo.security.realm.providers.RequestCallback;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Custom Login Module, used to validate Cookies and set up the Session-per-App
 * Context.
 * 
 */
public class CSPLoginModuleImpl implements LoginModule {

    /**
     * Shared by every instance. The AppWorkManager services below are fetched once, when the class
     * is loaded.
     */
    private static final Logger logger = LoggerFactory
            .getLogger(CSPLoginModuleImpl.class);
    
    /**
     * Cookie Name for the enterprise's user id 
     */
    private static final String USER_ID_COOKIE_NAME = "com.norrovan.csp.platform.enterprise.userid";
    
    /**
     * User id 0 stands for callers who pass authentication without app authorization, such as
     * skip-auth URLs. The static isUrlAccessible grants any URL to this id.
     */
    private final static Long UN_AUTHORIZED_FOR_APP_USER_ID = new Long(0L);
    
    /**
     * Every successful login adds a group principal with this name, including app-unauthorized
     * ones.
     */
    private final static String APP_AUTHORIZED_GROUP_NAME = "CSPPlatformAccessGroup";
    
    /**
     * When this request parameter is present, login() logs users out instead of simply
     * authenticating.
     */
    private final static String CSP_LOGOUT = "csp_logout";
    
    /**
     * When this parameter is present, login() clears only the CSP sessions tied to the current web
     * session.
     */
    private final static String CSP_SESSION_LOGOUT = "csp_session_logout";
    
    /**
     * Besides being privileged, this path also gets its own operation-code attribute in login().
     */
    private final static String PRIV_URL_DB_STATUS = "/services/1.0/jmx/status/dbconnection";
    
    private final static String PRIV_URL_ENTERPRISEAPP_MONITOR_STATUS = "/restlet/monitor/SubscribedAppStatus";
    private final static String PRIV_URL_ENTERPRISEAPP_MONITOR_SCHEDULE = "/restlet/monitor/SchedulerStatus";
    private final static String PRIV_URL_ENTERPRISEAPP_MONITOR_DB_TIME = "/restlet/monitor/QueryDbTime";
    private final static String PRIV_URL_SCHEDULER_STATUS = "/services/1.0/jobdata/application/status";
    
    /**
     * Exact paths, relative to the context path, that skip authentication in the enterprise app.
     * initialize() fills the set on every call, and because it is a HashSet the repeats have no
     * effect.
     */
    private final static HashSet<String> priv_url_set =new HashSet<String>();
    
    //Urls for public analytic data access.
    private final static String PUPBLIC_READ_URL_QUERY = "/restlet/publicAccess/";
    
    /**
     * Prefixes, relative to the context path, that log in as the public read user (id 2).
     */
    private final static HashSet<String> public_read_url_set =new HashSet<String>();
    
    private final static EoDataAccessManager dalManager = AppWorkManager
            .getEoDataAccessManager();
    
    private final static DataAuthManager dataAuthManager = AppWorkManager
            .getDataAuthManager();
    
    private final static CspEntSessionManager snManager = AppWorkManager.getCspEntSessionManager();
    
    /**
     * The id of the app this module runs in. It decides whether privileged URLs apply and goes
     * into every CSP session created here.
     */
    private final static String appId = AppWorkManager.getCurrentAppId();
    
    private final static EnterpriseEntityService enterpriseEntityService = AppWorkManager.getEnterpriseEntityService();
    
    /**
     * Set by login() and read by commit() and isUrlAccessible(). commit(), abort() and the logout
     * paths clear it.
     */
    private UserInfo userInfo = null;
    
    private HttpServletRequest servletRequest = null;
    
    private CSPAuthServiceUtil cspAuthServiceUtil = null;
    
    /**
     * Result of login(). commit() and abort() return it, and commit() adds principals only when it
     * is true.
     */
    private boolean loginSuccess = false;
    
    /**
     * Taken from the request in login() for use in commit(). requestUri is the normalized full
     * URI, and requestPath is the path info, or the core URI when there is no path info.
     */
    private String requestUri = null;
    private String contextPath = null;
    private String requestPath = null;
    private String method = null;
    
    private Subject subject;
    
    private CallbackHandler handler;

    //principal to represent currently logged on user
    private CSPUserPrincipal userPrincipal;

    //current user group membership
    private GeronimoGroupPrincipal groupPrincipal;
    
    /**
     * Static, so only the options of the first initialize() call are kept, and every later
     * instance shares them.
     */
    private static Map<String, String> config = null;
    
    /**
     * Turns every option value into a string with String.valueOf, so a null value becomes the text
     * "null". The LinkedHashMap keeps the order in which the options were iterated.
     */
    protected Map<String, String> extractConfigFromOptions(Map<String, ?> options) {
        Map<String, String> configs = new LinkedHashMap<String, String>(options
                .size());
        for (String key : options.keySet()) {
            configs.put(key, String.valueOf(options.get(key)));
        }
        return configs;
    }
    
    /**
     * Must run before login(). It fills the URL sets, fixes the shared config and builds the auth
     * service helper from it.
     */
    @Override
    public void initialize(Subject subject, CallbackHandler callbackHandler,
            Map<String, ?> sharedState, Map<String, ?> options) {
        
        if (logger.isDebugEnabled()) {
            logger.debug("init the Login Module.... ");
        }
        
        priv_url_set.add(PRIV_URL_DB_STATUS);
        priv_url_set.add(PRIV_URL_SCHEDULER_STATUS);
        priv_url_set.add(PRIV_URL_ENTERPRISEAPP_MONITOR_STATUS);
        priv_url_set.add(PRIV_URL_ENTERPRISEAPP_MONITOR_SCHEDULE);
        priv_url_set.add(PRIV_URL_ENTERPRISEAPP_MONITOR_DB_TIME);
        

        public_read_url_set.add(PUPBLIC_READ_URL_QUERY);


        // Config is read only once per class, so options given to later instances are ignored.
        if (config == null) {
            config = extractConfigFromOptions(options);
        }

        // The helper is an instance field and starts as null, so each new instance creates its own
        // from the shared config. login() checks it for null before using it.
        if (cspAuthServiceUtil == null) {
            cspAuthServiceUtil = CSPAuthServiceUtil.createInstance(config);
        }
        
        this.subject = subject;

        this.handler = callbackHandler;
        
        // Stamps the current request context with this app's id. isUrlAccessible() later reads
        // that id back.
        AppRequestContext appContext = AppRequestContext.getAppRequestContext();
        appContext.setCurrAppId(AppWorkManager.getCurrentAppId());
    }

    /**
     * Returning true only means this module takes part. In the logout cases loginSuccess ends up
     * false, so commit() returns false and adds no principals.
     */
    @Override
    public boolean login() throws LoginException {
        loginSuccess = false;

        if (logger.isDebugEnabled()) {
            logger.debug("Login attempt.....");
        }


        // The RequestCallback is the only way this module gets the HttpServletRequest. Every later
        // step needs it.
        RequestCallback rcb = new RequestCallback();

        try {
            logger.debug("Start process callback handlers...");
            this.handler.handle(new Callback[] { rcb });



        } catch (IOException | UnsupportedCallbackException e) {
            userInfo = null;
            logger.error("Got Error when try Login...", e);
            // I/O and unsupported-callback failures are rethrown as LoginException, with the
            // original kept as the cause.
            throw (LoginException) new LoginException().initCause(e);
        }

        if (logger.isDebugEnabled()) {
            logger.debug("handler is invoked...{}....", handler);
        }
       
        
        servletRequest = rcb.getRequest();

        // Defaults the authorization code to success. Later branches may overwrite it, and
        // commit() calls equals on it, so it must be set before any return.
        servletRequest.setAttribute("com.norrovan.csp.authorization.code", AuthorizationStatus.STATUS_SUCCEED);

        // Normalizing first means that path parameters or "." and ".." segments cannot change
        // which URL set a request falls into.
        this.requestUri = normalizeRequestUri(servletRequest.getRequestURI());
        
        this.contextPath = servletRequest.getContextPath();

        this.requestPath = servletRequest.getPathInfo();

        // With no path info, the core URI is used. For example, "/ctx/a/b/c/d/e" gives "/d/e".
        if(this.requestPath == null) {
            this.requestPath = getCoreUriString(this.requestUri);
        }
        this.method = servletRequest.getMethod();

        logger.debug("Request URI: {} context path: {}, Request path: {}", new Object[] { requestUri, contextPath, requestPath });

        //skip authentication for privileged url, scheduling for example
        if (isPrivilegedURL(servletRequest)) {
            // Privileged callers are logged in as the app super user, and no credentials are
            // checked.
            logger.debug("privileged URL - skip authentication check: {}", servletRequest.getRequestURI());
            // endsWith is used on the normalized URI, so a context path in front still matches.
            if (this.requestUri.endsWith(PRIV_URL_DB_STATUS)) {
                //db status requires special authorization code
                servletRequest.setAttribute("com.norrovan.csp.operation.code", AuthorizationStatus.STATUS_URL_DB_STATUS);
            }
            
            UserInfo uinfo = new UserInfo();
            uinfo.setUsername("Super User");
            uinfo.setUserLongId(UserId.APP_SUPER_USER_ID);

            // A CSP session is created with no web session id and is not stored, so it lasts only
            // for this request.
            snManager.createWebCSPSessionInstance(uinfo.getUserLongId(), uinfo.getUsername(), null, null, appId);
            
            this.userInfo = uinfo;

            loginSuccess = true;
            return true;
        }
        
        //skip authentication and set user to userId 2
        if (isPublicReadURL(servletRequest)) {
            // Fixed id 2. isUrlAccessible() later grants this id every URL.
            logger.debug("public read URL - set to user 2: {}", servletRequest.getRequestURI());
            UserInfo uinfo = new UserInfo();
            uinfo.setUsername("Public Read User");
            uinfo.setUserLongId(2L);

            snManager.createWebCSPSessionInstance(uinfo.getUserLongId(), uinfo.getUsername(), null, null, appId);
            
            this.userInfo = uinfo;

            loginSuccess = true;
            return true;
        }

        //skip authentication for ignored url
        if (ignoreAuthor(this.requestUri)) {
            // Skip-auth callers get user id 0. That id passes the URL check in the static
            // isUrlAccessible.
            logger.debug("skip authentication check: {}", servletRequest.getRequestURI());
            
            UserInfo uinfo = new UserInfo();
            uinfo.setUsername("Skip Auth Check");
            uinfo.setUserLongId(UN_AUTHORIZED_FOR_APP_USER_ID);

            snManager.createWebCSPSessionInstance(uinfo.getUserLongId(), uinfo.getUsername(), null, null, appId);
            
            this.userInfo = uinfo;

            loginSuccess = true;
            return true;
        }
        
        //In test mode, we check for the cookie only and skip checking the auth cookie
        if (isTestMode()) {
            // In test mode the user id comes from a plain cookie and is not verified.
            logger.debug("Test Mode ....");
             
            // A missing cookie, a blank value or a value that is not a number all fall back to the
            // configured default user.
            Long defaultUserId = getDefaultUserId();
            Long currUserId = null;
            
            Cookie userIdCookie = null;
            // getCookies can return null when the request has no cookies, so the null check is
            // needed. The first cookie with a matching name is used.
            Cookie[] cookies = servletRequest.getCookies();
            if (cookies != null && cookies.length > 0) {
                for (Cookie cookie : cookies) {
                    if (cookie != null && cookie.getName() != null && cookie.getName().equals(USER_ID_COOKIE_NAME)) {
                        userIdCookie = cookie;
                        break;
                    }
                }
            }
            
            if (userIdCookie == null) {
                currUserId = defaultUserId;
            } else {
                // A value such as "abc" makes parseLong throw, so currUserId falls back to the
                // default.
                String userIdValue = userIdCookie.getValue();
                if (StringUtils.isNotBlank(userIdValue)) {
                    try {
                        currUserId = Long.parseLong(userIdValue);
                    } catch (NumberFormatException nfe) {
                        currUserId = defaultUserId;
                    }
                } else {
                    currUserId = defaultUserId;
                }
            }            

            logger.debug("currUserId: {}", currUserId);
            
            // Called with the super user id before the user-name lookup below.
            AppRequestContext.getAppRequestContextForWeb(UserId.APP_SUPER_USER_ID);

            //get user name from enterprise app
            EoSession localSession = dalManager.createLocalEoSession();
            
            // The finally block closes the local EoSession even when the name lookup throws.
            try {
                userInfo = new UserInfo();
                userInfo.setUsername(enterpriseEntityService.findUserNameByUserId(localSession, currUserId));
            } finally  {
                localSession.close();
            }
            
            // Set after the session is closed. userInfo was already created inside the try.
            userInfo.setUserLongId(currUserId);
            
            // getSession() creates a web session if none exists. Its id is the key for the stored
            // CSP session.
            String sessionId = servletRequest.getSession().getId();
            EntSession session = snManager.getSession(sessionId);
            // No stored session yet: one is created and stored. Any failure here is only logged at
            // debug level, so login goes on without a stored session.
            if (session == null) {
                //create and store the CSP Session
                try {
                    

                    logger.debug("new session {} created", sessionId);
                    // The web session id goes into the CSP session, which ties it to that session.
                    session = snManager.createWebCSPSessionInstance(userInfo.getUserLongId(), 
                                                                        userInfo.getUsername(), sessionId, null, appId);
                    
                    snManager.putSession(sessionId, session);
                } catch (Throwable e) {
                    ExceptionUtils.logExceptionStackTrace(e, logger, CspLogLevel.DEBUG);
                }
            } else {
                logger.debug("session {} found, session User {}, current User {}", 
                        new Object[]{sessionId, session.getUid(), currUserId});
                
                //The user is switched - create a new cspSession
                if (!session.getUid().equals(currUserId)) {
                    // The same web session now carries a different cookie user, so the stored CSP
                    // session is replaced under the same key.
                    logger.debug("user switched, create new cspSession");
                    session = snManager.createWebCSPSessionInstance(userInfo.getUserLongId(), 
                            userInfo.getUsername(), sessionId, null, appId);
                    
                    snManager.putSession(sessionId, session);
                }
            }
        
            // The two special ids below override this success after the session work has already
            // been done.
            loginSuccess = true;

            //Special test user id - 1007:  generates LoginException
            if (currUserId.equals(new Long(1007L))) {
                // Id 1007 simulates a failed authentication. The session created above is left in
                // place.
                loginSuccess = false;
                userInfo = null;
                logger.debug(" Login attempt failed simulated for: " + currUserId);
                throw new FailedLoginException("Authentication Failed");
            }

            //Special test user id - 1008:  Is allowed Authentication but not Authorized
            if (currUserId.equals(new Long(1008L))) {
                // Id 1008 is authenticated but not authorized. Because the attribute is set to not
                // authorized, commit() builds the id-0 principal and never touches the null
                // userInfo.
                loginSuccess = true;
                userInfo = null;
                servletRequest.setAttribute("com.norrovan.csp.authorization.code", AuthorizationStatus.STATUS_APP_NOT_AUTHORIZED);
                logger.debug(" Authorization failed simulated for: " + currUserId);
            }

            // Every test-mode path that does not throw returns true here, before the platform
            // service is consulted.
            return true;
        }
        
     
        //the authentication service could not be created (its failure is logged): no user can be checked
        if (cspAuthServiceUtil == null) {
            // Thrown before any authentication attempt, so the request fails instead of going on
            // without a user.
            throw new LoginException("CSP authentication service not available");
        }

        try {
            
            logger.debug("start authenticate user.....");
            // Can throw AuthorException or AppAuthorException. The catch blocks below handle each
            // one differently.
            userInfo = cspAuthServiceUtil.getPlatformUser(servletRequest);

            // Checked only after authentication, so only an authenticated user can trigger a
            // logout.
            String logout = servletRequest.getParameter(CSP_LOGOUT);


            // Present with a value, such as csp_logout=42, means a targeted logout of user 42.
            // Present but blank means the current user logs out.
            if (logout != null) {

                //A user id value: a super user logs out all sessions of that user
                if (StringUtils.isNotBlank(logout)) {
                    // A value that is not a number cancels the logout, and the request continues
                    // as a normal successful login.
                    Long logoutUid = null;
                    
                    try {
                        logoutUid = new Long(logout);
                    } catch (Exception e) {
                        logger.debug("Invalid Logout user  id: {}, logout canceled", logout);
                        loginSuccess = true;
                        return true;
                    }
                    
                    // Super-user status requires both that the user exists in the enterprise and
                    // that isSuperUser is true. The session is closed before the result is used.
                    EoSession localSession = dalManager.createLocalEoSession();
                    AppBaseEntity entUser = enterpriseEntityService.getUserById(localSession, userInfo.getUserLongId());
                    boolean superUser = entUser != null && enterpriseEntityService.isSuperUser(localSession, userInfo.getUserLongId());
                    localSession.close();

                    // Only a super user may clear another user's sessions. Either way, the request
                    // itself counts as a successful login.
                    if (superUser) {
                        logger.debug("Logout user  id: {}!", logoutUid);
                        snManager.clearAllSessions(logoutUid);
                    } else {
                        logger.debug("Not super user id: {} or user does not exist in enterprise, logout canceled", userInfo.getUserLongId());
                    }

                    loginSuccess = true;
                    return true;
                } else { //Blank value: log out the current user
                    // csp_logout sets loginSuccess to false, so commit() will add no principals
                    // for this request.
                    logger.debug("Logout user name: {} id: {}!", userInfo.getUsername(), userInfo.getUserLongId());
                    // Clears every CSP session of this user, and also takes this module's
                    // principals off the Subject.
                    csp_logout(userInfo.getUserLongId());
                    return true;
                }

                
            }

            // Checked only when csp_logout is absent, because that branch always returns first.
            String csp_session_logout = servletRequest.getParameter(CSP_SESSION_LOGOUT);


            if (csp_session_logout != null) {
                // Unlike csp_logout, this clears only the CSP sessions of this user that belong to
                // the current web session.
                csp_session_logout( userInfo.getUserLongId(), servletRequest.getSession().getId());
                return true;
            }
            
            // Normal authenticated request. URL-level authorization is checked later, in commit().
            loginSuccess = true;
            logger.debug("user name: {} id: {}", userInfo.getUsername(), userInfo.getUserLongId());
            logger.debug("end authenticate user....and login successful...");
            
        } catch (AuthorException e) {
            // Authentication failure: clears the user and rethrows as FailedLoginException, so
            // login fails.
            loginSuccess = false;
            userInfo = null;
            logger.debug(" Login attempt failed...", e);
            throw new FailedLoginException("Authentication Failed");
        } catch (AppAuthorException e) {
            // Authenticated but not authorized for this app. Login still succeeds, and commit()
            // reads the not-authorized code and gives the caller the id-0 principal.
            loginSuccess = true;
            servletRequest.setAttribute("com.norrovan.csp.authorization.code", AuthorizationStatus.STATUS_APP_NOT_AUTHORIZED);
            logger.debug(" Got AppAuthentication Exception..... ", e);
        }
        
        // Reached after a normal authentication or after an AppAuthorException.
        return true;
        
    }

    /**
     * Privileged URLs apply only inside the enterprise app. Anywhere else this returns false.
     */
    private boolean isPrivilegedURL(HttpServletRequest servletRequest)
    {
        // Compares against this module's app id, which was fixed when the class loaded.
        if(!appId.equals("com.norrovan.csp.enterpriseapp")) {
            return false;
        }
        // Uses the same normalization as login(), so paths like
        // "/ctx/x/../services/1.0/jmx/status/dbconnection" still match.
        String normalizedUri = normalizeRequestUri(servletRequest.getRequestURI());
        // A URI outside the context path can never be privileged.
        if(servletRequest.getContextPath() ==null || normalizedUri ==null
                || !normalizedUri.startsWith(servletRequest.getContextPath()))
        {
            return false;
        }
        else
        {
            // The match is exact, not a prefix match. For example, with context "/ctx",
            // "/ctx/restlet/monitor/SchedulerStatus" becomes "/restlet/monitor/SchedulerStatus",
            // which is in the set.
            String requestURL = normalizedUri.substring(servletRequest.getContextPath().length());
            return priv_url_set.contains(requestURL);
        }
    }

    /**
     * Removes path parameters (";...") from every segment and resolves "." and
     * ".." segments, so that the URI matches the path the container dispatches.
     */
    private static String normalizeRequestUri(String uri) {
        // Null and relative URIs are returned unchanged.
        if (uri == null || !uri.startsWith("/")) {
            return uri;
        }
        // The -1 limit keeps trailing empty strings, so a trailing slash survives. For example,
        // "/app/" gives ["", "app", ""].
        String[] parts = uri.split("/", -1);
        List<String> segments = new ArrayList<String>();
        // Starts at index 1 because index 0 is the empty text before the leading slash.
        for (int i = 1; i < parts.length; i++) {
            String part = parts[i];
            // Drops everything from the first ';' in each segment. For example, "x;jsessionid=1"
            // becomes "x".
            int semicolon = part.indexOf(';');
            if (semicolon >= 0) {
                part = part.substring(0, semicolon);
            }
            // Records whether this is the last segment, so a trailing "." or ".." can keep the
            // trailing slash.
            boolean last = (i == parts.length - 1);
            // ".." removes the previous segment but never goes above the root. For example,
            // "/app/./x/../y" gives "/app/y".
            if (".".equals(part) || "..".equals(part)) {
                if ("..".equals(part) && !segments.isEmpty()) {
                    segments.remove(segments.size() - 1);
                }
                // A final "." or ".." adds an empty segment, so "/app/." becomes "/app/".
                if (last) {
                    segments.add("");
                }
                continue;
            }
            segments.add(part);
        }
        // Reached when nothing is left to join, for example with "/a/.." when ".." is not the last
        // segment.
        if (segments.isEmpty()) {
            return "/";
        }
        StringBuilder sb = new StringBuilder();
        for (String segment : segments) {
            sb.append('/').append(segment);
        }
        return sb.toString();
    }
    
    /**
     * Test mode is on only when the "cspDevMode" option is set to "true".
     */
    protected boolean isTestMode() {
        // The match is case sensitive: "TRUE" or " true" leave test mode off.
        return !StringUtils.isBlank(config.get("cspDevMode"))
                && config.get("cspDevMode").equals("true");
    }
    
    /**
     * Falls back to 1002 when the option is blank, is not a number, or is zero or negative. For
     * example, "42" gives 42 and "-5" gives 1002.
     */
    private Long getDefaultUserId() {
        Long defaultUserId = new Long(1002L);
        
        if (StringUtils.isBlank(config.get("cspDevModeDefaultUser"))) {
            return defaultUserId;
        } 
        
        try {
            defaultUserId = Long.parseLong(config.get("cspDevModeDefaultUser"));
            
            if (defaultUserId <= 0) {
                defaultUserId = new Long(1002L);
            } 
        } catch (Exception e) {
            defaultUserId = new Long(1002L);
        }
        
        return defaultUserId;
    }

    /**
     * Returns false without adding principals when login did not succeed, which includes the
     * logout branches of login().
     */
    @Override
    public boolean commit() throws LoginException {

        // This is the Subject's live principal set, so the changes below show up on the Subject
        // directly.
        Set<Principal> principals = subject.getPrincipals();


        logger.debug(" enter login commit phase... ");

        if (logger.isDebugEnabled()) {
            logger.debug(" before commit  subject principals size: {} ", subject
                    .getPrincipals().size());
        }

        //if we got this far the server side authentication was successful
        //but we still need to check the authorization status
        if (loginSuccess) {

            // Added even for app-unauthorized callers. What tells them apart is the user
            // principal.
            groupPrincipal = new GeronimoGroupPrincipal(APP_AUTHORIZED_GROUP_NAME);
            if (!principals.contains(groupPrincipal)) {
                principals.add(groupPrincipal);
            }

            // login() always sets this attribute before returning, so getAttribute is not null
            // here as long as login() ran on this instance.
            if (servletRequest.getAttribute("com.norrovan.csp.authorization.code").equals(AuthorizationStatus.STATUS_APP_NOT_AUTHORIZED)) {
                // App-unauthorized callers get id 0, whatever their authenticated identity is.
                AppRequestContext appRequestContext = AppRequestContext.getAppRequestContextForWeb(UN_AUTHORIZED_FOR_APP_USER_ID);
                userPrincipal = new CSPUserPrincipal(appRequestContext, "Accessing Unauthorized App");
            } else {

                // String.valueOf turns a null user name into the text "null".
                AppRequestContext appRequestContext = AppRequestContext.getAppRequestContextForWeb(userInfo.getUserLongId());
                userPrincipal = new CSPUserPrincipal(appRequestContext, String.valueOf(userInfo.getUsername()));
                // A URL the user may not reach still gets principals. Only the authorization code
                // changes, to URL not authorized.
                if (isUrlAccessible()) {
                    if (logger.isDebugEnabled()) {
                        logger.debug(" login : {} for user: {}", loginSuccess ? " success " : " fail ", userInfo.getUserLongId());
                    }
                } else {
                    servletRequest.setAttribute("com.norrovan.csp.authorization.code", AuthorizationStatus.STATUS_URL_NOT_AUTHORIZED);

                }
            }

            
            // Was the Subject populated in a Read Only mode?
            if (!subject.isReadOnly()) {
                // Removing first replaces any equal principal from an earlier login with the newly
                // built one.
                principals.remove(userPrincipal);
            }

            if (!principals.contains(userPrincipal)) {
                principals.add(userPrincipal);
            }

        }

        if (logger.isDebugEnabled()) {
            logger.debug("after commit subject principals size:  " + subject
                    .getPrincipals().size());
        }

        // Cleared after the principals are built. servletRequest and the other request fields stay
        // set.
        userInfo = null;

        requestUri = null;
        
        logger.debug(" done with the commit phase...");

        return loginSuccess;
    }

    /**
     * Grants access in test mode, to the super user and to the public read user (id 2). Every
     * other user goes to the static check with the app id from the request context.
     */
    private boolean isUrlAccessible() throws LoginException {
        
        // Test mode skips every URL-level rule.
        if (isTestMode()) {
            return true;
        }

        // No user means no access. The app-unauthorized case never reaches this method.
        if (userInfo == null) {
            return false;
        }
        
        //SuperUser has access to all urls
        if (userInfo.getUserLongId().equals(UserId.APP_SUPER_USER_ID)) {
            // Super users skip the URL rules.
            return true;
        }

        //Public Read User has access to all urls
        if (userInfo.getUserLongId().equals(new Long(2))) {
            // The public read user is let through here, so the prefix match in isPublicReadURL
            // alone decides its access.
            return true;
        }

        logger.debug("enter isUrlAccessable, userInfo={}, userId={}, url={}",
                        new Object[]{userInfo, userInfo.getUserLongId(), requestUri});

        // Passes the full normalized requestUri. The static method reduces it to the core URI
        // itself.
        return isUrlAccessible(AppRequestContext.getAppRequestContext().getCurrAppId()
        , userInfo.getUserLongId(), method, requestUri);
    }

    /**
     * Clears the user data only when login succeeded. The principals already added by commit()
     * stay on the Subject.
     */
    @Override
    public boolean abort() throws LoginException {
        if (logger.isDebugEnabled()) {
            logger.debug("enter the login ABORT phase..... ");
        }

        // After a failed login there is nothing to clear.
        if (loginSuccess) {
            userInfo = null;
            userPrincipal = null;
            groupPrincipal = null;

        }

        if (logger.isDebugEnabled()) {
            logger.debug(" login : " + (loginSuccess ? " success " : " fail "));
        }

        // Returns loginSuccess, which is true only when login() had succeeded and this module's
        // state was cleared above.
        return loginSuccess;
    }

    /**
     * Principals are removed only when the Subject is writable. The fields are reset in every
     * case.
     */
    @Override
    public boolean logout() throws LoginException {
        logger.debug(" enter the logout phase...... ");


        userInfo = null;
        loginSuccess = false;

        Set<Principal> principals = subject.getPrincipals();

        // A read-only Subject keeps its principals.
        if (!subject.isReadOnly()) {
            principals.remove(userPrincipal);
            principals.remove(groupPrincipal);
        }

        userPrincipal = null;
        groupPrincipal = null;


        return true;
    }
    
    /**
     * Ends every CSP session of the given user and drops this module's principals and login state.
     */
    private void csp_logout(Long userId ) {
        logger.debug("csp logout phase...... ");


        userInfo = null;
        loginSuccess = false;


        // Clears sessions by user id, so other web sessions of the same user are cleared too.
        snManager.clearAllSessions(userId);


        Set<Principal> principals = subject.getPrincipals();

        if (!subject.isReadOnly()) {
            principals.remove(userPrincipal);
            principals.remove(groupPrincipal);
        }

        userPrincipal = null;
        groupPrincipal = null;


    }

    /**
     * Like csp_logout, but limited to the CSP sessions of the user that belong to the given web
     * session.
     */
    private void csp_session_logout(Long userId, String webSessionId ) {
        logger.debug("csp session logout phase...... ");


        userInfo = null;
        loginSuccess = false;


        // The web session id narrows the clearing to the sessions tied to that web session.
        snManager.clearAllCSPSessions(userId, webSessionId);


        Set<Principal> principals = subject.getPrincipals();

        if (!subject.isReadOnly()) {
            principals.remove(userPrincipal);
            principals.remove(groupPrincipal);
        }

        userPrincipal = null;
        groupPrincipal = null;


    }
    
    /**
     * Three sources, checked in order: configured skip-auth URL patterns, welcome files when the
     * URI is the context root, and the comma-separated "ignore-uri" option matched by suffix.
     */
    private Boolean ignoreAuthor(String uri) {

        //handle ignore url set up in xml
        List urlList = AppPropertyManager.getInstance().getSkipAuthenticationUrlPatternList();
        
        // Each configured pattern is prefixed with the context path, so patterns are written
        // relative to the app.
        Set<String> urlPatterns = new HashSet<String>();
        for (Object url : urlList) {
            // Assumes every entry in the list is a String, since each one is cast.
            urlPatterns.add(servletRequest.getContextPath() + ((String)url));
        }
        
        //url  skip Authentication
        if (URLMapperWrapper.match(urlPatterns, uri)) {
            // Matched against the normalized URI that login() passed in.
            return true;
        }
        
        //if root url, then we need to handle the root welcome file 
        //and especially index.jsp or index.html
        if (isRootUrl(uri)) {
            //url skip Authentication
            List welcomeFileList = AppPropertyManager.getInstance().getWelcomeFileList();
            
            // At the root URL, the request is skipped when a welcome file such as index.html
            // matches a skip pattern once the context path is put in front.
            for (Object welcomeFile : welcomeFileList) {
                // Welcome file names are trimmed before matching.
                if (URLMapperWrapper.match(urlPatterns, 
                        servletRequest.getContextPath() + ((String)welcomeFile).trim())) {
                    return true;
                }
            }
        } 

        //authentication is not skipped when:
        //a)  ignore-uri is not configured or configured, but is empty string.
        //b)  ignore-uri is configured but does not contain any uri that matches
        //    the current uri.
        String ignoreUris = config.get("ignore-uri");
        // An absent or empty option skips nothing here.
        if(ignoreUris != null && !ignoreUris.isEmpty()) {
           // Entries are trimmed and matched as suffixes. For example, "/health, /ping" skips
           // "/ctx/api/ping".
           String[] ignoreUriArray = ignoreUris.split(",");
           for(int i = 0; i< ignoreUriArray.length; i++) {
               String ignoreUri = ignoreUriArray[i].trim();
               // Uses endsWith, so any URI ending in the entry matches, whatever comes before it.
               if(ignoreUri != null && uri.endsWith(ignoreUri)) {                  
                  return Boolean.TRUE;
               }
           }
           
           return Boolean.FALSE;
        } else {
           return Boolean.FALSE;	
        }
        
       
    }
    
    /**
     * True only for the context path plus one slash, such as "/ctx/". "/ctx" alone does not count.
     */
    private boolean isRootUrl(String uri) {
        // Compared against the normalized URI, which keeps the trailing slash.
        if (uri.equals(servletRequest.getContextPath() + "/")) {
            return true;
        }

        return false;
    }

    /**
     * Unlike isPrivilegedURL, this matches by prefix and applies in every app.
     */
    private Boolean isPublicReadURL(HttpServletRequest servletRequest)
    {
        String requestURL;

        logger.debug("check public read url: " + servletRequest.getRequestURI());
        // Same normalization as login(), so "." or ";" segments cannot change the result.
        String normalizedUri = normalizeRequestUri(servletRequest.getRequestURI());
        // A URI outside the context path is never public.
        if(servletRequest.getContextPath() ==null || normalizedUri ==null
                || !normalizedUri.startsWith(servletRequest.getContextPath()))
        {
            return false;
        }
        else
        {
            // For example, with context "/ctx", "/ctx/restlet/publicAccess/q1" becomes
            // "/restlet/publicAccess/q1", which starts with the public prefix.
            requestURL = normalizedUri.substring(servletRequest.getContextPath().length());
            for(String publicUrl:public_read_url_set)
            {
                // The prefix ends in a slash, so "/restlet/publicAccessX" does not match.
                if(requestURL.startsWith(publicUrl))
                    return true;
            }
            return false;
        }
    }
    
    /**
     * Drops the first four path segments after the leading slash and keeps the rest. For example,
     * "/ctx/a/b/c/d/e" gives "/d/e".
     */
    public static String getCoreUriString(String requestUri) {
        
        if (requestUri == null) {
            return null;
        }
        
        // split without a limit drops trailing empty strings, so a trailing slash is lost.
        String[] tokens = requestUri.split("/");
        
        // Fewer than six tokens means nothing remains past the fourth segment, so the result is
        // the root "/".
        if (tokens.length < 6) {
            return "/";
        }
        
        StringBuffer sb = new StringBuffer();
        
        sb.append("/");
        
        // Appends tokens 5 through the one before last, each followed by a slash. The last token
        // is appended without one.
        for (int i=5;  i<(tokens.length - 1); i++) {
            sb.append(tokens[i]);
            sb.append("/");
        }
        
        // For "/ctx/a/b/c/d" the loop does not run and the result is "/d".
        sb.append(tokens[tokens.length - 1]);
        
        return sb.toString();
    }
    
    /**
     * Checks are applied in order, and the first decisive one wins: URL checks disabled, id 0,
     * user missing, super user, user inactive in the app, app super user, URL not protected, and
     * finally a pattern match from the user's URL mapper.
     */
    public static boolean isUrlAccessible(String appId, Long userId, String method, String uri) throws LoginException {

         // Authorization rules are matched against the core URI, not the full request URI.
         String uriCore = getCoreUriString(uri);

         EoSession session = dalManager.createLocalEoSession();
         
         // The transaction is rolled back only when a check throws. The session is closed in the
         // finally block.
         EoTransaction tx = session.beginTransaction();
         
         try {

             // When URL access checks are turned off, every user may reach every URL.
             if (!dalManager.isUrlAccessEnabled(session)) {
                 return true;
             } 
             
             // Id 0 is the app-unauthorized or skip-auth user, and it is let through here.
             if( userId.longValue() == 0L)
                 return true;
             
             // An unknown user is refused. An enterprise super user is allowed at once.
             AppBaseEntity user = enterpriseEntityService.getUserById(session, userId);
             
             if (user != null) {
                 if (enterpriseEntityService.isSuperUser(session, userId)) {
                     return true;
                 } 
             } else {
                 return false;
             }
 
             // A user not active in this app is refused, even for URLs that are not protected.
             if (!enterpriseEntityService.isAppUserActive(session, userId, appId)) {
                 return false;
             }
             
             
             // An app super user reaches every URL of that app.
             if (enterpriseEntityService.isAppSuperUser(session, userId, appId)) {
                 return true;
             } 

             // Only URLs that match the app's configured auth URL patterns are restricted. Any
             // other URL is open to every active user.
             if(!URLMapperWrapper.match(AppPropertyManager.getInstance().getAuthUrls(), uriCore)) {
                 return true;
             }
             
             // The mapper is built for this user, HTTP method and app. A restricted URL is allowed
             // only when one of its patterns matches.
             URLMapperWrapper mapperWrapper = URLMapperWrapper.getInstance(session, user, method, appId);
 
             String urlPattern = null;
             
             // An empty mapper leaves urlPattern null, so access is refused.
             if(!mapperWrapper.isEmpty()) {
                 urlPattern = mapperWrapper.findMatch(uriCore);
             }
             
             if (urlPattern != null) {
                 return true;
             }
             
             return false; 
            
               
         } catch (Exception e) {
             
             // Rollback failures are ignored so that the original error is the one reported.
             if (tx != null) {
                 try {
                     tx.rollback();
                 } catch (Exception ee) {
                     //Do nothing here  
                 }
             }
             
             logger.error("error:", e);
             logger.error("error:" + e.getLocalizedMessage());
             // Any failure in the checks becomes a LoginException, with the original error kept as
             // the cause.
             throw (LoginException) new LoginException().initCause(e);
         } finally {
             // A failure while closing the session is also turned into a LoginException.
             if ( session != null) {
             try {
                 session.close();
             } catch (Exception e) {
                 throw (LoginException) new LoginException().initCause(e);                 
             }
             }
         }
    }
}
