/*
 * Enables, disables and fetches enterprise rules by id through the shared service manager. Each
 * call packs the id, plus a Boolean for the two switches, into a positional list.
 */
package com.norrovan.csp.rest.controller.bases.dataauth;

import com.norrovan.csp.common.base.dataauth.DataAuthMgmtMethod;
import com.norrovan.csp.common.base.dataauth.EnterpriseRule;
import com.norrovan.csp.common.base.exception.ServiceAppException;
import com.norrovan.csp.common.base.exception.ServiceServerException;
import com.norrovan.csp.common.base.util.ValidateAccess;

import java.util.ArrayList;
import java.util.List;

import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Response;

@ValidateAccess
public class BaseEnterpriseRulesController extends BaseDataauthController {
	
	@PUT
	@Path("/{ruleId}/enable")
	public Response enableEnterpriseRules(@PathParam("ruleId") Long ruleId) throws ServiceAppException, ServiceServerException{
		List<Object> params = new ArrayList<Object>();
		// setEnterpriseRuleEnable takes the rule id followed by the flag, and the disable handler
		// sends the same list with FALSE.
		params.add(ruleId);
		params.add(Boolean.TRUE);
		// Nothing is returned from the switch, and the empty 200 follows only when process does
		// not throw.
		restServiceManager.process(DataAuthMgmtMethod.setEnterpriseRuleEnable,params);

		return Response.ok().build();
	}
	
	@PUT
	@Path("/{ruleId}/disable")
	public Response disableEnterpriseRules(@PathParam("ruleId") Long ruleId) throws ServiceAppException, ServiceServerException{
		List<Object> params = new ArrayList<Object>();
		params.add(ruleId);
		params.add(Boolean.FALSE);
		restServiceManager.process(DataAuthMgmtMethod.setEnterpriseRuleEnable,params);

		return Response.ok().build();
	}
	
	@GET
	@Path("/{ruleId}")
	@Produces({"application/json"})
	public Response getEnterpriseRuleById(@PathParam("ruleId") Long ruleId) throws ServiceAppException, ServiceServerException{
		List<Object> params = new ArrayList<Object>();
		params.add(ruleId);
		// No null check follows, so an unknown id yields a 200 whose entity is null rather than an
		// error.
		EnterpriseRule rule = (EnterpriseRule)restServiceManager.process(DataAuthMgmtMethod.getEnterpriseRule,params);
		return Response.ok(rule).build();
	}
}
