/*
 * Exposes JMX lookups and a database connection check as GET endpoints, each handled by one
 * RestServiceManager shared statically across all instances. The two query endpoints turn a
 * NotFoundException into a ServiceAppException that carries the exception's message. They turn any
 * other failure into a ServiceServerException that wraps the cause, and both cases use the same
 * JMX invoke message id. The object-name listing maps every failure to the server exception.
 * Successful calls return the manager's JSON string in a 200 response; being abstract, the class
 * serves requests only through a concrete subclass.
 */
package com.norrovan.csp.rest.controller.bases.jmx;

import com.norrovan.csp.appmanager.AppWorkManager;
import com.norrovan.csp.common.base.exception.RestMessageIdEnum;
import com.norrovan.csp.common.base.exception.ServiceAppException;
import com.norrovan.csp.common.base.exception.ServiceServerException;
import com.norrovan.csp.common.base.util.ValidateAccess;
import com.norrovan.csp.rest.api.RestServiceManager;
import com.norrovan.csp.rest.api.exceptions.NotFoundException;
import com.norrovan.csp.rest.controller.BaseController;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;

@ValidateAccess
public abstract class BaseJMXController extends BaseController {
	/**
	 * Resolved once when the class is initialized, so every request of every subclass goes through
	 * the same manager.
	 */
	private static RestServiceManager restServiceManager = AppWorkManager.getRestServiceManager();
	
	@GET
	@Path("/query")
	public Response queryJMXData(@QueryParam("objectName") String objectName,
			@QueryParam("attribute") String attribute,
			@QueryParam("queryStr") String queryStr)
	throws ServiceAppException,ServiceServerException{
		String jsonResult = "";
		try {
			// Searches across all scopes rather than one domain; objectName, attribute and
			// queryStr are passed through unchecked, so absent query parameters arrive as null.
			jsonResult = restServiceManager.getJMXBeanInfoWithInAllScope(objectName,attribute,queryStr);
		} catch (NotFoundException e){
			// This catch must precede the generic one; the localized message becomes a message
			// argument so the client sees which lookup missed.
			throw new ServiceAppException(RestMessageIdEnum.JMX_EXT_INVOKE_ERROR, new Object[]{e.getLocalizedMessage()});
		} catch (Exception e){
			throw new ServiceServerException(RestMessageIdEnum.JMX_EXT_INVOKE_ERROR, e);
		}
		return Response.ok(jsonResult).build();
	}
	
	@GET
	@Path("/query/domain")
	public Response queryJMXDataWithInDomain(@QueryParam("domain") String domainName,
			@QueryParam("attribute") String attribute,
			@QueryParam("queryStr") String queryStr)
	throws ServiceAppException,ServiceServerException{
		String jsonResult = "";
		try {
			// Same flow as queryJMXData, but the search is limited to the given domain.
			jsonResult = restServiceManager.getJMXBeanInfoWithInDomain(domainName,attribute,queryStr);
		} catch (NotFoundException e){
			throw new ServiceAppException(RestMessageIdEnum.JMX_EXT_INVOKE_ERROR, new Object[]{e.getLocalizedMessage()});
		} catch (Exception e){
			throw new ServiceServerException(RestMessageIdEnum.JMX_EXT_INVOKE_ERROR, e);
		}
		return Response.ok(jsonResult).build();
	}
	
	@GET
	@Path("/objectnames")
	public Response listAllObjectNames(@QueryParam("domain") String domainName,
			@QueryParam("attribute") String attribute,
			@QueryParam("query") String queryStr) throws ServiceAppException,ServiceServerException{
		String jsonResult = "";
		try {
			// Only domain and the "query" parameter are forwarded; the attribute parameter is not
			// passed on.
			jsonResult = restServiceManager.listJMXBeanObjectNames(domainName,queryStr);
		} catch (Exception e){
			throw new ServiceServerException(RestMessageIdEnum.JMX_EXT_INVOKE_ERROR, e);
		}
		return Response.ok(jsonResult).build();
	}
	
	@GET
	@Path("/status/dbconnection")
	public Map<String,Boolean> checkAppDBStatus()throws ServiceAppException,ServiceServerException{
		Map<String,Boolean> result = new LinkedHashMap<String,Boolean>();
		// The LinkedHashMap yields a one-key JSON object such as {"DBConnectionStatus": true}; an
		// exception from the check propagates without being wrapped.
		result.put("DBConnectionStatus", restServiceManager.checkDBConnectionStatus());
		return result;
	}
}
