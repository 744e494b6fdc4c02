/*
 * Serves HTTP calls on any path by handing them to an application restlet class located by
 * reflection. Each GET, POST, PUT, DELETE or upload handler turns the URI into a RestletPath and
 * calls one of two private dispatchers with a fixed method-name prefix. A dispatcher builds the
 * restlet class name from the current app id and the path's class name. It appends the path's
 * method name to the prefix and packs parameters, body or attachments into a
 * RestletRequestContext. It then either invokes the restlet directly or runs the app's
 * CustomRestletFilter first, and hands the outcome to buildRestletResponse.
 */
package com.norrovan.csp.rest.controller.restlet;

import com.norrovan.csp.appmanager.AppWorkManager;
import com.norrovan.csp.common.base.rest.RestAttachment;
import com.norrovan.csp.common.base.util.CspLogLevel;
import com.norrovan.csp.common.base.util.ExceptionUtils;
import com.norrovan.csp.common.base.util.ValidateAccess;
import com.norrovan.csp.rest.controller.BaseController;
import com.norrovan.csp.rest.restlet.RestletPath;
import com.norrovan.csp.rest.restlet.RestletRequestContext;
import com.norrovan.csp.rest.restlet.RestletUtils;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

import org.apache.cxf.jaxrs.ext.multipart.Attachment;

@ValidateAccess
@Path("{restletPath : .+}")
public class RestletController extends BaseController {
    /**
     * Returns the runtime class of the instance, so a subclass reports its own class rather than
     * RestletController.
     */
    @Override
    protected Class getImplClass() {
        return this.getClass();
    }

    /**
     * GET carries no body, so payloadType and payload are passed as null and the restlet sees only
     * the path and query parameters.
     */
    @GET
    public Response restletDoGet(@Context UriInfo uri)
            throws Exception {
        RestletPath restletPath = RestletPath.getRestletPath(uri);
        logger.debug("{} GET", restletPath);
        return invokeRestletDo(restletPath, "doGet", request.getParameterMap(), null, null);
    }

    /**
     * Catch-all POST for content types that neither the JSON nor the multipart overload declares.
     * The raw Content-Type header becomes payloadType and the body is passed as an undecoded
     * string.
     */
    @POST
    public Response restletDoPost(@Context UriInfo uri, @HeaderParam("Content-Type") String payloadType, String payload) {
        RestletPath restletPath = RestletPath.getRestletPath(uri);
        return invokeRestletDo(restletPath, "doPost", request.getParameterMap(), payloadType, payload);
    }

    /**
     * Chosen for application/json bodies. payloadType is fixed to the constant rather than the
     * header value, so a header such as "application/json;charset=UTF-8" reaches the restlet as
     * plain "application/json".
     */
    @POST
    @Consumes(MediaType.APPLICATION_JSON)
    public Response restletDoPost(@Context UriInfo uri, String payload) {
        RestletPath restletPath = RestletPath.getRestletPath(uri);
        return invokeRestletDo(restletPath, "doPost", request.getParameterMap(), MediaType.APPLICATION_JSON, payload);
    }

    /**
     * Same as the catch-all POST but with the "doDelete" prefix.
     */
    @DELETE
    public Response restletDoDelete(@Context UriInfo uri, @HeaderParam("Content-Type") String payloadType, String payload) {
        RestletPath restletPath = RestletPath.getRestletPath(uri);
        logger.debug("{} DELETE", restletPath);
        return invokeRestletDo(restletPath, "doDelete", request.getParameterMap(), payloadType, payload);
    }

    @DELETE
    @Consumes(MediaType.APPLICATION_JSON)
    public Response restletDoDelete(@Context UriInfo uri, String payload) {
        RestletPath restletPath = RestletPath.getRestletPath(uri);
        logger.debug("{} DELETE", restletPath);
        return invokeRestletDo(restletPath, "doDelete", request.getParameterMap(), MediaType.APPLICATION_JSON, payload);
    }

    /**
     * Same as the catch-all POST but with the "doPut" prefix.
     */
    @PUT
    public Response restletDoPut(@Context UriInfo uri, @HeaderParam("Content-Type") String payloadType, String payload) {
        RestletPath restletPath = RestletPath.getRestletPath(uri);
        logger.debug("{} PUT", restletPath);
        return invokeRestletDo(restletPath, "doPut", request.getParameterMap(), payloadType, payload);
    }

    @PUT
    @Consumes(MediaType.APPLICATION_JSON)
    public Response restletDoPut(@Context UriInfo uri, String payload) {
        RestletPath restletPath = RestletPath.getRestletPath(uri);
        logger.debug("{} PUT", restletPath);
        return invokeRestletDo(restletPath, "doPut", request.getParameterMap(), MediaType.APPLICATION_JSON, payload);
    }

