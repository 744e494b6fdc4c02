// Stand-in for the platform: tells the app whether it runs inside the host server.
package com.norrovan.csp.common.base.util;

public final class CheckGeronimo {

	/** System property the host launcher sets to "true" once the server is up. */
	public static final String SERVER_PRESENT_PROPERTY = "csp.server.present";

	/** System property set to "true" for a production deployment. */
	public static final String PRODUCTION_DEPLOYMENT_PROPERTY = "csp.production.deployment";

	private CheckGeronimo() {
	}

	public static boolean isServerPresent() {
		return Boolean.getBoolean(SERVER_PRESENT_PROPERTY);
	}

	public static boolean isProductionDeployment() {
		return Boolean.getBoolean(PRODUCTION_DEPLOYMENT_PROPERTY);
	}
}
