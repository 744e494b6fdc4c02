/*
 * Loads two optional per-application hooks once, in init, and drives them around the rest of the
 * filter chain. The class names are built from the current app id, loaded reflectively, and kept
 * as one instance each in fields that doFilter reads later, so init must run before any request.
 * For each request whose current app user id is not 0, doFilter finds the EntSession by servlet
 * session id or else by the "Token" header. On first login it runs the session initializer, then
 * calls the processor's process before the chain and finish after it. Hook failures are logged and
 * the request continues.
 */
package com.norrovan.csp.web;

import com.norrovan.csp.appmanager.AppWorkManager;
import com.norrovan.csp.common.base.rest.RestRequest;
import com.norrovan.csp.common.base.rest.RestResponse;
import com.norrovan.csp.common.base.util.ExceptionUtils;
import com.norrovan.csp.common.base.util.StringUtils;
import com.norrovan.csp.common.base.util.ValidateAccess;
import com.norrovan.csp.entSession.api.CspEntSessionManager;
import com.norrovan.csp.entSession.api.EntSession;
import com.norrovan.csp.enterprise.ext.AppContextHandler;
import com.norrovan.csp.enterprise.ext.AppRequestHandler;
import com.norrovan.csp.enterprise.ext.AppUserLoginSessionInitializer;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ValidateAccess
public class AppRequestFilter implements Filter {
  private static final Logger logger = LoggerFactory.getLogger(AppRequestFilter.class);
  
  /**
   * Method names looked up with getDeclaredMethod, which finds only methods declared on the loaded
   * class itself, not inherited ones, so the app's class must declare methods with exactly these
   * names.
   */
  private static final String APP_REQUEST_PROCESSOR_INIT_METHOD = "init";
  private static final String APP_REQUEST_PROCESSOR_PROCESS_METHOD = "process";
  private static final String APP_REQUEST_PROCESSOR_FINISH_METHOD = "finish";
  /**
   * Stays null when the processor class is absent or cannot be instantiated, and doFilter then
   * skips process and finish.
   */
  private Object appRequestProcessorObj = null;
  /**
   * Kept so doFilter can look up process and finish on each request.
   */
  private Class appRequestProcessorClass = null;

  /**
   * Name of the method invoked on the app session initializer at first login
   */
  private static final String APP_SESSION_INITIALIZER_PROCESS_METHOD = "initUserSession";
  /**
   * Null when the initializer class is absent or failed to instantiate; doFilter then only logs on
   * first login.
   */
  private Object appSessionInitializerObj = null;
  private Class appSessionInitializerClass = null;
  
  /**
   * Resolved once, when the class is loaded, and shared by all instances of this filter.
   */
  private static final CspEntSessionManager snManager = AppWorkManager.getCspEntSessionManager();
  
