// Stand-in for the platform: how much of an entity is exposed to another app.
package com.norrovan.csp.common.base.dataauth;

public enum AppVisibilityStatus {
	/** Every object asked about is exposed to the app. */
	ALL,
	/** Only some of the objects are exposed to the app. */
	PARTIAL
}
