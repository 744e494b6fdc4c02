/*
 * Switches data authorization on and off at three levels: the whole application, single or several
 * entities, and single or several users. It also answers status and authorization queries. Single
 * toggles send appId, an entity name or uid where needed, and a Boolean through
 * restServiceManager.process with setEnable, setEntityEnable or setUserEnable. Batch toggles build
 * one DataAuthCommonProcessor per item and submit the whole list in one processBatch call. Query
 * endpoints either unbox a boolean returned by process or call dedicated restServiceManager
 * methods and return their maps or lists directly.
 */
package com.norrovan.csp.rest.controller.bases.dataauth;

import com.norrovan.csp.common.base.dataauth.DataAuthCommonProcessor;
import com.norrovan.csp.common.base.dataauth.DataAuthMgmtMethod;
import com.norrovan.csp.common.base.dataauth.DataAuthPrivilege;
import com.norrovan.csp.common.base.exception.RestMessageIdEnum;
import com.norrovan.csp.common.base.exception.ServiceAppException;
import com.norrovan.csp.common.base.exception.ServiceServerException;
import com.norrovan.csp.common.base.util.ValidateAccess;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;

/**
 * Dataauth APP Privilege controller
 */
@ValidateAccess
public class BasePrivilegesController extends BaseDataauthController {

	@PUT
	@Path("/apps/enable")
	public Response enableAppPrivilege() throws ServiceAppException, ServiceServerException {
		List<Object> params = new ArrayList<Object>();
		params.add(appId);
		// Enable and disable both use setEnable and differ only in this flag.
		params.add(Boolean.TRUE);
		restServiceManager.process(DataAuthMgmtMethod.setEnable, params);
		return Response.ok().build();
	}

	@PUT
	@Path("/apps/disable")
	public Response disableAppPrivilege() throws ServiceAppException, ServiceServerException {
		List<Object> params = new ArrayList<Object>();
		params.add(appId);
		params.add(Boolean.FALSE);
		restServiceManager.process(DataAuthMgmtMethod.setEnable, params);
		return Response.ok().build();
	}

	@GET
	@Path("/apps")
	public Response getAppPrivilege() throws ServiceAppException, ServiceServerException {
		List<Object> params = new ArrayList<Object>();
		params.add(appId);
		// The cast to primitive boolean unboxes the returned Object, so process must yield a
		// Boolean here; a null result would raise NullPointerException.
		boolean isEnabled = (boolean) restServiceManager.process(DataAuthMgmtMethod.isEnable, params);
		return Response.ok(isEnabled).build();
	}

	@PUT
	@Path("/entities/{entityName}/enable")
	public Response enableAppEntityPrivilege(@PathParam("entityName") String entityName) throws ServiceAppException,
			ServiceServerException {
		List<Object> params = new ArrayList<Object>();
		params.add(appId);
		params.add(entityName);
		params.add(Boolean.TRUE);
		restServiceManager.process(DataAuthMgmtMethod.setEntityEnable, params);
		return Response.ok().build();
	}

	@PUT
	@Path("/entities/{entityName}/disable")
	public Response disableAppEntityPrivilege(@PathParam("entityName") String entityName) throws ServiceAppException,
			ServiceServerException {
		List<Object> params = new ArrayList<Object>();
		params.add(appId);
		params.add(entityName);
		params.add(Boolean.FALSE);
		restServiceManager.process(DataAuthMgmtMethod.setEntityEnable, params);
		return Response.ok().build();
	}

	@PUT
	@Path("/entities/enable")
	public Response enableAppEntitiesPrivilege(List<String> entityNames) throws ServiceAppException,
			ServiceServerException {
		// Processors are collected first and submitted together after the loop, so an empty body
		// list produces an empty batch.
		List<DataAuthCommonProcessor> processors = new ArrayList<DataAuthCommonProcessor>();
		for (String entityName : entityNames) {
			List<Object> params = new ArrayList<Object>();
			params.add(appId);
			params.add(entityName);
			params.add(true);
			processors.add(new DataAuthCommonProcessor(DataAuthMgmtMethod.setEntityEnable, params));
		}
		restServiceManager.processBatch(processors);
		// Unlike the single-entity toggles, the batch entity toggles return true as the body.
		return Response.ok(true).build();
	}

