/*
 * Lets callers remove, enable, disable and query the subordinate set of one entity, identified by
 * entity name and uid. Every endpoint builds a positional parameter list that starts with the
 * controller's appId and passes it to restServiceManager.process with a DataAuthMgmtMethod. The
 * receiving operation reads those parameters by position, so the order in each list must not
 * change.
 */
package com.norrovan.csp.rest.controller.bases.dataauth;

import com.norrovan.csp.common.base.dataauth.DataAuthMgmtMethod;
import com.norrovan.csp.common.base.exception.ServiceAppException;
import com.norrovan.csp.common.base.exception.ServiceServerException;
import com.norrovan.csp.common.base.util.ValidateAccess;

import java.util.ArrayList;
import java.util.List;

import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;

@ValidateAccess
public class BaseSubordinateController extends
		BaseDataauthController {

	@DELETE
	@Path("/{entityName}/{uid}")
	public Response deleteSubordinates(
			@PathParam("entityName") String entityName,
			@PathParam("uid") Long uid) throws ServiceAppException,
			ServiceServerException {
		// The order is appId, entityName, uid.
		List<Object> params = new ArrayList<>();
		params.add(appId);
		params.add(entityName);
		params.add(uid);
		restServiceManager.process(
				DataAuthMgmtMethod.removeSubordinateSet, params);
		return Response.ok().build();
	}

	@PUT
	@Path("/{entityName}/{uid}/enable")
	public Response enableSubordinates(
			@PathParam("entityName") String entityName,
			@PathParam("uid") Long uid) throws ServiceAppException,
			ServiceServerException {
		List<Object> params = new ArrayList<>();
		params.add(appId);
		params.add(entityName);
		params.add(uid);
		// Enable and disable share one operation, and this trailing flag tells them apart. The
		// disable endpoint passes FALSE.
		params.add(Boolean.TRUE);
		restServiceManager.process(
				DataAuthMgmtMethod.setSubordinateEnable, params);
		return Response.ok().build();
	}

	@PUT
	@Path("/{entityName}/{uid}/disable")
	public Response disableSubordinates(
			@PathParam("entityName") String entityName,
			@PathParam("uid") Long uid) throws ServiceAppException,
			ServiceServerException {
		List<Object> params = new ArrayList<>();
		params.add(appId);
		params.add(entityName);
		params.add(uid);
		params.add(Boolean.FALSE);
		restServiceManager.process(
				DataAuthMgmtMethod.setSubordinateEnable, params);
		return Response.ok().build();
	}

	@GET
	@Path("/query/status")
	public Response fetchStatusOfSubordinate(
			@QueryParam("entityName") String entityName,
			@QueryParam("uid") Long uid) throws ServiceAppException,
			ServiceServerException {
		// These are query parameters rather than path parameters, so a missing one is passed on as
		// null.
		List<Object> params = new ArrayList<>();
		params.add(appId);
		params.add(entityName);
		params.add(uid);
		Boolean result = (Boolean) restServiceManager
				.process(
						DataAuthMgmtMethod.isSubordinateEnable, params);
		return Response.ok(result).build();
	}

}
