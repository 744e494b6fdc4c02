/*
 * Exposes JAX-RS endpoints that create, update, delete and read links between users and roles.
 * Each endpoint passes an operation name and one parameter to userRoleManagement, which opens a
 * session from the inherited eoDalManager, begins a transaction, dispatches on the name to
 * enterpriseEntityService, then commits and closes the session. Any failure inside the dispatcher
 * rolls the transaction back and is rethrown as a ServiceAppException with DATA_AUTH_QUERY_ERROR.
 * The application super user role gets separate handling: it is created and listed with the
 * inherited appId and reported as rest objects that carry only a user id and a role id.
 */
package com.norrovan.csp.rest.controller.bases.dataauth;

import com.norrovan.csp.common.base.dataauth.RoleId;
import com.norrovan.csp.common.base.exception.RestMessageIdEnum;
import com.norrovan.csp.common.base.exception.ServiceAppException;
import com.norrovan.csp.common.base.usertype.AppBaseEntity;
import com.norrovan.csp.common.base.util.TransactionTracker;
import com.norrovan.csp.common.base.util.ValidateAccess;
import com.norrovan.csp.dal.api.EoSession;
import com.norrovan.csp.rest.restobjects.UserRoleRestObject;
import com.norrovan.system.systemapp.entity.Role;
import com.norrovan.system.systemapp.entity.User;
import com.norrovan.system.systemapp.entity.UserRole;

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
public class BaseUserRoleController extends BaseDataauthController {

	@POST
	@Path("/")
	@Consumes({ MediaType.APPLICATION_JSON })
	public Response createUserRoles(List<UserRoleRestObject> userRoleROs) {
		// The response list follows the order of the request list, because both loops walk the
		// input in order.
		return Response.ok(userRoleManagement("createUserRoles", userRoleROs)).build();
	}

	@DELETE
	@Path("/{userRoleId}")
	public Response deleteUserRole(@PathParam("userRoleId") Long userRoleId){
		// The response is an empty 200 on success; a missing link comes back as a thrown exception
		// instead.
		userRoleManagement("deleteUserRole", userRoleId);
		return Response.ok().build();
	}
	
	@DELETE
	@Path("/{userId}/{roleId}")
	public Response deleteAppUserRole(@PathParam("userId") Long userId, @PathParam("roleId") Long roleId){
		// The dispatcher takes a single Object, so both ids travel in a list; the
		// deleteAppUserRole case reads index 0 as the user and index 1 as the role.
		List<Long> params = new ArrayList<Long>();
		params.add(userId);
		params.add(roleId);
		userRoleManagement("deleteAppUserRole", params);
		return Response.ok().build();
	}

	@PUT
	@Path("/")
	@Consumes({ MediaType.APPLICATION_JSON })
	public Response updateUserRoles(List<UserRoleRestObject> userRoleROs) {
		return Response.ok(userRoleManagement("updateUserRoles", userRoleROs)).build();
	}

	@GET
	@Path("/")
	public Response getUserRoles() {
		// getUserRoles is the only operation that the dispatcher's guard lets through with a null
		// parameter.
		return Response.ok(userRoleManagement("getUserRoles", null)).build();
	}

	@GET
	@Path("/{userRoleId}")
	public Response getUserRoleById(@PathParam("userRoleId") Long userRoleId) {
		// Unlike delete, this case has no not-found check; the lookup result goes straight into
		// the UserRoleRestObject constructor.
		return Response.ok(userRoleManagement("getUserRoleById", userRoleId)).build();
	}

