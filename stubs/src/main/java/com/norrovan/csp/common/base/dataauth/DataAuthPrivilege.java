// Stand-in for the platform: the kinds of access that data authorisation checks.
package com.norrovan.csp.common.base.dataauth;

public enum DataAuthPrivilege {
	SELECT, INSERT, UPDATE, DELETE
}
