/*
 * Shared security constants: the check-appauth name, CORS response header names with default
 * values, and the name under which the session id token travels.
 */
package com.norrovan.csp.web.security.api;

import com.norrovan.csp.common.base.util.ValidateAccess;

@ValidateAccess
public interface CSPAuthConfig {

  String CHECK_APP_AUTH = "check-appauth";

  String ALLOW_ORIGN = "Access-Control-Allow-Origin";
  String ALLOW_HEADERS = "Access-Control-Allow-Headers";
  String ALLOW_METHODS = "Access-Control-Allow-Methods";
  String ALLOW_CREDENTIALS = "Access-Control-Allow-Credentials";
  String MAX_AGE = "Access-Control-Max-Age";
  //默认跨域配置信息
  String DEAULT_ALLOW_ORIGN = "*";
  String DEAULT_ALLOW_HEADERS = "Content-Type,X-Requested-With,accept,Origin,Access-Control-Request-Method,Access-Control-Request-Headers";
  String DEAULT_ALLOW_METHODS = "GET,POST,OPTIONS,PUT,DELETE";
  String DEAULT_ALLOW_CREDENTIALS = "true";
  /**
   * Preflight cache lifetime, in seconds, as the Access-Control-Max-Age header defines it.
   */
  String DEAULT_MAX_AGE = "300";

  /**
   * The session id is read and written under this name.
   */
  public static final String CSP_TOKEN_NAME = "CSP_SESSIONID";

}
