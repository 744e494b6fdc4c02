/*
 * Serves restlet paths whose last segment is all digits, passing that segment to the restlet as a
 * Long id. Such paths also match RestletController's template. JAX-RS prefers this class's
 * template because it has more literal characters. Each handler calls invokeRestletDoWithId with a
 * method prefix ending in "Id", and the dispatcher adds the id to the RestletRequestContext before
 * the same optional filter-then-restlet flow. A digit run too long for a Long fails conversion
 * before any handler runs.
 */
package com.norrovan.csp.rest.controller.restlet;

import com.norrovan.csp.appmanager.AppWorkManager;
import com.norrovan.csp.common.base.util.CspLogLevel;
import com.norrovan.csp.common.base.util.ExceptionUtils;
import com.norrovan.csp.common.base.util.ValidateAccess;
import com.norrovan.csp.rest.controller.BaseController;
import com.norrovan.csp.rest.restlet.RestletPath;
import com.norrovan.csp.rest.restlet.RestletRequestContext;
import com.norrovan.csp.rest.restlet.RestletUtils;

import java.lang.reflect.Method;
import java.util.Map;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

@ValidateAccess
@Path("{restletPath : .+}/{id: \\d+}")
public class RestletWithIdController extends BaseController {
	@Override
	protected Class getImplClass() {
	    return this.getClass();
	}

    /**
     * GET has no body, so payloadType and payload are null; the id is the only input taken from
     * the path beyond the restlet name.
     */
    @GET
    public Response restletDoGet(@Context UriInfo uri, @PathParam("id") Long id)
            throws Exception {
        RestletPath restletPath = RestletPath.getRestletPath(uri);
        logger.debug("{} GET", restletPath);
        return invokeRestletDoWithId(restletPath, "doGetId", request.getParameterMap(), null, null, id);
    }
	
    /**
     * Catch-all POST: the raw Content-Type header and undecoded body are passed on together with
     * the id.
     */
    @POST
    public Response restletDoPost(@Context UriInfo uri, @PathParam("id") Long id,
            @HeaderParam("Content-Type") String payloadType, String payload) {
        RestletPath restletPath = RestletPath.getRestletPath(uri);
        logger.debug("{} POST", restletPath);
        return invokeRestletDoWithId(restletPath, "doPostId", request.getParameterMap(), payloadType, payload, id);
    }

    /**
     * JSON POST: payloadType is the fixed constant, not the header, so header parameters such as
     * charset are not passed on.
     */
    @POST
    @Consumes(MediaType.APPLICATION_JSON)
    public Response restletDoPost(@Context UriInfo uri, @PathParam("id") Long id, String payload) {
        RestletPath restletPath = RestletPath.getRestletPath(uri);
        logger.debug("{} POST", restletPath);
        return invokeRestletDoWithId(restletPath, "doPostId", request.getParameterMap(), MediaType.APPLICATION_JSON, payload, id);
    }

    /**
     * Catch-all DELETE with the "doDeleteId" prefix.
     */
    @DELETE
    public Response restletDoDelete(@Context UriInfo uri, @PathParam("id") Long id,
            @HeaderParam("Content-Type") String payloadType, String payload) {
        RestletPath restletPath = RestletPath.getRestletPath(uri);
        logger.debug("{} DELETE", restletPath);
        return invokeRestletDoWithId(restletPath, "doDeleteId", request.getParameterMap(), payloadType, payload, id);
    }
	
    @DELETE
    @Consumes(MediaType.APPLICATION_JSON)
    public Response restletDoDelete(@Context UriInfo uri, @PathParam("id") Long id, String payload) {
        RestletPath restletPath = RestletPath.getRestletPath(uri);
        logger.debug("{} DELETE", restletPath);
        return invokeRestletDoWithId(restletPath, "doDeleteId", request.getParameterMap(), MediaType.APPLICATION_JSON, payload, id);
    }
    
    /**
     * Catch-all PUT with the "doPutId" prefix.
     */
    @PUT
    public Response restletDoPut(@Context UriInfo uri, @PathParam("id") Long id,
            @HeaderParam("Content-Type") String payloadType, String payload) {
        RestletPath restletPath = RestletPath.getRestletPath(uri);
        logger.debug("{} PUT", restletPath);
        return invokeRestletDoWithId(restletPath, "doPutId", request.getParameterMap(), payloadType, payload, id);
    }
	
    @PUT
    @Consumes(MediaType.APPLICATION_JSON)
    public Response restletDoPut(@Context UriInfo uri, @PathParam("id") Long id, String payload) {
        RestletPath restletPath = RestletPath.getRestletPath(uri);
        logger.debug("{} PUT", restletPath);
        return invokeRestletDoWithId(restletPath, "doPutId", request.getParameterMap(), MediaType.APPLICATION_JSON, payload, id);
    }
    
    /**
     * The id travels in the context and is never appended to the method name. For example, prefix
     * "doGetId" with path method "Detail" invokes "doGetIdDetail" and leaves the id in the
     * context.
     */
    private Response invokeRestletDoWithId(RestletPath restletPath, String methodName, Map<String, String[]> queryParameters,
                                     String payloadType, String payload, Long id) {
        String restletClassName = AppWorkManager.getCurrentAppId() + ".restlet." + restletPath.getClassName();        
        String classMethodName = methodName;
        // With no method name in the path, the bare prefix such as "doPutId" is used.
        if (restletPath.getMethodName() != null) {
            classMethodName = classMethodName + restletPath.getMethodName();
        }
        RestletRequestContext reqContext = new RestletRequestContext(restletClassName, classMethodName, queryParameters,
                payloadType, payload, id);

        // The filter is looked up per request. Without a filter the restlet is called directly;
        // otherwise the filter's Response, or the restlet's result when the filter returns null.
        Class restletFilterClass = RestletControllerUtils.getRestletFilterClass();
        if (restletFilterClass == null) {
            try {
                Object result = RestletUtils.invokeRestletMethod(reqContext);
                return buildRestletResponse(result);
            } catch (Exception e) {
                ExceptionUtils.logExceptionStackTrace(e, logger, CspLogLevel.ERROR);
                ExceptionUtils.convertAndThrowLocalizedException(e);
            }
            return null;
        } else {
            try {
                // A fresh filter instance is made per request; constructor failures fall into the
                // catch below.
                Object restletFilterInstance = restletFilterClass.newInstance();
                Method filterMethod = restletFilterClass.getMethod("filter", RestletRequestContext.class);

                // Allows the invocation when the filter class itself is not public.
                filterMethod.setAccessible(true);
                Object result = filterMethod.invoke(restletFilterInstance, reqContext);
                if (result == null) // null from the filter lets processing go on
                    result = RestletUtils.invokeRestletMethod(reqContext);
                return buildRestletResponse(result);
            } catch (Exception e) {
                ExceptionUtils.logExceptionStackTrace(e, logger, CspLogLevel.ERROR);
                // Any failure from the filter or the restlet is logged at ERROR, then converted
                // and rethrown, so the final return null runs only if that conversion returns
                // normally.
                ExceptionUtils.convertAndThrowLocalizedException(e);
            }
        }
        return null;
    }
}
