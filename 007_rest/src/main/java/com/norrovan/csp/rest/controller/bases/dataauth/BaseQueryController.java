/*
 * Serves one GET endpoint returning restServiceManager.queryStatus() as a map, serialized directly
 * without a Response wrapper.
 */
package com.norrovan.csp.rest.controller.bases.dataauth;

import com.norrovan.csp.common.base.util.ValidateAccess;

import java.util.Map;

import javax.ws.rs.GET;
import javax.ws.rs.Path;

@ValidateAccess
public class BaseQueryController extends BaseDataauthController{
	
	@GET
	@Path("/authstatus")
	public Map<String, ?> getCurrentDataAuthStatus(){
		return restServiceManager.queryStatus();
	}
	
}
