// Stand-in for the platform: well-known user ids.
package com.norrovan.csp.common.base.dataauth;

public final class UserId {

	/** The platform user that app work runs as when no user is signed in. */
	public static final Long APP_SUPER_USER_ID = 1L;

	private UserId() {
	}
}
