/*
 * Decides whether a request may reach the rest of the chain, in three steps. While app startup is
 * in progress for any app other than "com.norrovan.csp.enterpriseapp", it answers 503. Otherwise a
 * request whose "com.norrovan.csp.authorization.code" attribute is not STATUS_SUCCEED gets 403,
 * with that code echoed in a header. A successful request marked with operation code
 * STATUS_URL_DB_STATUS is answered here as a database status check, and every other request is
 * passed on.
 */
package com.norrovan.csp.web;

import com.norrovan.csp.appmanager.AppWorkManager;
import com.norrovan.csp.apprequest.api.AppRequestContext;
import com.norrovan.csp.common.base.dataauth.UserId;
import com.norrovan.csp.common.base.util.AuthorizationStatus;
import com.norrovan.csp.common.base.util.ValidateAccess;

import java.io.IOException;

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
public class AuthorizationFilter implements Filter {

  private static Logger logger =  LoggerFactory.getLogger(AuthorizationFilter.class);
  
  @Override
  public void init(FilterConfig config) throws ServletException {
    // nothing to do
  }

  @Override
  public void doFilter(ServletRequest request, ServletResponse response,
      FilterChain chain) throws IOException, ServletException {
    
    logger.debug("Authorization Filter started......");

    // if system is starting up: tell the users to come back later
    if (!AppWorkManager.getCurrentAppId().equals("com.norrovan.csp.enterpriseapp") && AppWorkManager.isAppStartupInProgress()){
      HttpServletResponse httpResponse = (HttpServletResponse)response;
      httpResponse.setStatus(HttpServletResponse.SC_SERVICE_UNAVAILABLE);
      // The error text includes the requested URI and the current user id from the request
      // context.
      httpResponse.sendError(HttpServletResponse.SC_SERVICE_UNAVAILABLE, "Service not available - Application startup is in progress "
          +((HttpServletRequest)request).getRequestURI() +
          " by user: " +AppRequestContext.getAppRequestContext().getCurrUserId());
      return;
    }
    // if authorization failed, give immediate response
    if (!request.getAttribute("com.norrovan.csp.authorization.code").equals(AuthorizationStatus.STATUS_SUCCEED)){
      HttpServletResponse httpResponse = (HttpServletResponse)response;
      // The status value is exposed as a response header so clients can tell the kind of refusal
      // apart from the plain 403.
      httpResponse.addHeader("com.norrovan.csp.authorization.code", ((AuthorizationStatus)request.getAttribute("com.norrovan.csp.authorization.code")).value());
      httpResponse.setStatus(HttpServletResponse.SC_FORBIDDEN);
      httpResponse.sendError(HttpServletResponse.SC_FORBIDDEN, "unauthorized attempt to access url: "+((HttpServletRequest)request).getRequestURI()
              +" by user: " +AppRequestContext.getAppRequestContext().getCurrUserId()+" type:"+((AuthorizationStatus)request.getAttribute("com.norrovan.csp.authorization.code")).value());
        // Logged at info level with the same URI, user and type as the error message. No chain
        // call follows, so the request ends here.
        logger.info("unauthorized attempt to access url: {} by user: {} type: {}", ((HttpServletRequest)request).getRequestURI(),
            AppRequestContext.getAppRequestContext().getCurrUserId(), ((AuthorizationStatus)request.getAttribute("com.norrovan.csp.authorization.code")).value());
    }
    else{

      // authorization is by-passed from here
      if (request.getAttribute("com.norrovan.csp.operation.code") != null 
          && request.getAttribute("com.norrovan.csp.operation.code").equals(AuthorizationStatus.STATUS_URL_DB_STATUS)){

        // set the CurrUserId = AppSuperUserId
        AppRequestContext.getAppRequestContext().setCurrUserId(UserId.APP_SUPER_USER_ID);
        
        // The super user id is set before the connectivity check. The answer is a bare 200 when
        // the database is connected, otherwise a 503 error.
        HttpServletResponse httpResponse = (HttpServletResponse)response;
        if (AppWorkManager.getEoDataAccessManager().isDBConnected()){
          httpResponse.setStatus(HttpServletResponse.SC_OK);
        }
        else{
          httpResponse.setStatus(HttpServletResponse.SC_SERVICE_UNAVAILABLE);
          httpResponse.sendError(HttpServletResponse.SC_SERVICE_UNAVAILABLE, "Db is not available");
        }
        // The status request never reaches the later filters or the target resource.
        return;
      }

      // otherwise, forward to next step in the filter chain.
      chain.doFilter(request, response);
    }
  }

  @Override
  public void destroy() {
    // nothing to do
  }

}
