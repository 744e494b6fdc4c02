/*
 * Unchecked authorization error that returns only its constructor's text from getMessage.
 */
package com.norrovan.csp.web.security.api.exception;

public class AuthorException extends RuntimeException {

  private String errorMsg;

  public AuthorException(String errorMsg) {
    this.errorMsg = errorMsg;
  }

  @Override
  public String getMessage() {
    return this.errorMsg;
  }

}