    /**
     * Multipart POST: the CXF attachment list replaces the string body, and the method prefix is
     * "doUpload".
     */
    @POST
    @Consumes(MediaType.MULTIPART_FORM_DATA)
    public Response restletDoUpload(List<Attachment> atts, @Context UriInfo uri) {
        RestletPath restletPath = RestletPath.getRestletPath(uri);
        logger.debug("{} Upload ", restletPath);
        return invokeRestletDoMultiPart(restletPath, "doUpload", request.getParameterMap(), atts);
    }

    /**
     * Builds the restlet class and method names, converts the attachments and dispatches through
     * the optional filter. For example, app id "app1", path class "Order" and path method "Files"
     * give class "app1.restlet.Order" and method "doUploadFiles".
     */
    private Response invokeRestletDoMultiPart(RestletPath restletPath, String methodName, Map<String, String[]> queryParameters,
                                              List<Attachment> atts) {
        String restletClassName = AppWorkManager.getCurrentAppId() + ".restlet." + restletPath.getClassName();
        String classMethodName = methodName;
        // Without a method name in the path, the bare prefix such as "doUpload" is the method
        // invoked.
        if (restletPath.getMethodName() != null) {
            classMethodName = classMethodName + restletPath.getMethodName();
        }
        // A null attachment list stays null in the context instead of becoming an empty list.
        List<RestAttachment> ratts = RestletControllerUtils.convertAttachmentList(atts);
        RestletRequestContext reqContext = new RestletRequestContext(restletClassName, classMethodName, queryParameters, ratts);

        // The filter class is looked up again on every request; null means the app has no
        // CustomRestletFilter.
        Class restletFilterClass = RestletControllerUtils.getRestletFilterClass();
        if (restletFilterClass == null) {
            try {
                Object result = RestletUtils.invokeRestletMethod(reqContext);
                return buildRestletResponse(result);
            } catch (Exception e) {
                ExceptionUtils.logExceptionStackTrace(e, logger, CspLogLevel.ERROR);
                // Every failure is logged and converted into a localized exception. The return
                // null after the catch is reached only if the conversion call returns without
                // throwing.
                ExceptionUtils.convertAndThrowLocalizedException(e);
            }
            return null;
        } else {
            try {
                // A new filter instance is made per request, so the filter needs an accessible
                // no-argument constructor; a failure there falls into the catch below.
                Object restletFilterInstance = restletFilterClass.newInstance();
                // getMethod finds only public methods, so filter(RestletRequestContext) must be
                // public. A Response from it is the answer; null lets the restlet run.
                Method filterMethod = restletFilterClass.getMethod("filter", RestletRequestContext.class);

                // Lets the call go through even when the filter class itself is not public, since
                // getMethod alone does not grant that access.
                filterMethod.setAccessible(true);
                // An exception thrown inside the filter arrives wrapped in
                // InvocationTargetException and is handled by the catch below.
                Object result = filterMethod.invoke(restletFilterInstance, reqContext);
                if (result == null) // null from the filter lets processing go on
                    result = RestletUtils.invokeRestletMethod(reqContext);
                return buildRestletResponse(result);
            } catch (Exception e) {
                ExceptionUtils.logExceptionStackTrace(e, logger, CspLogLevel.ERROR);
                ExceptionUtils.convertAndThrowLocalizedException(e);
            }
        }
        return null;
    }

    /**
     * Same flow as the multipart dispatcher, but the context carries the payload type and the raw
     * body string instead of attachments.
     */
    private Response invokeRestletDo(RestletPath restletPath, String methodName, Map<String, String[]> queryParameters,
                                     String payloadType, String payload) {
        String restletClassName = AppWorkManager.getCurrentAppId() + ".restlet." + restletPath.getClassName();
        String classMethodName = methodName;
        if (restletPath.getMethodName() != null) {
            classMethodName = classMethodName + restletPath.getMethodName();
        }
        // The query map comes straight from the servlet request, so each parameter keeps all of
        // its repeated values.
        RestletRequestContext reqContext = new RestletRequestContext(restletClassName, classMethodName, queryParameters, payloadType, payload);

        Class restletFilterClass = RestletControllerUtils.getRestletFilterClass();
        // With no filter, the restlet method runs directly and its result becomes the response.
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
                Object restletFilterInstance = restletFilterClass.newInstance();
                Method filterMethod = restletFilterClass.getMethod("filter", RestletRequestContext.class);

                filterMethod.setAccessible(true);
                // The filter sees the same context object the restlet later receives, so changes
                // the filter makes to it carry through.
                Object result = filterMethod.invoke(restletFilterInstance, reqContext);
                if (result == null) // null from the filter lets processing go on
                    result = RestletUtils.invokeRestletMethod(reqContext);
                return buildRestletResponse(result);
            } catch (Exception e) {
                ExceptionUtils.logExceptionStackTrace(e, logger, CspLogLevel.ERROR);
                // Errors from the filter and from the restlet are handled the same way: logged at
                // ERROR, then converted and rethrown.
                ExceptionUtils.convertAndThrowLocalizedException(e);
            }
        }
        return null;
    }
}
