/*
 * Exposes REST endpoints that create, update, delete and read the links between roles and URL
 * rules. Each endpoint hands an operation name and its argument to roleUrlRuleManagement, which
 * runs the whole operation in one session and one transaction. That method picks the operation
 * with a switch on the name and commits only if the switch finishes. Any exception rolls the
 * transaction back and is rethrown as a ServiceAppException with DATA_AUTH_QUERY_ERROR, and the
 * session is closed on every path.
 */
package com.norrovan.csp.rest.controller.bases.dataauth;

import com.norrovan.csp.common.base.exception.RestMessageIdEnum;
import com.norrovan.csp.common.base.exception.ServiceAppException;
import com.norrovan.csp.common.base.util.TransactionTracker;
import com.norrovan.csp.common.base.util.ValidateAccess;
import com.norrovan.csp.dal.api.EoSession;
import com.norrovan.csp.rest.restobjects.RoleUrlRuleRestObject;
import com.norrovan.system.systemapp.entity.Role;
import com.norrovan.system.systemapp.entity.RoleUrlRule;
import com.norrovan.system.systemapp.entity.UrlRule;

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
public class BaseRoleUrlRuleController extends BaseDataauthController {

	
	@POST
	@Path("/")
	@Consumes(MediaType.APPLICATION_JSON)
	public Response createRoleUrlRules(List<RoleUrlRuleRestObject> roleUrlRuleROs) {
		// The body is the list of created links, in the same order as the request list.
		return Response.ok(roleUrlRuleManagement("createRoleUrlRules",
				roleUrlRuleROs)).build();
	}

	@DELETE
	@Path("/{roleUrlRuleId}")
	public Response deleteRoleUrlRule(
			@PathParam("roleUrlRuleId") Long roleUrlRuleId) {
		// The returned value is ignored, and success is a bare 200. An unknown id fails inside the
		// dispatcher before this line is reached.
		roleUrlRuleManagement("deleteRoleUrlRule", roleUrlRuleId);
		return Response.ok().build();
	}

	@PUT
	@Path("/")
	@Consumes(MediaType.APPLICATION_JSON)
	public Response updateRoleUrlRules(List<RoleUrlRuleRestObject> roleUrlRuleROs) {
		return Response.ok(roleUrlRuleManagement("updateRoleUrlRules",
				roleUrlRuleROs)).build();
	}

	@GET
	@Path("/")
	public Response getRoleUrlRules() {
		// This is the only operation that may pass a null argument past the guard in
		// roleUrlRuleManagement.
		return Response.ok(roleUrlRuleManagement("getRoleUrlRules", null))
				.build();
	}

	@GET
	@Path("/{roleUrlRuleId}")
	public Response getRoleUrlRuleById(
			@PathParam("roleUrlRuleId") Long roleUrlRuleId) {
		// An unknown id makes the dispatcher return null, so the reply is 200 with no entity
		// rather than an error.
		return Response.ok(
				roleUrlRuleManagement("getRoleUrlRuleById", roleUrlRuleId))
				.build();
	}
	
