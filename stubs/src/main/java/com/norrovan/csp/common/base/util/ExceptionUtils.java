// Stand-in for the platform: helpers to print, log and convert exceptions.
package com.norrovan.csp.common.base.util;

import com.norrovan.csp.common.base.exception.LocalizedException;
import com.norrovan.csp.common.base.exception.intf.Localized;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;

import org.slf4j.Logger;

public final class ExceptionUtils {

	private ExceptionUtils() {
	}

	public static String convertExceptionStackToString(Throwable t) {
		StringWriter sw = new StringWriter();
		t.printStackTrace(new PrintWriter(sw));
		return sw.toString();
	}

	public static void logExceptionStackTrace(Throwable t, Logger logger, CspLogLevel level) {
		String stack = convertExceptionStackToString(t);
		switch (level) {
		case DEBUG:
			logger.debug(stack);
			break;
		case INFO:
			logger.info(stack);
			break;
		default:
			logger.error(stack);
		}
	}

	/**
	 * Always throws. Reflection wrappers are unwrapped first; a localized unchecked exception is
	 * rethrown as it is, anything else is wrapped in a LocalizedException.
	 */
	public static void convertAndThrowLocalizedException(Exception e) {
		Throwable cause = e;
		while (cause instanceof InvocationTargetException && cause.getCause() != null) {
			cause = cause.getCause();
		}
		if (cause instanceof Localized && cause instanceof RuntimeException) {
			throw (RuntimeException) cause;
		}
		throw new LocalizedException(cause.toString(), cause);
	}
}
