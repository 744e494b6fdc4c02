/*
 * Enumerates three device kinds: Web, Android and Apple.
 */
package com.norrovan.csp.ccs.api.common;

public enum DeviceType {
	Web,
	Android,
	Apple,
}
