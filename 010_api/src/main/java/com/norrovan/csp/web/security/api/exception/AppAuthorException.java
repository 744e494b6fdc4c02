/*
 * Unchecked application-authorization error whose getMessage returns the stored text, because the
 * superclass message is never set.
 */
package com.norrovan.csp.web.security.api.exception;

public class AppAuthorException extends RuntimeException {

  private String errorMsg;

  public AppAuthorException(String errorMsg) {
    this.errorMsg = errorMsg;
  }

  @Override
  public String getMessage() {
    return this.errorMsg;
  }

}
