/*
 * Shared string constants: a session key, code parameter names, the default ccs properties
 * resource and a token header name.
 */
package com.norrovan.csp.ccs.api.common;

public class SessionConfig {

	/** session中存放的key */
	public final static String SESSION = "SESSION_INFO";

	public static final String AUTH_CODE = "auth_code";
	
	public static final String CODE = "code";
	
	public static final String CCS_FILE = "ccs.properties";

	public static final String MOBILE_TOKEN = "Token";

}
