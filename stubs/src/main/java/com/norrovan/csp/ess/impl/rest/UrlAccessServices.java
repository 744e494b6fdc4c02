// Stand-in for the platform: the URL access definitions and switch behind RestServiceManager.process.
package com.norrovan.csp.ess.impl.rest;

import com.norrovan.csp.common.base.dataauth.DataAuthMgmtMethod;
import com.norrovan.csp.ess.impl.dal.EoDataAccessManagerImpl;
import com.norrovan.csp.ess.impl.enterprise.EnterpriseEntityServiceImpl;
import com.norrovan.csp.ess.impl.manager.EssManagerImpl;

import java.util.List;

public class UrlAccessServices {

	/**
	 * The params are those BaseUrlAccessController passes, in its order.
	 */
	public static Object process(DataAuthMgmtMethod method, List<Object> params) {
		EnterpriseEntityServiceImpl entities = (EnterpriseEntityServiceImpl) EssManagerImpl.getInstance()
				.getEnterpriseEntityService();
		EoDataAccessManagerImpl dal = (EoDataAccessManagerImpl) EssManagerImpl.getInstance().getEoDataAccessManager();
		switch (method) {
		case createUrlAccess:
			return entities.createUrlAccess((String) params.get(0), (Long) params.get(1), (String) params.get(2),
					(String) params.get(3));
		case getUrlAccess:
			return entities.getUrlAccess((Long) params.get(0));
		case listUrlAccess:
			return entities.listUrlAccess((String) params.get(0), (Long) params.get(1), (String) params.get(2),
					(String) params.get(3));
		case removeUrlAccess:
			entities.removeUrlAccess((Long) params.get(0));
			return null;
		case isUrlAccessEnabled:
			return dal.isUrlAccessEnabled((String) params.get(0));
		case setUrlAccessEnable:
			dal.setUrlAccessEnabled((String) params.get(0), (Boolean) params.get(1));
			return null;
		default:
			throw new UnsupportedOperationException("not a URL access method: " + method);
		}
	}
}
