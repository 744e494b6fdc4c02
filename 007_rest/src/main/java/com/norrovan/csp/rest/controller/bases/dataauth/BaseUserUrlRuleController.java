/*
 * Exposes JAX-RS endpoints that manage links between users and URL rules, each link carrying an
 * enable flag. Every endpoint sends an operation name and one parameter to userUrlRuleManagement.
 * That method gets a session, begins a transaction, dispatches on the name to
 * enterpriseEntityService, commits, and closes the session in finally. Failures roll back and come
 * out as ServiceAppException with DATA_AUTH_QUERY_ERROR. Batch create and update validate every
 * entry before writing any, so a single bad entry aborts the whole request.
 */
package com.norrovan.csp.rest.controller.bases.dataauth;

import com.norrovan.csp.common.base.exception.RestMessageIdEnum;
import com.norrovan.csp.common.base.exception.ServiceAppException;
import com.norrovan.csp.common.base.util.TransactionTracker;
import com.norrovan.csp.common.base.util.ValidateAccess;
import com.norrovan.csp.dal.api.EoSession;
import com.norrovan.csp.rest.restobjects.UserUrlRuleRestObject;
import com.norrovan.system.systemapp.entity.UrlRule;
import com.norrovan.system.systemapp.entity.User;
import com.norrovan.system.systemapp.entity.UserUrlRule;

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
public class BaseUserUrlRuleController extends BaseDataauthController {

	@POST
	@Path("/")
	@Consumes({ MediaType.APPLICATION_JSON })
	public Response createUserUrlRules(List<UserUrlRuleRestObject> userUrlRuleROs) {
		return Response.ok(userUrlRuleManagement("createUserUrlRules", userUrlRuleROs)).build();
	}

	@DELETE
	@Path("/{userUrlRuleId}")
	public Response deleteUserUrlRule(@PathParam("userUrlRuleId") Long userUrlRuleId) {
		// A missing id surfaces as a thrown exception; success returns an empty 200.
		userUrlRuleManagement("deleteUserUrlRule", userUrlRuleId);
		return Response.ok().build();
	}

	@PUT
	@Path("/")
	@Consumes({ MediaType.APPLICATION_JSON })
	public Response updateUserUrlRules(List<UserUrlRuleRestObject> userUrlRuleROs) {
		return Response.ok(userUrlRuleManagement("updateUserUrlRules", userUrlRuleROs)).build();
	}

	@GET
	@Path("/")
	public Response getUserUrlRules() {
		// A null parameter is accepted only for getUserUrlRules, through the guard in the
		// dispatcher.
		return Response.ok(userUrlRuleManagement("getUserUrlRules", null)).build();
	}

	@GET
	@Path("/{userUrlRuleId}")
	public Response getUserUrlRuleById(@PathParam("userUrlRuleId") Long userUrlRuleId) {
		// If no link has this id, the response is built with a null entity rather than an error.
		return Response.ok(userUrlRuleManagement("getUserUrlRuleById", userUrlRuleId)).build();
	}