	@SuppressWarnings("unchecked")
	private Object userRoleManagement(String method, Object param) {
		EoSession session = null;
		Object result = null;
		try {
			session = eoDalManager.getEoSession();
			TransactionTracker tracker = eoTranxManager.beginTransaction(session);
			// This exception is thrown inside the try block. The catch below therefore replaces
			// DATA_INVALID_IDENTIFIER with DATA_AUTH_QUERY_ERROR.
			if (param == null && !method.equals("getUserRoles")) {
				logger.error("method is not 'getUserRoleList'({})", method);
				throw new ServiceAppException(RestMessageIdEnum.DATA_INVALID_IDENTIFIER);
			}
			List<UserRoleRestObject> userRoleROInList;
			List<UserRoleRestObject> userRoleROOutList;
			List<UserRole> newUserRoles;
			Long id;
			switch (method) {
			case "createUserRoles": {
				userRoleROInList = (List<UserRoleRestObject>) param;
				userRoleROOutList = new ArrayList<UserRoleRestObject>();
				newUserRoles = new ArrayList<UserRole>();
				// Every entry is validated before anything is written. If the third of three
				// entries names a missing user, the method throws before any createUserRole call,
				// and the rollback discards the batch.
				for (UserRoleRestObject userRoleRO : userRoleROInList) {
					Long userId = userRoleRO.getUserId();
					Long roleId = userRoleRO.getRoleId();
	
					User user = (User) enterpriseEntityService.getUserById(session, userId);
					if (user == null) {
						logger.error("User '{}' does not exist.", userId);
						throw new ServiceAppException(RestMessageIdEnum.DATA_AUTH_CREATION_ERROR);
					}
					Role role = (Role) enterpriseEntityService.getRoleById(session, roleId);
					if (role == null) {
						logger.error("Role '{}' does not exist.", roleId);
						throw new ServiceAppException(RestMessageIdEnum.DATA_AUTH_CREATION_ERROR);
					}
					if (enterpriseEntityService.hasRole(user, role)) {
						logger.error("User '{}' already has Role '{}'", userId, roleId);
						throw new ServiceAppException(RestMessageIdEnum.DATA_AUTH_CREATION_ERROR);
					}
					UserRole userRole = new UserRole();
					userRole.setUser(user);
					userRole.setRole(role);
					newUserRoles.add(userRole);
				}
				for (UserRole userRoleN : newUserRoles) {
					// Super user links are created with appId, and the return value is ignored.
					// The output is built from the role and user ids, so it has no link id. Other
					// roles are created with a null app id, and the returned entity is converted.
					if(userRoleN.getRole().getId().equals(RoleId.APP_SUPER_USER_ROLE_Id)){
						enterpriseEntityService.createUserRole(session, userRoleN, appId);
						UserRoleRestObject urro = new UserRoleRestObject();
						urro.setRoleId(RoleId.APP_SUPER_USER_ROLE_Id);
						urro.setUserId(userRoleN.getUser().getId());
						userRoleROOutList.add(urro);
					}else{
						UserRole userRole = (UserRole)enterpriseEntityService.createUserRole(session, userRoleN, null);
						userRoleROOutList.add(new UserRoleRestObject(userRole));
					}
				}
				result = userRoleROOutList;
				break;
			}
			case "updateUserRoles": {
				userRoleROInList = (List<UserRoleRestObject>) param;
				userRoleROOutList = new ArrayList<UserRoleRestObject>();
				newUserRoles = new ArrayList<UserRole>();
				for (UserRoleRestObject userRoleRO : userRoleROInList) {
					// The update fetches the existing link by id and replaces its user and role.
					// It does all lookups first and persists them only in the second loop, so one
					// bad entry stops every update.
					UserRole userRole = (UserRole) enterpriseEntityService.getUserRoleById(session, userRoleRO.getId());
					if (userRole == null) {
						logger.error("UserRole not found with id {}", userRoleRO.getId());
						throw new ServiceAppException(RestMessageIdEnum.DATA_AUTH_QUERY_ERROR);
					}
					User user = (User) enterpriseEntityService.getUserById(session, userRoleRO.getUserId());
					Role role = (Role) enterpriseEntityService.getRoleById(session, userRoleRO.getRoleId());
					if (user == null || role == null) {
						logger.error("User '{}' or Role '{}' does not exist.", userRoleRO.getUserId(), userRoleRO.getRoleId());
						throw new ServiceAppException(RestMessageIdEnum.DATA_AUTH_QUERY_ERROR);
					}
					userRole.setUser(user);
					userRole.setRole(role);
					newUserRoles.add(userRole);
				}
				for (UserRole userRoleN : newUserRoles) {
					UserRole userRole = (UserRole)enterpriseEntityService.updateUserRole(session, userRoleN);
					userRoleROOutList.add(new UserRoleRestObject(userRole));
				}
				result = userRoleROOutList;
				break;
			}
			case "deleteUserRole": {
				id = (Long) param;
				// A missing id throws here. The catch block then rolls back and rewraps it as
				// DATA_AUTH_QUERY_ERROR.
				UserRole userRole = (UserRole) enterpriseEntityService.getUserRoleById(session, id);
				if (userRole == null) {
					logger.error("UserRole not found with id {}", id);
					throw new ServiceAppException(RestMessageIdEnum.DATA_AUTH_QUERY_ERROR);
				}
				enterpriseEntityService.deleteUserRole(session, userRole);
				break;
			}
			case "getUserRoles": {
				// This is a raw list, so each element is cast to UserRole. A null or empty result
				// still yields an empty list, to which the super user entries are appended.
				List userRoles = enterpriseEntityService.getUserRoleList(session);
				userRoleROOutList = new ArrayList<UserRoleRestObject>();
				if (userRoles != null && userRoles.size() > 0) {
					for (Object r : userRoles) {
						userRoleROOutList.add(new UserRoleRestObject((UserRole) r));
					}
				}
				/**
				 * 获取用户列表根据运营应用管员角色
				 */		
				Role appSuperUserRole  = new Role();
				// The Role is transient and only its id is set, so it serves as a query key. Each
				// user found for appId becomes a rest object without a link id.
				appSuperUserRole.setId(RoleId.APP_SUPER_USER_ROLE_Id);
				List<AppBaseEntity> entities = enterpriseEntityService.getUserListByAppRole(session, appSuperUserRole, appId);
				if(entities != null){
					for(AppBaseEntity entity : entities){
						UserRoleRestObject urro = new UserRoleRestObject();
						urro.setRoleId(RoleId.APP_SUPER_USER_ROLE_Id);
						urro.setUserId(((User)entity).getId());
						userRoleROOutList.add(urro);
					}
				}
				result = userRoleROOutList;
				break;
			}
			case "getUserRoleById": {
				id = (Long) param;
				UserRole userRole = (UserRole) enterpriseEntityService.getUserRoleById(session, id);
				result = new UserRoleRestObject(userRole);
				break;
			}
			case "deleteAppUserRole": {
				Long userId = ((List<Long>)param).get(0);
				Long roleId = ((List<Long>)param).get(1);
				// The user and role are transient objects that hold only ids, and nothing checks
				// that they exist before the delete call.
				User user = new User();
				user.setId(userId);
				Role role = new Role();
				role.setId(roleId);
				enterpriseEntityService.deleteAppUserRole(session, user, role, appId);
				break;
			}
			default:
				throw new ServiceAppException(RestMessageIdEnum.DATA_AUTH_QUERY_ERROR);
			}
			// The commit is reached only when the dispatch finishes without throwing; reads also
			// run inside the transaction.
			eoTranxManager.commitTransaction(session, tracker);
			return result;
		} catch (Exception e) {
			// This catch also catches the ServiceAppExceptions thrown above, so their specific
			// codes are lost. The original localized message survives as the message argument.
			eoTranxManager.rollbackTransaction(session);
			throw new ServiceAppException(RestMessageIdEnum.DATA_AUTH_QUERY_ERROR, new Object[] { e.getLocalizedMessage() });
		} finally {
			// The session is closed on both success and failure.
			eoDalManager.closeEoSession(session);
		}
	}
}