	/**
	 * The operation name must match one of the switch labels exactly. The argument's type depends
	 * on the name: a List of rest objects for create and update, a Long id for delete and
	 * get-by-id, and null for the full list.
	 */
	@SuppressWarnings("unchecked")
	private Object roleUrlRuleManagement(final String method,
			final Object param) {
		EoSession session = null;
		Object result = null;
		try {
			session = eoDalManager.getEoSession();
			TransactionTracker tracker = eoTranxManager
					.beginTransaction(session);

			// Every operation except the full list needs an argument, so a null here stops the
			// request before any data is touched.
			if (param == null && method.equals("getRoleUrlRules") == false) {
				logger.error("method is not 'getRoleUrlRules'({})", method);
				throw new ServiceAppException(
						RestMessageIdEnum.DATA_INVALID_IDENTIFIER);
			}
			@SuppressWarnings("rawtypes")
      List roleUrlRuleObjs;
			List<RoleUrlRuleRestObject> roleUrlRuleROInList;
			List<RoleUrlRuleRestObject> roleUrlRuleROOutList;
			List<RoleUrlRule> newRoleUrlRules;
			Long id;
			RoleUrlRule roleUrlRule;
			switch (method) {
			case "createRoleUrlRules":
				roleUrlRuleROInList = (List<RoleUrlRuleRestObject>) param;

				roleUrlRuleROOutList = new ArrayList<RoleUrlRuleRestObject>();
				newRoleUrlRules = new ArrayList<RoleUrlRule>();

				// This first pass only looks up the role and URL rule and builds unsaved links. If
				// any item is already linked, the request fails before anything is created.
				for (RoleUrlRuleRestObject roleUrlRuleRO : roleUrlRuleROInList) {
					Long roleId = roleUrlRuleRO.getRoleId();
					Long urlRuleId = roleUrlRuleRO.getUrlRuleId();
					Role role = (Role) enterpriseEntityService.getRoleById(session, roleId);
					UrlRule urlRule = (UrlRule) enterpriseEntityService.getUrlRuleById(
							session, urlRuleId);
					// UrlRule creation check
					if (enterpriseEntityService.hasUrlRule(role, urlRule)) {
						logger.error("Role '{}' already has UrlRule '{}'",
								roleId, urlRuleId);
						throw new ServiceAppException(
								RestMessageIdEnum.DATA_AUTH_CREATION_ERROR);
					}
					RoleUrlRule newRoleUrlRule = new RoleUrlRule();
					newRoleUrlRule.setRole(role);
					newRoleUrlRule.setUrlRule(urlRule);
					newRoleUrlRules.add(newRoleUrlRule);
				}

				// Links are saved only after every item has passed the check in the first pass.
				// Each saved entity is wrapped for the response.
				for (RoleUrlRule roleUrlRuleN : newRoleUrlRules) {
					RoleUrlRule createdRoleUrlRule = (RoleUrlRule) enterpriseEntityService
							.createRoleUrlRule(session, roleUrlRuleN);
					roleUrlRuleROOutList.add(new RoleUrlRuleRestObject(
							createdRoleUrlRule));
				}
				result = roleUrlRuleROOutList;
				break;
			case "updateRoleUrlRules":
				roleUrlRuleROInList = (List<RoleUrlRuleRestObject>) param;

				roleUrlRuleROOutList = new ArrayList<RoleUrlRuleRestObject>();
				newRoleUrlRules = new ArrayList<RoleUrlRule>();

				for (RoleUrlRuleRestObject roleUrlRuleRO : roleUrlRuleROInList) {
					// Every item must carry the id of an existing link. A missing one aborts the
					// whole batch, and the rollback undoes any changes made earlier in the loop.
					RoleUrlRule existingRoleUrlRule = (RoleUrlRule) enterpriseEntityService
							.getRoleUrlRuleById(session, roleUrlRuleRO.getId());
					if (existingRoleUrlRule == null) {
						logger.error("RoleUrlRule not found with id {}",
								roleUrlRuleRO.getId());
						throw new ServiceAppException(
								RestMessageIdEnum.DATA_AUTH_QUERY_ERROR);
					}
					Role role = (Role) enterpriseEntityService.getRoleById(
							session, roleUrlRuleRO.getRoleId());
					UrlRule urlRule = (UrlRule) enterpriseEntityService
							.getUrlRuleById(session, roleUrlRuleRO.getUrlRuleId());
					// Both new ends of the link must exist before the link is repointed to them.
					if (role == null || urlRule == null) {
						logger.error("Role '{}' or UrlRule '{}' does not exist.",
								roleUrlRuleRO.getRoleId(), roleUrlRuleRO.getUrlRuleId());
						throw new ServiceAppException(
								RestMessageIdEnum.DATA_AUTH_QUERY_ERROR);
					}
					existingRoleUrlRule.setRole(role);
					existingRoleUrlRule.setUrlRule(urlRule);
					newRoleUrlRules.add(existingRoleUrlRule);
				}

				for (RoleUrlRule roleUrlRuleN : newRoleUrlRules) {
					RoleUrlRule updatedRoleUrlRule = (RoleUrlRule) enterpriseEntityService
							.updateRoleUrlRule(session, roleUrlRuleN);
					roleUrlRuleROOutList.add(new RoleUrlRuleRestObject(
							updatedRoleUrlRule));
				}
				result = roleUrlRuleROOutList;
				break;
			case "deleteRoleUrlRule":
				id = (Long) param;
				roleUrlRule = (RoleUrlRule) enterpriseEntityService.getRoleUrlRuleById(
						session, id);
				if (roleUrlRule == null) {
					logger.error("RoleUrlRule not found with id {}", id);
					throw new ServiceAppException(
							RestMessageIdEnum.DATA_AUTH_QUERY_ERROR);
				}
				enterpriseEntityService.deleteRoleUrlRule(session, roleUrlRule);
				break;
			case "getRoleUrlRules":
				roleUrlRuleObjs = enterpriseEntityService.getRoleUrlRuleList(session);
				roleUrlRuleROOutList = new ArrayList<RoleUrlRuleRestObject>();
				// A null or empty list from the service gives an empty JSON array, not a null
				// body.
				if (roleUrlRuleObjs != null && roleUrlRuleObjs.size() > 0) {
					for (Object r : roleUrlRuleObjs) {
						roleUrlRuleROOutList.add(new RoleUrlRuleRestObject(
								(RoleUrlRule) r));
					}
				}
				result = roleUrlRuleROOutList;
				break;
			case "getRoleUrlRuleById":
				id = (Long) param;
				roleUrlRule = (RoleUrlRule) enterpriseEntityService
						.getRoleUrlRuleById(session, id);
				if (roleUrlRule != null)
					result = new RoleUrlRuleRestObject(roleUrlRule);
				break;
			// No endpoint passes any other name, so this branch is reached only when a new caller
			// passes an unknown name.
			default:
				throw new ServiceAppException(
						RestMessageIdEnum.DATA_AUTH_QUERY_ERROR);
			}

			// Commit is reached only when the switch ends without throwing. Create and update save
			// their entities inside the switch, so a failure there is undone by the rollback
			// below.
			eoTranxManager.commitTransaction(session, tracker);
			return result;

		} catch (Exception e) {
			// The ServiceAppExceptions thrown inside the try are caught here as well, so callers
			// always see DATA_AUTH_QUERY_ERROR carrying the original message.
			eoTranxManager.rollbackTransaction(session);

			throw new ServiceAppException(
					RestMessageIdEnum.DATA_AUTH_QUERY_ERROR,
					new Object[] { e.getLocalizedMessage() });

		} finally {
			// Runs after both commit and rollback, so each request releases its session.
			eoDalManager.closeEoSession(session);
		}
	}

}
