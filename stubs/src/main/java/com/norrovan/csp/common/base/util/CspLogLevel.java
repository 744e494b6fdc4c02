// Stand-in for the platform: log levels for ExceptionUtils.logExceptionStackTrace.
package com.norrovan.csp.common.base.util;

public enum CspLogLevel {
	DEBUG, INFO, ERROR
}
