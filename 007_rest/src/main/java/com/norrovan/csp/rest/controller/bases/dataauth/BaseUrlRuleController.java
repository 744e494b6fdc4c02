/*
 * Exposes create, update, delete, list and get-by-id endpoints for URL rules of the controller's
 * app. Every endpoint calls urlRuleManagement with an operation name and an argument. That method
 * runs the operation in one session and one transaction, picking it with a switch on the name, and
 * commits only if the switch finishes. Any exception rolls back and is rethrown as a
 * ServiceAppException with DATA_AUTH_QUERY_ERROR, and the session is closed in finally.
 */
package com.norrovan.csp.rest.controller.bases.dataauth;

import com.norrovan.csp.common.base.exception.RestMessageIdEnum;
import com.norrovan.csp.common.base.exception.ServiceAppException;
import com.norrovan.csp.common.base.util.TransactionTracker;
import com.norrovan.csp.common.base.util.ValidateAccess;
import com.norrovan.csp.dal.api.EoSession;
import com.norrovan.csp.rest.restobjects.UrlRuleRestObject;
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
public class BaseUrlRuleController extends BaseDataauthController {
	
	@POST
	@Path("/")
	@Consumes(MediaType.APPLICATION_JSON)
	public Response createUrlRule(UrlRuleRestObject urlRuleRO) {
		return Response.ok(urlRuleManagement("createUrlRule", urlRuleRO))
				.build();
	}

	@DELETE
	@Path("/{urlRuleId}")
	public Response deleteUrlRule(@PathParam("urlRuleId") Long urlRuleId) {
		urlRuleManagement("deleteUrlRule", urlRuleId);
		return Response.ok().build();
	}

	@PUT
	@Path("/")
	@Consumes(MediaType.APPLICATION_JSON)
	public Response updateUrlRule(UrlRuleRestObject urlRuleRO) {
		return Response.ok(urlRuleManagement("updateUrlRule", urlRuleRO))
				.build();
	}

	@GET
	@Path("/")
	public Response getUrlRuleList() {
		return Response.ok(urlRuleManagement("getUrlRuleList", null)).build();
	}

	@GET
	@Path("/{urlRuleId}")
	public Response getUrlRuleById(@PathParam("urlRuleId") Long urlRuleId) {
		return Response.ok(urlRuleManagement("getUrlRuleById", urlRuleId))
				.build();
	}

	/**
	 * The argument is a UrlRuleRestObject for create and update, a Long id for delete and
	 * get-by-id, and null only for the list.
	 */
	private Object urlRuleManagement(final String method, final Object param) {
		EoSession session = null;
		Object result = null;
		try {
			session = eoDalManager.getEoSession();
			TransactionTracker tracker = eoTranxManager
					.beginTransaction(session);

			// A null argument is rejected for every operation except the list, before any lookup
			// is made.
			if (param == null && method.equals("getUrlRuleList") == false) {
				logger.error("method is not 'getUrlRuleList'({})", method);
				throw new ServiceAppException(
						RestMessageIdEnum.DATA_INVALID_IDENTIFIER);
			}
			List<?> urlRules;
			UrlRuleRestObject urlRuleRO;
			UrlRule urlRule;
			switch (method) {
			case "createUrlRule":
				urlRuleRO = (UrlRuleRestObject) param;
				// Rule names must be unique within one app, and an existing name stops the create
				// before anything is saved.
				String name = urlRuleRO.getName();
				if (enterpriseEntityService.getUrlRuleByName(session,
						name, appId) != null) {
					logger.error("UrlRule already exists with name '{}'", name);
					throw new ServiceAppException(
							RestMessageIdEnum.DATA_AUTH_CREATION_ERROR);
				}
				urlRule = new UrlRule();
				urlRule.setName(name);
				urlRule.setTitle(urlRuleRO.getTitle());
				urlRule.setDescription(urlRuleRO.getDescription());
				// The app is always taken from the controller, never from the request body.
				urlRule.setAppId(appId);
				urlRule.setGroup(urlRuleRO.getGroup());
				urlRule = (UrlRule) enterpriseEntityService.createUrlRule(
						session, urlRule);
				result = new UrlRuleRestObject(urlRule);
				break;
			case "updateUrlRule":
				urlRuleRO = (UrlRuleRestObject) param;
				urlRule = (UrlRule) enterpriseEntityService.getUrlRuleById(
						session, urlRuleRO.getId());
				// a rule of another app is not found here
				if (urlRule == null || !appId.equals(urlRule.getAppId())) {
					logger.error("UrlRule not found with id {}",
							urlRuleRO.getId());
					throw new ServiceAppException(
							RestMessageIdEnum.DATA_AUTH_QUERY_ERROR);
				}
				// Only name, title, description and group change; the rule's appId stays as it was
				// stored.
				urlRule.setName(urlRuleRO.getName());
				urlRule.setTitle(urlRuleRO.getTitle());
				urlRule.setDescription(urlRuleRO.getDescription());
				urlRule.setGroup(urlRuleRO.getGroup());

				urlRule = (UrlRule) enterpriseEntityService.updateUrlRule(
						session, urlRule);
				result = new UrlRuleRestObject(urlRule);
				break;
			case "deleteUrlRule":
				urlRule = (UrlRule) enterpriseEntityService.getUrlRuleById(
						session, (Long) param);
				// A rule that belongs to another app is reported as not found, just as in update.
				if (urlRule == null || !appId.equals(urlRule.getAppId())) {
					logger.error("UrlRule not found with id {}", param);
					throw new ServiceAppException(
							RestMessageIdEnum.DATA_AUTH_QUERY_ERROR);
				}
				enterpriseEntityService.deleteUrlRule(session, urlRule);
				break;
			case "getUrlRuleList":
				// Only rules of this app are listed. A null or empty result gives an empty list.
				urlRules = enterpriseEntityService.getUrlRuleList(session, appId);
				List<UrlRuleRestObject> urlRuleROs = new ArrayList<UrlRuleRestObject>();
				if (urlRules != null && urlRules.size() > 0) {
					for (Object r : urlRules) {
						urlRuleROs.add(new UrlRuleRestObject((UrlRule) r));
					}
				}
				result = urlRuleROs;
				break;
			case "getUrlRuleById":
				urlRule = (UrlRule) enterpriseEntityService.getUrlRuleById(
						session, (Long) param);
				result = new UrlRuleRestObject(urlRule);
				break;
			default:
				throw new ServiceAppException(
						RestMessageIdEnum.DATA_AUTH_QUERY_ERROR);
			}

			// Commit is reached only when the switch ends without throwing.
			eoTranxManager.commitTransaction(session, tracker);
			return result;

		} catch (Exception e) {
			// This also catches the ServiceAppExceptions thrown above, so their codes are replaced
			// by DATA_AUTH_QUERY_ERROR with the original message attached.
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
