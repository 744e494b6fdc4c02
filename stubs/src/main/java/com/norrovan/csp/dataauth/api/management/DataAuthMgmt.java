// Stand-in for the platform: data-authorisation management (switches, rules).
package com.norrovan.csp.dataauth.api.management;

import com.norrovan.csp.dal.api.EoSession;

public interface DataAuthMgmt {

	boolean isSubordinateEnable(String appId, String entityId, Long userId, EoSession session);
}