	@PUT
	@Path("/entities/disable")
	public Response disableAppEntitiesPrivilege(List<String> entityNames) throws ServiceAppException,
			ServiceServerException {
		List<DataAuthCommonProcessor> processors = new ArrayList<DataAuthCommonProcessor>();
		for (String entityName : entityNames) {
			List<Object> params = new ArrayList<Object>();
			params.add(appId);
			params.add(entityName);
			params.add(false);
			processors.add(new DataAuthCommonProcessor(DataAuthMgmtMethod.setEntityEnable, params));
		}
		restServiceManager.processBatch(processors);
		return Response.ok(true).build();
	}

	@GET
	@Path("/entities/{entityName}")
	public Response getAppEntityPrivilege(@PathParam("entityName") String entityName) throws ServiceAppException,
			ServiceServerException {
		List<Object> params = new ArrayList<Object>();
		params.add(appId);
		params.add(entityName);
		boolean isEnable = (boolean) restServiceManager.process(DataAuthMgmtMethod.isEntityEnable, params);
		return Response.ok(isEnable).build();
	}

	@GET
	@Path("/users/{uid}")
	public Response getUserPrivilege(@PathParam("uid") Long uid) throws ServiceAppException, ServiceServerException {
		List<Object> params = new ArrayList<Object>();
		params.add(appId);
		params.add(uid);
		boolean isEnable = (boolean) restServiceManager.process(DataAuthMgmtMethod.isUserEnable, params);
		return Response.ok(isEnable).build();
	}

	@PUT
	@Path("/users/{uid}/enable")
	public Response enableUserPrivilege(@PathParam("uid") Long uid) throws ServiceAppException, ServiceServerException {
		List<Object> params = new ArrayList<Object>();
		params.add(appId);
		params.add(uid);
		// The primitive true autoboxes to Boolean.TRUE in the Object list, the same value that the
		// app toggles add explicitly.
		params.add(true);
		restServiceManager.process(DataAuthMgmtMethod.setUserEnable, params);
		return Response.ok().build();
	}

	@PUT
	@Path("/users/{uid}/disable")
	public Response disableUserPrivilege(@PathParam("uid") Long uid) throws ServiceAppException, ServiceServerException {
		List<Object> params = new ArrayList<Object>();
		params.add(appId);
		params.add(uid);
		params.add(false);
		restServiceManager.process(DataAuthMgmtMethod.setUserEnable, params);
		return Response.ok().build();
	}

	@PUT
	@Path("/users/enable")
	public Response enableUsersPrivilege(List<String> uidstrs) throws ServiceAppException, ServiceServerException {
		List<DataAuthCommonProcessor> processors = new ArrayList<DataAuthCommonProcessor>();
		for (String uidstr : uidstrs) {
			List<Object> params = new ArrayList<Object>();
			params.add(appId);
			// Each uid string is parsed before anything is submitted. An entry such as "7a" throws
			// NumberFormatException, and then no processor from the request reaches processBatch.
			params.add(Long.parseLong(uidstr));
			params.add(true);
			processors.add(new DataAuthCommonProcessor(DataAuthMgmtMethod.setUserEnable, params));
		}
		restServiceManager.processBatch(processors);
		return Response.ok().build();
	}

	@PUT
	@Path("/users/disable")
	public Response disableUsersPrivilege(List<String> uidstrs) throws ServiceAppException, ServiceServerException {
		List<DataAuthCommonProcessor> processors = new ArrayList<DataAuthCommonProcessor>();
		for (String uidstr : uidstrs) {
			List<Object> params = new ArrayList<Object>();
			params.add(appId);
			params.add(Long.parseLong(uidstr));
			params.add(false);
			processors.add(new DataAuthCommonProcessor(DataAuthMgmtMethod.setUserEnable, params));
		}
		restServiceManager.processBatch(processors);
		return Response.ok().build();
	}

