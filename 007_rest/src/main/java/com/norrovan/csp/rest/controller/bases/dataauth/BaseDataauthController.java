/*
 * Serves as the base for the data-authorization controllers and holds the service handles they
 * share. Subclasses reach the dispatcher through the protected static restServiceManager.
 */
package com.norrovan.csp.rest.controller.bases.dataauth;

import com.norrovan.csp.appmanager.AppWorkManager;
import com.norrovan.csp.common.base.util.ValidateAccess;
import com.norrovan.csp.enterprise.api.management.EnterpriseEntityService;
import com.norrovan.csp.rest.api.RestServiceManager;
import com.norrovan.csp.rest.controller.BaseController;

@ValidateAccess
public abstract class BaseDataauthController extends BaseController{
	
	/**
	 * Fetched once at class load and shared by every subclass instance.
	 */
	protected static final RestServiceManager restServiceManager = AppWorkManager.getRestServiceManager();
	protected static final EnterpriseEntityService enterpriseEntityService = AppWorkManager.getEnterpriseEntityService();
}
