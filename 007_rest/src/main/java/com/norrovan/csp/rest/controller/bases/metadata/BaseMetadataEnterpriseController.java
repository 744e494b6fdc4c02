/*
 * Returns the enterprise metadata held by appMetadataManager as JSON, with an ETag computed from
 * the request's If-None-Match header and the latest customization timestamp, the same tagging the
 * other metadata controllers apply.
 */
package com.norrovan.csp.rest.controller.bases.metadata;

import com.norrovan.csp.appmanager.AppWorkManager;
import com.norrovan.csp.common.base.exception.ServiceAppException;
import com.norrovan.csp.common.base.util.ValidateAccess;
import com.norrovan.csp.rest.api.RestServiceManager;
import com.norrovan.csp.rest.api.exceptions.ResponseNoChangeException;
import com.norrovan.csp.rest.controller.BaseController;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

@ValidateAccess
public class BaseMetadataEnterpriseController extends BaseController{
	private static RestServiceManager restServiceManager = AppWorkManager.getRestServiceManager();
	
	@GET
	@Path("/")
	@Produces(MediaType.APPLICATION_JSON)
	public Response getEnerprise(@Context UriInfo info) throws ServiceAppException,ResponseNoChangeException   {
		// The ETag is derived before the enterprise object is fetched, so an exception from
		// getEtag ends the request without reading any enterprise data.
		Object etag = 
				restServiceManager.getEtag(
						getRequestHeaderValue(HttpHeaders.IF_NONE_MATCH), appMetadataManager.getLatestCustomizationTimestamp());
		return Response.ok(appMetadataManager.getEnterprise()).header(HttpHeaders.ETAG, etag).build();
	}

}
