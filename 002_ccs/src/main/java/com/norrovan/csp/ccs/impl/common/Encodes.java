package com.norrovan.csp.ccs.impl.common;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.binary.Hex;

/**
 * Hex and Base64 text of bytes, used to sign OSS requests.
 */
public class Encodes {

	/**
	 * Lower-case hex, two digits per byte.
	 */
	public static String encodeHex(byte[] input) {
		return Hex.encodeHexString(input);
	}

	/**
	 * Standard Base64 on one line, with padding.
	 */
	public static String encodeBase64(byte[] input) {
		return Base64.encodeBase64String(input);
	}
}
