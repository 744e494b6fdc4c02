/*
 * Adds CORS response headers and then always passes the request on. Headers are written only when
 * the current app user id is not 0 and the static crossDomain flag equals "true". Each header
 * value comes from the filter's init parameter of the same name, falling back to a built-in
 * default when that parameter is missing or empty. init must run first, because the saved
 * FilterConfig is read on every request.
 */
package com.norrovan.csp.web;

import com.norrovan.csp.appmanager.AppWorkManager;
import com.norrovan.csp.common.base.util.StringUtils;
import com.norrovan.csp.common.base.util.ValidateAccess;
import com.norrovan.csp.web.security.api.CSPAuthConfig;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ValidateAccess
public class CrossDomainFilter implements Filter, CSPAuthConfig {
  // ----------------------------------------------------- Class Variable -----------------------------------------------------
  
  private static final Logger logger = LoggerFactory.getLogger(CrossDomainFilter.class);
  
  private FilterConfig filterConfig;
  /**
   * Public and static, so one value applies to every instance. It starts as "false", and the
   * comparison is case-sensitive, so only the exact string "true" enables headers.
   */
  public static String crossDomain = "false";

  // ----------------------------------------------------- Interface Implementation and Overriding -----------------------------------------------------
  
  @Override
  public void init(FilterConfig filterConfig) throws ServletException {
    // Saved for setCorsHeaders, which reads the init parameters on each request rather than
    // caching them.
    this.filterConfig = filterConfig; 
  }

  @Override
  public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain filterChain)
      throws IOException, ServletException {

    logger.debug(" Filter started......");
    
    // Requests with current app user id 0 get no CORS headers but still continue down the chain.
    if (!AppWorkManager.getCurrAppUserId().equals(0L)){
      setCorsHeaders((HttpServletResponse)servletResponse);
    }
    else{
      logger.debug(" Filter processing skipped");
    }
    // Called in both branches, so preflight OPTIONS requests are also forwarded instead of being
    // answered here.
    filterChain.doFilter(servletRequest, servletResponse);
    
  }

  @Override
  public void destroy() {
    // nothing to do
  }

  // ----------------------------------------------------- Private APIs  -----------------------------------------------------

  private HttpServletResponse setCorsHeaders(HttpServletResponse resp) {
    // Null or blank values fail the isBlank test, so only the exact value "true" adds headers.
    if (!StringUtils.isBlank(crossDomain) && crossDomain.equals("true")) {
      String cfgValue = this.filterConfig.getInitParameter("Access-Control-Allow-Origin");
      // A missing or empty parameter falls back to the default. For example, with no
      // "Access-Control-Allow-Origin" parameter the header becomes "*".
      resp.addHeader("Access-Control-Allow-Origin", StringUtils.isEmpty(cfgValue)?"*":cfgValue);
      
      cfgValue = this.filterConfig.getInitParameter("Access-Control-Allow-Headers");
      // The default list also permits the CSP_SESSIONID request header.
      resp.addHeader("Access-Control-Allow-Headers", StringUtils.isEmpty(cfgValue)?"Content-Type,X-Requested-With,accept,Origin,Access-Control-Request-Method,Access-Control-Request-Headers,CSP_SESSIONID":cfgValue);
      
      cfgValue = this.filterConfig.getInitParameter("Access-Control-Allow-Methods");
      resp.addHeader("Access-Control-Allow-Methods", StringUtils.isEmpty(cfgValue)?"GET,POST,OPTIONS,PUT,DELETE":cfgValue);
      
      cfgValue = this.filterConfig.getInitParameter("Access-Control-Allow-Credentials");
      resp.addHeader("Access-Control-Allow-Credentials", StringUtils.isEmpty(cfgValue)?"true":cfgValue);
      
      cfgValue = this.filterConfig.getInitParameter("Access-Control-Max-Age");
      // The default preflight cache lifetime is 300 seconds.
      resp.addHeader("Access-Control-Max-Age", StringUtils.isEmpty(cfgValue)?"300":cfgValue);
      
    }

    // The response passed in is returned unchanged apart from the added headers.
    return resp;
  }

}
