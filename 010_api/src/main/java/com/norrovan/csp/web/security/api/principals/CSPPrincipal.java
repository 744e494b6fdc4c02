/*
 * Exposes the platform user id that a principal belongs to.
 */
package com.norrovan.csp.web.security.api.principals;

import com.norrovan.csp.common.base.util.ValidateAccess;

@ValidateAccess
public interface CSPPrincipal {

  Long getPlatformUID();

}