  @Override
  public void init(FilterConfig filterConfig) throws ServletException {
    
    // initialize the appRequestProcessorClass if not initialized yet.
    if (appRequestProcessorObj == null){
      // For an app id of "com.example.app" this gives
      // "com.example.app.handler.CustomAppRequestProcessor".
      String appReqProcClassName = AppWorkManager.getCurrentAppId() + ".handler.CustomAppRequestProcessor";
      if (!StringUtils.isBlank(appReqProcClassName)){
        try {
          // Throws ClassNotFoundException when the app has no such class, which the outer catch
          // logs at info level, leaving the processor unset.
          appRequestProcessorClass = Class.forName(appReqProcClassName);
          
          // This RuntimeException is outside the inner try and is not a ClassNotFoundException, so
          // it escapes init and the filter fails to start.
          if (!AppRequestHandler.class.isAssignableFrom(appRequestProcessorClass)) {
            logger.error("app request handler class {} does not implement interface {}, class not initialized",
                appRequestProcessorClass.getName(), AppContextHandler.class.getName());
            throw new RuntimeException("app request handler class: " + appRequestProcessorClass.getName()
                +" does not implement interface: " + AppContextHandler.class.getName());
          }
          
          try {
            // Requires an accessible no-argument constructor. If init then fails, the instance is
            // still kept, so doFilter will call process on it.
            appRequestProcessorObj = appRequestProcessorClass.newInstance();
            
            // init must take no parameters.
            Method appRequestInitMethod = appRequestProcessorClass.getDeclaredMethod(APP_REQUEST_PROCESSOR_INIT_METHOD);
            logger.info(Thread.currentThread().getId() + " " + "Initializing {}", appReqProcClassName) ;
            appRequestInitMethod.invoke(appRequestProcessorObj);
            logger.info(Thread.currentThread().getId() + " " + "AppRequestProcessor {} initialized", appReqProcClassName) ;

          } catch (InstantiationException | IllegalAccessException
              | IllegalArgumentException | InvocationTargetException
              | NoSuchMethodException | SecurityException e) {
            // Logged, not rethrown, so startup continues without a working processor.
            logger.error("Failed to instantiate AppRequestProcessor class {} - Exception: {}", appReqProcClassName, ExceptionUtils.convertExceptionStackToString(e));
          }
        } catch (ClassNotFoundException e) {
          // ignore if the class does not exist.  
          logger.info("AppRequestProcessor class not found: {}", appReqProcClassName);
        }
      }
    }
    
    // initialize the appSessionInitializerClass if not initialized yet.
    if (appSessionInitializerObj == null){
      // Same naming scheme as the processor, with a different class suffix.
      String appSessionInitializerClassName = AppWorkManager.getCurrentAppId() + ".handler.CustomAppUserLoginSessionInitializer";
      if (!StringUtils.isBlank(appSessionInitializerClassName)){
        try {
          appSessionInitializerClass = Class.forName(appSessionInitializerClassName);
          
          // Like the processor check, a mismatch ends init with an exception.
          if (!AppUserLoginSessionInitializer.class.isAssignableFrom(appSessionInitializerClass)) {
            logger.error("Session Init class {} does not implement interface {}, class not initialized",
                appSessionInitializerClass.getName(), AppUserLoginSessionInitializer.class.getName());
            throw new RuntimeException("Session Init class: " + appSessionInitializerClass.getName()
                +" does not implement interface: " + AppUserLoginSessionInitializer.class.getName());
          }
          
          try {
            // The initializer has no init step; its only call is initUserSession from doFilter.
            appSessionInitializerObj = appSessionInitializerClass.newInstance();
            logger.info(Thread.currentThread().getId() + " " + "AppSessionInitializer {} initialized", appSessionInitializerClassName) ;

          } catch (InstantiationException | IllegalAccessException
              | IllegalArgumentException | SecurityException e) {
            logger.error("Failed to instantiate AppSessionInitializer class {} - Exception: {}", appSessionInitializerClassName, ExceptionUtils.convertExceptionStackToString(e));
          }
        } catch (ClassNotFoundException e) {
          // ignore if the class does not exist.  
          logger.info("AppSessionInitializer class not found: {}", appSessionInitializerClassName);
        }
      }
    }
  }

