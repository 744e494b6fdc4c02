// Stand-in for the platform: row-level data authorization checks of the business-object layer.
package com.norrovan.csp.ess.impl.bo;

import com.norrovan.csp.bo.api.BoDataAuthorization;
import com.norrovan.csp.bo.api.BoSession;
import com.norrovan.csp.common.base.dataauth.DataAuthPrivilege;
import com.norrovan.csp.ess.impl.enterprise.EnterpriseEntityServiceImpl;
import com.norrovan.csp.ess.impl.manager.EssManagerImpl;

import java.util.List;

/**
 * Users come from the entity store; grants are the data-auth service's, asked through the REST service manager.
 */
public class BoDataAuthorizationImpl implements BoDataAuthorization {

	private final EnterpriseEntityServiceImpl entities = new EnterpriseEntityServiceImpl();

	@Override
	public boolean isSuperUser(BoSession session, Long userId) {
		return entities.isSuperUser(null, userId);
	}

	@Override
	public boolean isExistentUser(BoSession session, Long userId) {
		return entities.getUserById(null, userId) != null;
	}

	@Override
	public List<Long> isEoAuthorizedList(BoSession session, String entityName, Long userId, DataAuthPrivilege privilege,
			List<Long> objIds, boolean subordinateEnabled, String appId) {
		return EssManagerImpl.getInstance().getRestServiceManager().isAuthorizedList(entityName, userId, privilege, objIds);
	}
}
