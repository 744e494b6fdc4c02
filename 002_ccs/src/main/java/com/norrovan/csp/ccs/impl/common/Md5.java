package com.norrovan.csp.ccs.impl.common;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * MD5 of passwords sent to CIA.
 */
public class Md5 {

	/**
	 * Lower-case hex MD5 of the UTF-8 bytes of text, 32 characters.
	 */
	public static String getMD5(String text) {
		return DigestUtils.md5Hex(text);
	}
}