  @Override
  public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain filterChain)
      throws IOException, ServletException {
    
    // The same user id check guards both the pre-chain hooks and the finish call after the chain.
    logger.debug(" Filter started, user Id: {}", AppWorkManager.getCurrAppUserId());
    
    // Requests whose current app user id is 0 skip every hook and go straight to the chain.
    if (!AppWorkManager.getCurrAppUserId().equals(0L)){
      logger.debug(" Filter processing .....");
      
      // getSession() creates a servlet session if the request has none, so a session id is always
      // available here.
      String sessionId = ((HttpServletRequest)servletRequest).getSession().getId();
      EntSession webSession = snManager.getSession(sessionId);
      if (webSession == null) {
        // Fallback for requests whose servlet session id is not a known EntSession key: the
        // "Token" header value is tried as the key instead.
        String mobileToken = ((HttpServletRequest)servletRequest).getHeader("Token");
        if (mobileToken != null){
          webSession = snManager.getSession(mobileToken);
        }
      }

      if (webSession != null && webSession.isFirstLogin()){
        logger.debug("first time login init for user: {}", webSession.getUid());

        // The flag is cleared and the session is written back before the initializer runs, so
        // later requests do not repeat it even if initialization throws.
        webSession.resetFirstLogin();
        snManager.putSession(sessionId, webSession);
        
        
        if (appSessionInitializerObj == null) {
          logger.debug("AppSessionInitializer is not set up");
        }
        else{
          try {
            // The method must take exactly (Long, RestRequest, RestResponse). It is looked up
            // again on each first login.
            Method appSessionInitMethod = appSessionInitializerClass.getDeclaredMethod(APP_SESSION_INITIALIZER_PROCESS_METHOD, Long.class, RestRequest.class, RestResponse.class); 
            appSessionInitMethod.invoke(appSessionInitializerObj, webSession.getUid(), new RestRequest((HttpServletRequest)servletRequest),  new RestResponse((HttpServletResponse)servletResponse));
          } catch (Exception e) {
            // Any failure, including exceptions thrown inside initUserSession, is logged and the
            // request continues.
            logger.error("Failed to invoke initUserSession method AppSessionInitializer class {} - Exception: {}", appSessionInitializerClass.getName(), ExceptionUtils.convertExceptionStackToString(e));
          }
        }
      }

      // process the AppRequest before forwarding
      if (appRequestProcessorObj != null){
        try {
          // process must return a Boolean. A null return fails on unboxing and is handled by the
          // catch below.
          Method appRequestProcessMethod = appRequestProcessorClass.getDeclaredMethod(APP_REQUEST_PROCESSOR_PROCESS_METHOD, RestRequest.class, RestResponse.class); 
          // A false result returns before the chain and finish, so the processor must complete the
          // response itself.
          if (!(Boolean)appRequestProcessMethod.invoke(appRequestProcessorObj, new RestRequest((HttpServletRequest)servletRequest),  new RestResponse((HttpServletResponse)servletResponse))){
            return;
          }
        } catch (Exception e) {
          // After a failed process call the request still goes through the chain.
          logger.error("Failed to invoke process method AppRequestProcessor class {} - Exception: {}", appRequestProcessorClass.getName(), ExceptionUtils.convertExceptionStackToString(e));
        }
      }
      else{
        logger.debug("AppRequestProcessor is not set up");
      }
      
    }
    else{
      logger.debug(" Filter processing skipped");
    }
    
    // execute anything that comes after
    filterChain.doFilter(servletRequest, servletResponse);
    
    // after doFilter
    if (!AppWorkManager.getCurrAppUserId().equals(0L)){
      // call finish()
      if (appRequestProcessorObj != null){
        try {
          // Runs only after the chain returns. The user id is read again at this point instead of
          // reusing the earlier check.
          Method appRequestFinishMethod = appRequestProcessorClass.getDeclaredMethod(APP_REQUEST_PROCESSOR_FINISH_METHOD, RestRequest.class, RestResponse.class); 
          if (!(Boolean)appRequestFinishMethod.invoke(appRequestProcessorObj, new RestRequest((HttpServletRequest)servletRequest),  new RestResponse((HttpServletResponse)servletResponse))){
            return;
          }
        } catch (Exception e) {
          // Failures here are logged only; the response is already produced by the chain.
          logger.error("Failed to invoke finish method AppRequestProcessor class {} - Exception: {}", appRequestProcessorClass.getName(), ExceptionUtils.convertExceptionStackToString(e));
        }
      }
      // finish end
    }
  }

  @Override
  public void destroy() {
    // nothing to do
  }

}
