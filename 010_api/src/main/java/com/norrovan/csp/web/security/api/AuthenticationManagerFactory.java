/*
 * Returns the authentication manager that corresponds to a given key string.
 */
package com.norrovan.csp.web.security.api;

import com.norrovan.csp.common.base.util.ValidateAccess;

@ValidateAccess
public interface AuthenticationManagerFactory {
  
  AuthenticationManager getAuthenticationManager(String key);

}
