// Stand-in for the platform: how far a BO row is expanded with its child rows ($expandMode).
package com.norrovan.csp.rest.api.common;

public enum ExpandMode {

	/** Only the row itself. */
	None,
	/** Every child BO. */
	All,
	/** The child BOs named in $expand. */
	Selected
}
