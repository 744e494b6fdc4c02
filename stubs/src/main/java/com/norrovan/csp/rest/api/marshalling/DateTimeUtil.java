// Stand-in for the platform: parses the date-time strings REST clients send.
package com.norrovan.csp.rest.api.marshalling;

import java.sql.Timestamp;

public class DateTimeUtil {

	private DateTimeUtil() {
	}

	/**
	 * Accepts "yyyy-MM-dd HH:mm:ss[.f...]", the same with a "T" separator, or "yyyy-MM-dd" (start of
	 * that day). Anything else throws IllegalArgumentException.
	 */
	public static Timestamp getValueFromDateString(String value) {
		if (value == null) {
			throw new IllegalArgumentException("date string is null");
		}
		String s = value.trim().replace('T', ' ');
		if (s.length() == 10) {
			s = s + " 00:00:00";
		}
		try {
			return Timestamp.valueOf(s);
		} catch (IllegalArgumentException e) {
			throw new IllegalArgumentException("invalid date string: " + value, e);
		}
	}
}
