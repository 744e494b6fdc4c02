// Stand-in for the platform: well-known role ids.
package com.norrovan.csp.common.base.dataauth;

public final class RoleId {

	/** The role that makes a user a super user of one app. */
	public static final Long APP_SUPER_USER_ROLE_Id = 1L;

	private RoleId() {
	}
}
