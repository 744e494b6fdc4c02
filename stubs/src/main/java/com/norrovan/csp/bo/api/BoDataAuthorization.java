// Stand-in for the platform: row-level data authorization checks.
package com.norrovan.csp.bo.api;

import com.norrovan.csp.common.base.dataauth.DataAuthPrivilege;

import java.util.List;

public interface BoDataAuthorization {

	boolean isSuperUser(BoSession session, Long userId);

	boolean isExistentUser(BoSession session, Long userId);

	/**
	 * The ids of objIds that the user holds the privilege on. A null appId means the current app.
	 */
	List<Long> isEoAuthorizedList(BoSession session, String entityName, Long userId, DataAuthPrivilege privilege,
			List<Long> objIds, boolean subordinateEnabled, String appId);
}
