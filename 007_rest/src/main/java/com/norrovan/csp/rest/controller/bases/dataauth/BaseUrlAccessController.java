/*
 * Manages URL access entries for the controller's app. It also switches URL access checking on or
 * off for the app and answers whether a user may reach a given URL. Most endpoints pack their
 * arguments into a positional list, often starting with appId, and forward it to
 * restServiceManager.process with a DataAuthMgmtMethod. The accessibility check instead calls
 * authenticationManager.isUrlAccessible directly, after working out the path to check.
 */
package com.norrovan.csp.rest.controller.bases.dataauth;

import com.norrovan.csp.common.base.dataauth.DataAuthMgmtMethod;
import com.norrovan.csp.common.base.dataauth.UrlAccess;
import com.norrovan.csp.common.base.exception.RestMessageIdEnum;
import com.norrovan.csp.common.base.exception.ServiceAppException;
import com.norrovan.csp.common.base.exception.ServiceServerException;
import com.norrovan.csp.common.base.util.ValidateAccess;
import com.norrovan.csp.rest.restobjects.UrlAccessRequestObject;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.security.auth.login.LoginException;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

@ValidateAccess
public class BaseUrlAccessController extends
		BaseDataauthController {

	@POST
	@Path("/")
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	public Response createUrlAccess(UrlAccessRequestObject urlAccessRO)
			throws ServiceAppException, ServiceServerException {

		logger.debug(" Start Create Url Access api with {} ",
				urlAccessRO.toString());
		// The order is appId, urlRuleId, urlPattern, method.
		List<Object> params = new ArrayList<Object>();
		params.add(appId);
		params.add(urlAccessRO.getUrlRuleId());
		params.add(urlAccessRO.getUrlPattern());
		params.add(urlAccessRO.getMethod());

		UrlAccess urlAccess = (UrlAccess) restServiceManager.process(
				DataAuthMgmtMethod.createUrlAccess, params);
		return Response.ok(urlAccess).build();
	}

	@GET
	@Path("/{urlAccessId}")
	@Produces(MediaType.APPLICATION_JSON)
	public Response getUrlAccess(@PathParam("urlAccessId") Long urlAccessId)
			throws ServiceAppException, ServiceServerException {
		List<Object> params = new ArrayList<Object>();
		params.add(urlAccessId);

		UrlAccess urlAccess = (UrlAccess) restServiceManager.process(
				DataAuthMgmtMethod.getUrlAccess, params);
		return Response.ok(urlAccess).build();
	}

	@GET
	@Path("/")
	@Produces(MediaType.APPLICATION_JSON)
	public Response getUrlAccessSet(@Context UriInfo info)
			throws ServiceAppException, ServiceServerException {

		// Every filter is optional. A missing urlRuleId stays null, while a non-numeric one such
		// as "abc" makes Long.parseLong throw NumberFormatException.
		String urlRuleIdStr = info.getQueryParameters().getFirst("urlRuleId");
		Long urlRuleId = null;
		if (urlRuleIdStr != null)
			urlRuleId = Long.parseLong(urlRuleIdStr);
		String urlPattern = info.getQueryParameters().getFirst("urlPattern");
		String method = info.getQueryParameters().getFirst("method");

		List<Object> params = new ArrayList<Object>();
		params.add(appId);
		params.add(urlRuleId);
		params.add(urlPattern);
		params.add(method);
		// This endpoint always passes false as the fifth parameter.
		params.add(false);

		@SuppressWarnings("unchecked")
		Set<UrlAccess> urlAccessSet = (Set<UrlAccess>) restServiceManager
				.process(DataAuthMgmtMethod.listUrlAccess,
						params);
		return Response.ok(urlAccessSet).build();
	}

	@DELETE
	@Path("/{urlAccessId}")
	@Produces(MediaType.APPLICATION_JSON)
	public Response removetUrlAccess(@PathParam("urlAccessId") Long urlAccessId)
			throws ServiceAppException, ServiceServerException {
		List<Object> params = new ArrayList<Object>();
		// Only the id is passed for removal; appId is not part of the list.
		params.add(urlAccessId);
		restServiceManager.process(DataAuthMgmtMethod.removeUrlAccess,
				params);
		return Response.ok().build();
	}

	@GET
	@Path("/isenable")
	@Produces(MediaType.APPLICATION_JSON)
	public Response isUrlAccessEnable() throws ServiceAppException,
			ServiceServerException {
		List<Object> params = new ArrayList<Object>();
		params.add(appId);

		Boolean isEnable = (Boolean) restServiceManager.process(
				DataAuthMgmtMethod.isUrlAccessEnabled, params);
		return Response.ok(isEnable).build();
	}

	@PUT
	@Path("/enable")
	@Produces(MediaType.APPLICATION_JSON)
	public Response enableUrlAccess() throws ServiceAppException,
			ServiceServerException {
		List<Object> params = new ArrayList<Object>();
		params.add(appId);
		// Enable and disable share setUrlAccessEnable, and this flag is the only difference
		// between them.
		params.add(true);

		restServiceManager.process(DataAuthMgmtMethod.setUrlAccessEnable,
				params);
		return Response.ok().build();
	}

	@PUT
	@Path("/disable")
	@Produces(MediaType.APPLICATION_JSON)
	public Response disableUrlAccess() throws ServiceAppException,
			ServiceServerException {
		List<Object> params = new ArrayList<Object>();
		params.add(appId);
		params.add(false);

		restServiceManager.process(DataAuthMgmtMethod.setUrlAccessEnable,
				params);
		return Response.ok().build();
	}

	// {uid}/isaccessible?url=xxxx,只返回布尔
	@GET
	@Path("/{uid}/isaccessible")
	@Produces(MediaType.APPLICATION_JSON)
	public Response isUrlAccessable(@PathParam("uid") Long userId,
			@Context UriInfo info) throws ServiceAppException,
			ServiceServerException {
		// uriStr is the path that gets checked: the path of the url query parameter if one is
		// given, otherwise a path taken from this request's own URI.
		String uriStr = null;
		String urlStr = info.getQueryParameters().getFirst("url");
		String method = info.getQueryParameters().getFirst("method");
		// A missing method parameter is treated as a GET request.
		if (method == null)
			method = "GET";
		// The last two path segments are cut off. For example, "/api/urlaccess/5/isaccessible" has
		// its last slash before "isaccessible" and the one before that ahead of "5", which leaves
		// "/api/urlaccess".
		if (urlStr == null) {
			String uriWSuffix = info.getRequestUri().getPath();
			// ignore URL suffix, 去掉坠后的两项
			int slashRPos1 = uriWSuffix.lastIndexOf('/');
			int slashRPos2 = uriWSuffix.lastIndexOf('/', slashRPos1 - 1);
			uriStr = uriWSuffix.substring(0, slashRPos2);
		} else {
			try {
				URL url = new URL(urlStr);
				uriStr = url.getPath();
				if (uriStr.isEmpty())
					uriStr = "/";
			} catch (Exception e) {
				logger.error("Invalid url \"" + urlStr + "\"", e);
				// A url that cannot be parsed is answered with false rather than an error status.
				return Response.ok(false).build();
			}
		}
		boolean result = false;
		try {
			// A LoginException from the check is turned into a ServiceAppException that carries
			// its message.
			result = authenticationManager.isUrlAccessible(appId, userId,
					method, uriStr);
		} catch (LoginException e) {
			throw new ServiceAppException(
					RestMessageIdEnum.DATA_AUTH_QUERY_ERROR,
					new Object[] { e.getLocalizedMessage() });
		}
		return Response.ok(result).build();
	}

}
