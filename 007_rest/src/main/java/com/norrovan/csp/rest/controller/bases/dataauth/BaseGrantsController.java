/*
 * Exposes grant operations over JAX-RS: create, fetch and delete one grant, revoke grants for a
 * user or an entity, and query grants by filters. Each handler packs its inputs into a positional
 * List<Object> and passes it, with a DataAuthMgmtMethod constant, to the inherited
 * restServiceManager.process. The order of entries in each list must therefore match what that
 * method expects. Most lists start with the inherited appId, which scopes the call to the current
 * application. Results, when there are any, are cast to Grant or to a collection and returned as
 * the response body.
 */
package com.norrovan.csp.rest.controller.bases.dataauth;

import com.norrovan.csp.common.base.dataauth.DataAuthMgmtMethod;
import com.norrovan.csp.common.base.dataauth.DataAuthPrivilege;
import com.norrovan.csp.common.base.dataauth.Grant;
import com.norrovan.csp.common.base.exception.ServiceAppException;
import com.norrovan.csp.common.base.exception.ServiceServerException;
import com.norrovan.csp.common.base.util.ValidateAccess;
import com.norrovan.csp.rest.restobjects.GrantsDataRestRequest;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 * 定义对grant的rest操作方法
 */
@ValidateAccess
public class BaseGrantsController extends BaseDataauthController {

	@POST
	@Path("/")
	@Consumes(MediaType.APPLICATION_JSON)
	public Response createGrant(GrantsDataRestRequest grantsRestfulObj) throws ServiceAppException,
			ServiceServerException {
		logger.debug(" Start Create Grant api with {} ", grantsRestfulObj.toString());
		List<Object> params = new ArrayList<Object>();
		params.add(appId);
		params.add(grantsRestfulObj.getEntityName());
		params.add(grantsRestfulObj.getGranteeId());
		params.add(grantsRestfulObj.getDataAuthPrivilege());

		// The object key slot takes objectId when it is set and falls back to objectPK otherwise,
		// so exactly one value fills the fifth position; for example, objectId 42 is sent even if
		// objectPK is also present.
		if (grantsRestfulObj.getObjectId() != null) {
			params.add(grantsRestfulObj.getObjectId());
		} else {
			params.add(grantsRestfulObj.getObjectPK());
		}

		// Granter goes last, after the object key, while grantee follows the entity name; the
		// slots are positional and must not be reordered.
		params.add(grantsRestfulObj.getGranterId());
		Grant grant = (Grant) restServiceManager.process(DataAuthMgmtMethod.createGrant, params);
		return Response.ok(grant).build();
	}

	@DELETE
	@Path("/{grantId}")
	public Response removeGrantById(@PathParam("grantId") Long grantId) throws ServiceAppException,
			ServiceServerException {
		debug(" start remove grant by {}", grantId);
		List<Object> params = new ArrayList<Object>();
		params.add(grantId);
		restServiceManager.process(DataAuthMgmtMethod.removeGrant, params);
		return Response.ok().build();
	}

	@GET
	@Path("/{grantId}")
	public Response getGrantById(@PathParam("grantId") Long grantId) throws ServiceAppException,
			ServiceServerException {
		debug(" start get grant by Id: {} ", grantId);
		List<Object> params = new ArrayList<Object>();
		params.add(grantId);
		Grant grant = (Grant) restServiceManager.process(DataAuthMgmtMethod.getGrant, params);
		debug(" find grant obj: {} ", grant != null ? grant.toString() : " ");
		return Response.ok(grant).build();
	}

	@PUT
	@Path("/revoke/{uid}")
	public Response revoke(@PathParam("uid") Long uid) throws ServiceAppException, ServiceServerException {
		debug(" start revoke grant ");
		List<Object> params = new ArrayList<Object>();
		params.add(appId);
		params.add(uid);
		restServiceManager.process(DataAuthMgmtMethod.revokeInvalidGrants, params);
		return Response.ok().build();
	}

	@PUT
	@Path("/revoke/")
	public Response revoke(@QueryParam("entityName") String entityName, @QueryParam("ids") String ids) {
		// Converts the comma list into Longs, so ids=3,8 gives [3, 8]. Any token that is not a
		// plain long, including an empty one left by a trailing comma, makes Long.parseLong throw
		// NumberFormatException out of the handler.
		List<Long> idsAsLong = new ArrayList<Long>();
		if (ids != null) {
			String[] tokens = ids.split(",");
			for (String token : tokens) {
				idsAsLong.add(Long.parseLong(token));
			}
		}

		List<Object> params = new ArrayList<Object>();
		params.add(appId);
		params.add(entityName);

		// With no ids, the entity-wide variant gets two parameters; with ids, the list is appended
		// as a third and the ids variant is used.
		if (idsAsLong.size() == 0) {
			restServiceManager.process(DataAuthMgmtMethod.revokeInvalidGrantsWithEntity, params);
		} else {
			params.add(idsAsLong);
			restServiceManager.process(DataAuthMgmtMethod.revokeInvalidGrantsWithEntityIds, params);
		}

		return Response.ok().build();
	}

	@PUT
	@Path("/revokeall/")
	public Response revokeAll(@QueryParam("entityName") String entityName, @QueryParam("ids") String ids) {
		// Parses ids exactly as revoke does; this endpoint differs only in choosing the
		// Recursively variants of the two revoke methods.
		List<Long> idsAsLong = new ArrayList<Long>();
		if (ids != null) {
			String[] tokens = ids.split(",");
			for (String token : tokens) {
				idsAsLong.add(Long.parseLong(token));
			}
		}

		List<Object> params = new ArrayList<Object>();
		params.add(appId);
		params.add(entityName);

		if (idsAsLong.size() == 0) {
			restServiceManager.process(DataAuthMgmtMethod.revokeInvalidGrantsWithEntityRecursively, params);
		} else {
			params.add(idsAsLong);
			restServiceManager.process(DataAuthMgmtMethod.revokeInvalidGrantsWithEntityIdsRecursively, params);
		}

		return Response.ok().build();
	}

	/**
	 * List grants by entityName, privilege, granterId granteeId, objectId
	 */
	@GET
	@Path("/query/find")
	@Produces(MediaType.APPLICATION_JSON)
	public Response listGrants(@QueryParam("entityName") String entityName,
			@QueryParam("privilege") DataAuthPrivilege privilege, @QueryParam("granterId") Long granterId,
			@QueryParam("granteeId") Long granteeId, @QueryParam("objId") Long objId) throws ServiceAppException,
			ServiceServerException {
		// Filters are positional: granteeId comes before granterId here even though the query
		// parameters declare granter first, and any unset filter is passed as null in its slot.
		List<Object> params = new ArrayList<Object>();
		params.add(appId);
		params.add(entityName);
		params.add(granteeId);
		params.add(granterId);
		params.add(privilege);
		params.add(objId);
		// process returns Object, so this unchecked cast assumes listGrants yields a collection of
		// Grant.
		@SuppressWarnings("unchecked")
		Collection<Grant> grants = (Collection<Grant>) restServiceManager.process(DataAuthMgmtMethod.listGrants, params);
		return Response.ok(grants).build();
	}

}