	@SuppressWarnings("unchecked")
	private Object userUrlRuleManagement(String method, Object param) {
		EoSession session = null;
		Object result = null;
		try {
			session = eoDalManager.getEoSession();
			TransactionTracker tracker = eoTranxManager.beginTransaction(session);
			// This exception is thrown inside the try, so the catch rewraps it as
			// DATA_AUTH_QUERY_ERROR.
			if (param == null && !method.equals("getUserUrlRules")) {
				logger.error("method is not 'getUserUrlRules'({})", method);
				throw new ServiceAppException(RestMessageIdEnum.DATA_INVALID_IDENTIFIER);
			}
			List<UserUrlRuleRestObject> userUrlRuleROInList;
			List<UserUrlRuleRestObject> userUrlRuleROOutList;
			List<UserUrlRule> newUserUrlRules;
			Long id;
			// This variable is shared by several cases and reassigned in each, so it carries no
			// state between them.
			UserUrlRule userUrlRule;
			switch (method) {
			case "createUserUrlRules": {
				userUrlRuleROInList = (List<UserUrlRuleRestObject>) param;
				userUrlRuleROOutList = new ArrayList<UserUrlRuleRestObject>();
				newUserUrlRules = new ArrayList<UserUrlRule>();
				for (UserUrlRuleRestObject userUrlRuleRO : userUrlRuleROInList) {
					// The enable flag goes to hasUrlRule together with the user and rule, so the
					// duplicate check takes the flag into account.
					Boolean enable = userUrlRuleRO.getEnable();
					Long userId = userUrlRuleRO.getUserId();
					Long urlRuleId = userUrlRuleRO.getUrlRuleId();
	
					// Both lookups run before either null check, so a missing user is reported
					// even when the rule is also missing.
					User user = (User) enterpriseEntityService.getUserById(session, userId);
					UrlRule urlRule = (UrlRule) enterpriseEntityService.getUrlRuleById(session, urlRuleId);
					if (user == null) {
						logger.error("User '{}' does not exist.", userId);
						throw new ServiceAppException(RestMessageIdEnum.DATA_AUTH_CREATION_ERROR);
					}
					if (urlRule == null) {
						logger.error("UrlRule '{}' does not exist.", urlRuleId);
						throw new ServiceAppException(RestMessageIdEnum.DATA_AUTH_CREATION_ERROR);
					}
					if (enterpriseEntityService.hasUrlRule(user, urlRule, enable)) {
						logger.error("User '{}' already has UrlRule '{}'", userId, urlRuleId);
						throw new ServiceAppException(RestMessageIdEnum.DATA_AUTH_CREATION_ERROR);
					}
					UserUrlRule newUserUrlRule = new UserUrlRule();
					newUserUrlRule.setEnable(enable);
					newUserUrlRule.setUser(user);
					newUserUrlRule.setUrlRule(urlRule);
					newUserUrlRules.add(newUserUrlRule);
				}
				// Writes start only after every entry has passed validation, so no rows are
				// created when any entry fails.
				for (UserUrlRule userUrlRuleN : newUserUrlRules) {
					userUrlRule = (UserUrlRule) enterpriseEntityService.createUserUrlRule(session, userUrlRuleN);
					userUrlRuleROOutList.add(new UserUrlRuleRestObject(userUrlRule));
				}
				result = userUrlRuleROOutList;
				break;
			}
			case "updateUserUrlRules": {
				userUrlRuleROInList = (List<UserUrlRuleRestObject>) param;
				userUrlRuleROOutList = new ArrayList<UserUrlRuleRestObject>();
				newUserUrlRules = new ArrayList<UserUrlRule>();
				for (UserUrlRuleRestObject userUrlRuleRO : userUrlRuleROInList) {
					// The existing link is loaded by id. Then its enable flag, user and rule are
					// overwritten from the request and persisted in the second loop.
					userUrlRule = (UserUrlRule) enterpriseEntityService.getUserUrlRuleById(session, userUrlRuleRO.getId());
					if (userUrlRule == null) {
						logger.error("UserUrlRule not found with id {}", userUrlRuleRO.getId());
						throw new ServiceAppException(RestMessageIdEnum.DATA_AUTH_QUERY_ERROR);
					}
					User user = (User) enterpriseEntityService.getUserById(session, userUrlRuleRO.getUserId());
					UrlRule urlRule = (UrlRule) enterpriseEntityService.getUrlRuleById(session, userUrlRuleRO.getUrlRuleId());
					if (user == null || urlRule == null) {
						logger.error("User '{}' or UrlRule '{}' does not exist.", userUrlRuleRO.getUserId(), userUrlRuleRO.getUrlRuleId());
						throw new ServiceAppException(RestMessageIdEnum.DATA_AUTH_QUERY_ERROR);
					}
					userUrlRule.setEnable(userUrlRuleRO.getEnable());
					userUrlRule.setUser(user);
					userUrlRule.setUrlRule(urlRule);
					newUserUrlRules.add(userUrlRule);
				}
				for (UserUrlRule userUrlRuleN : newUserUrlRules) {
					userUrlRule = (UserUrlRule) enterpriseEntityService.updateUserUrlRule(session, userUrlRuleN);
					userUrlRuleROOutList.add(new UserUrlRuleRestObject(userUrlRule));
				}
				result = userUrlRuleROOutList;
				break;
			}
			case "deleteUserUrlRule": {
				id = (Long) param;
				userUrlRule = (UserUrlRule) enterpriseEntityService.getUserUrlRuleById(session, id);
				if (userUrlRule == null) {
					logger.error("UserUrlRule not found with id {}", id);
					throw new ServiceAppException(RestMessageIdEnum.DATA_AUTH_QUERY_ERROR);
				}
				enterpriseEntityService.deleteUserUrlRule(session, userUrlRule);
				break;
			}
			case "getUserUrlRules": {
				// This raw list is cast element by element to UserUrlRule. A null or empty list
				// yields an empty result.
				List userUrlRules = enterpriseEntityService.getUserUrlRuleList(session);
				userUrlRuleROOutList = new ArrayList<UserUrlRuleRestObject>();
				if (userUrlRules != null && userUrlRules.size() > 0) {
					for (Object r : userUrlRules) {
						userUrlRuleROOutList.add(new UserUrlRuleRestObject((UserUrlRule) r));
					}
				}
				result = userUrlRuleROOutList;
				break;
			}
			case "getUserUrlRuleById": {
				id = (Long) param;
				userUrlRule = (UserUrlRule) enterpriseEntityService.getUserUrlRuleById(session, id);
				// A missing link leaves result null instead of throwing, unlike the delete case.
				if (userUrlRule != null) {
					result = new UserUrlRuleRestObject(userUrlRule);
				}
				break;
			}
			default:
				throw new ServiceAppException(RestMessageIdEnum.DATA_AUTH_QUERY_ERROR);
			}
			// The commit is reached only if the switch finished without an exception.
			eoTranxManager.commitTransaction(session, tracker);
			return result;
		} catch (Exception e) {
			// ServiceAppExceptions thrown above land here too, and their specific codes are
			// replaced by DATA_AUTH_QUERY_ERROR with the original message as argument.
			eoTranxManager.rollbackTransaction(session);
			throw new ServiceAppException(RestMessageIdEnum.DATA_AUTH_QUERY_ERROR, new Object[] { e.getLocalizedMessage() });
		} finally {
			// Closing in finally releases the session whether the operation committed or rolled
			// back.
			eoDalManager.closeEoSession(session);
		}
	}
}