	@GET
	@Path("/users/query/fetchUsersStatus")
	public Map<Long, Boolean> fetchUsersStatus(@QueryParam("uids") String userIds) throws ServiceAppException,
			ServiceServerException {
		// uids must be present, since split is called on it directly; "4,9" becomes ["4","9"],
		// which is passed on as strings rather than Longs.
		List<String> userIdCollection = Arrays.asList(userIds.split(","));
		// The map is returned as is and serialized by the JAX-RS provider, so no Response wrapper
		// is built.
		return restServiceManager.getUsersPrivilegeStatus(userIdCollection);
	}

	@GET
	@Path("/entities/query/fetchEntitiesStatus")
	public Map<String, Boolean> fetchEntitiesStatus(@QueryParam("entityNames") String entityNames)
			throws ServiceAppException, ServiceServerException {
		// Names are split but not trimmed, so "a, b" passes "a" and " b" with its leading space.
		List<String> entityNameLst = Arrays.asList(entityNames.split(","));
		return restServiceManager.getEntitiesPrivilegeStatus(entityNameLst);
	}

	@GET
	@Path("/subordinates/query/fetchSubordinatesStatus/{uid}")
	public Map<String, Boolean> fetchSubordinateStatus(@PathParam("uid") Long uid,
			@QueryParam("entityNames") String entityNames) throws ServiceAppException, ServiceServerException {
		List<String> entityNameLst = Arrays.asList(entityNames.split(","));
		// Combines the path uid with the comma-split entity names, which follow the same splitting
		// rule as above.
		return restServiceManager.getSubordinatePrivilegeStatus(uid, entityNameLst);
	}

	/**
	 * Return if user is authorized to certain privilege on entity
	 */
	@GET
	@Path("/query/auth/status")
	public Response isAuthorized(@QueryParam("entityName") String entityName, @QueryParam("uid") Long uid,
			@QueryParam("privilege") DataAuthPrivilege privilege, @QueryParam("rowId") Long objId)
			throws ServiceAppException, ServiceServerException {
		// objId is read from the rowId query parameter; all four values pass straight through, so
		// any missing one arrives as null.
		boolean isAuthorized = restServiceManager.isAuthorized(entityName, uid, privilege, objId);
		return Response.ok(isAuthorized).build();
	}

	@GET
	@Path("/query/auth/insert")
	public Response isAuthorizedInsert(@QueryParam("entityName") String entityName, @QueryParam("uid") Long uid)
			throws ServiceAppException, ServiceServerException {
		// Insert checks take only the entity and the user, with no privilege or row id.
		boolean isAuthorized = restServiceManager.isAuthorizedInsert(entityName, uid);
		return Response.ok(isAuthorized).build();
	}

	@GET
	@Path("/query/auth/status/list")
	public Response isAuthorizedList(@QueryParam("entityName") String entityName, @QueryParam("uid") Long uid,
			@QueryParam("privilege") DataAuthPrivilege privilege, @QueryParam("rowIds") String objIds)
			throws ServiceAppException, ServiceServerException {
		List<Long> objIdLst = new ArrayList<Long>();
		if (objIds == null) {
			// A missing rowIds parameter is rejected with DATA_AUTH_QUERY_ERROR and a hint about
			// the expected comma format.
			throw new ServiceAppException(RestMessageIdEnum.DATA_AUTH_QUERY_ERROR,
					new Object[] { " missing \"objIds\" parameter format: objId1,objId2.... " });
		}
		String[] rawObjIds = objIds.split(",");
		if (rawObjIds != null) {
			// Unparseable ids are logged and skipped instead of failing the call. For example,
			// rowIds=5,x,7 checks only [5, 7], and if every token is bad the list is empty.
			for (String objId : rawObjIds) {
				try {
					objIdLst.add(Long.parseLong(objId));
				} catch (NumberFormatException e) {
					logger.error(" wrong objId : " + objId, e);
				}
			}
		}

		// The List<Long> from the service is sent as the body unchanged.
		List<Long> retLst = restServiceManager.isAuthorizedList(entityName, uid, privilege, objIdLst);
		return Response.ok(retLst).build();
	}
}
