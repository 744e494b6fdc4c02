/*
 * Manages roles over REST: create, rename, delete, list, fetch one, and list the users of a role.
 * Every endpoint delegates to roleManagement, which dispatches on a method-name string. That
 * helper opens a data session, begins a transaction, runs the matching enterpriseEntityService
 * calls and commits, and it always closes the session in finally. Any exception inside, including
 * the ServiceAppException it throws itself, is caught, rolled back and rethrown as
 * DATA_AUTH_QUERY_ERROR carrying the original message. Results are converted to RoleRestObject or
 * UserRoleRestObject before being returned as response bodies.
 */
package com.norrovan.csp.rest.controller.bases.dataauth;

import com.norrovan.csp.common.base.dataauth.RoleId;
import com.norrovan.csp.common.base.exception.RestMessageIdEnum;
import com.norrovan.csp.common.base.exception.ServiceAppException;
import com.norrovan.csp.common.base.usertype.AppBaseEntity;
import com.norrovan.csp.common.base.util.TransactionTracker;
import com.norrovan.csp.common.base.util.ValidateAccess;
import com.norrovan.csp.dal.api.EoSession;
import com.norrovan.csp.rest.restobjects.RoleRestObject;
import com.norrovan.csp.rest.restobjects.UserRoleRestObject;
import com.norrovan.system.systemapp.entity.Role;
import com.norrovan.system.systemapp.entity.User;

import java.util.ArrayList;
import java.util.List;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@ValidateAccess
public class BaseRoleController extends BaseDataauthController {
	
	@POST
	@Path("/")
	@Consumes(MediaType.APPLICATION_JSON)
	public Response createRole(RoleRestObject roleRO) {
		return Response.ok(roleManagement("createRole", roleRO)).build();
	}

	@DELETE
	@Path("/{roleId}")
	public Response deleteRole(@PathParam("roleId") Long roleId) {
		roleManagement("deleteRole", roleId);
		return Response.ok().build();
	}

	@PUT
	@Path("/")
	@Consumes(MediaType.APPLICATION_JSON)
	public Response updateRole(RoleRestObject roleRO) {
		return Response.ok(roleManagement("updateRole", roleRO)).build();
	}

	@GET
	@Path("/")
	public Response getRoleList() {
		return Response.ok(roleManagement("getRoleList", null)).build();
	}

	@GET
	@Path("/{roleId}")
	public Response getRoleById(@PathParam("roleId") Long roleId) {
		return Response.ok(roleManagement("getRoleById", roleId)).build();
	}

	@GET
	@Path("/users/{roleId}")
	public Response getUsersByRoleId(@PathParam("roleId") Long roleId) {
		return Response.ok(roleManagement("getUsersByRoleId", roleId)).build();
	}

	/**
	 * This method declares no throws yet throws ServiceAppException, so that type is unchecked.
	 * The string keys passed by the endpoints must match the case labels exactly, or the default
	 * branch rejects the call.
	 */
	private Object roleManagement(String method, Object param) {
		EoSession session = null;
		Object result = null;
		try {
			session = eoDalManager.getEoSession();
			TransactionTracker tracker = eoTranxManager.beginTransaction(session);
			// Only getRoleList may run without a parameter; a null roleId or body for any other
			// operation is refused before the switch.
			if(param == null && !"getRoleList".equals(method)) {
				logger.error("method is not 'getRoleList'({})", method);
				throw new ServiceAppException(RestMessageIdEnum.DATA_INVALID_IDENTIFIER);
			}
			switch (method) {
			case "createRole":
				RoleRestObject roleRO = (RoleRestObject) param;
				String name = roleRO.getName();
				// Role names must be unique: an existing role with the same name stops creation
				// before a new Role is built.
				if(enterpriseEntityService.getRoleByName(session, name) != null) {
					logger.error("Role already exists with name '{}'", name);
					throw new ServiceAppException(RestMessageIdEnum.DATA_AUTH_CREATION_ERROR);
				}
				Role role = new Role();
				role.setName(name);
				role = (Role) enterpriseEntityService.createRole(session, role);
				result = new RoleRestObject(role);
				break;
			case "updateRole":
				roleRO = (RoleRestObject) param;
				role = (Role) enterpriseEntityService.getRoleById(session, roleRO.getId());
				if(role == null) {
					logger.error("Role not found with id {}", roleRO.getId());
					throw new ServiceAppException(RestMessageIdEnum.DATA_AUTH_QUERY_ERROR);
				}
				// Only the name is copied from the request onto the loaded role; its other fields
				// are left as loaded.
				role.setName(roleRO.getName());
				role = (Role) enterpriseEntityService.updateRole(session, role);
				result = new RoleRestObject(role);
				break;
			case "deleteRole":
				role = (Role) enterpriseEntityService.getRoleById(session, (Long)param);
				if(role == null) {
					logger.error("Role not found with id {}", param);
					throw new ServiceAppException(RestMessageIdEnum.DATA_AUTH_QUERY_ERROR);
				}
				enterpriseEntityService.deleteRole(session, role);
				break;
			case "getRoleList":
				List<AppBaseEntity> roles = enterpriseEntityService.getRoleList(session);
				List<RoleRestObject> roleROs = new ArrayList<RoleRestObject>();
				// A null or empty role list from the service yields an empty list body rather than
				// null.
				if(roles != null && roles.size() > 0) {
					for(AppBaseEntity r : roles) {
						roleROs.add(new RoleRestObject((Role) r));
					}
				}
				result = roleROs;
				break;
			case "getRoleById":
				role = (Role) enterpriseEntityService.getRoleById(session, (Long)param);
				result = new RoleRestObject(role);
				break;
			case "getUsersByRoleId":
				Long roleId = (Long)param;
				role = (Role) enterpriseEntityService.getRoleById(session, roleId);
				if(role == null) {
					throw new ServiceAppException(RestMessageIdEnum.DATA_AUTH_QUERY_ERROR, new Object[]{"Invalid role id: " + roleId});
				}
				// Only the app super user role is handled. Any other existing role id skips this
				// block and reaches the throw below, so the call fails with DATA_AUTH_QUERY_ERROR.
				if(roleId.equals(RoleId.APP_SUPER_USER_ROLE_Id)) {
					List<UserRoleRestObject> userRoleROs = new ArrayList<UserRoleRestObject>();
					for(AppBaseEntity user : enterpriseEntityService.getUserListByAppRole(session, role, appId)) {
						UserRoleRestObject urro = new UserRoleRestObject();
						urro.setRoleId(roleId);
						urro.setUserId(((User) user).getId());
						userRoleROs.add(urro);
					}
					result = userRoleROs;
					break;
				}
				throw new ServiceAppException(RestMessageIdEnum.DATA_AUTH_QUERY_ERROR);
			default:
				throw new ServiceAppException(RestMessageIdEnum.DATA_AUTH_QUERY_ERROR);
			}
			// Commit runs only after a case finishes without throwing; every failing branch skips
			// it and lands in the catch.
			eoTranxManager.commitTransaction(session, tracker);
		} catch (Exception e) {
			eoTranxManager.rollbackTransaction(session);
			// Because of this wrapping, callers always see DATA_AUTH_QUERY_ERROR, even for the
			// duplicate-name creation error, with the inner message as its argument.
			throw new ServiceAppException(RestMessageIdEnum.DATA_AUTH_QUERY_ERROR, new Object[]{e.getLocalizedMessage()});
		} finally {
			eoDalManager.closeEoSession(session);
		}
		return result;
	}
}
