/*
 * Helpers for restlet code, plus the reflective dispatcher that runs a restlet. setResponseType
 * and createDownload record a response type or a download on the current AppRequestContext.
 * invokeRestletMethod loads the class named in a RestletRequestContext, checks that it extends
 * Restlet, and creates a fresh instance for each call. It then finds a public method from the
 * method name and the parameter types implied by the context's fields, and hands the call to
 * RestletControllerUtils.invoke. Any exception is logged at warn level and passed to
 * ExceptionUtils.convertAndThrowLocalizedException.
 */
package com.norrovan.csp.rest.restlet;

import com.norrovan.csp.apprequest.api.AppRequestContext;
import com.norrovan.csp.common.base.exception.RestMessageIdEnum;
import com.norrovan.csp.common.base.exception.ServiceAppException;
import com.norrovan.csp.common.base.util.ExceptionUtils;
import com.norrovan.csp.rest.controller.restlet.RestletControllerUtils;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provides the Utils functions to Restlet developer
 * 
 *
 */
public class RestletUtils {

	private static Logger logger = LoggerFactory.getLogger(RestletUtils.class);

	/**
	 * Specify the response type for the restlet
	 *
	 * @param type, please use MediaType.xxx as your input
	 */
	public static void setResponseType(String type) {
            AppRequestContext.getAppRequestContext().setRestletRespType(type);
	}

	/**
	 * Create a download response named downFileName with the input Object as its
	 * entity, and register it with the current request context.
	 *
	 * @param downFileName, the downloadFileName
	 * @param inputFile, the input Object used as the response entity
	 * @param type, please use MediaType.xxx as your input
	 */
	public static Object createDownload(String downFileName, Object inputFile, String type) {
		// For "report.csv" the header value is "attachment; filename=report.csv;"; the name is
		// inserted without quotes.
		String fileSpec = "attachment; filename=" + downFileName+";";
		Response res = Response.ok(inputFile, type).header("Content-Disposition", fileSpec).build();
		// The Response is both registered on the request context under the file name and returned
		// to the caller.
		AppRequestContext.getAppRequestContext().setRestletDownloadFile(downFileName, res);
		return res;
	}

	public static Object invokeRestletMethod(RestletRequestContext requestContext) {
		try {
		        String restletClassName = requestContext.getRestletClassName();
			// The name must be fully qualified for Class.forName to load it.
			Class restletClass = Class.forName(restletClassName);
			
			// Rejecting non-Restlet classes before newInstance means only Restlet subclasses are
			// ever constructed here.
			if (!Restlet.class.isAssignableFrom(restletClass)) {
				throw new ServiceAppException(RestMessageIdEnum.RESTLET_RUNTIME_ERROR_NOT_EXTEND);
			}
			// A new instance is made for each call through the public no-argument constructor, so
			// no instance state carries between requests.
			Object restletInstance = restletClass.newInstance();

        		String classMethodName = requestContext.getClassMethodName();
			Map<String, String[]> queryParameters = requestContext.getQueryParameters();
			String payloadType = requestContext.getPayloadType();
			String payload = requestContext.getPayload();
			Long id = requestContext.getId();
			
			Object result;
			// Without an id, a name starting with "doGet" maps to (Map), attachments map to (Map,
			// List), JSON maps to (Map, String), and any other type maps to (Map, String, String).
			// With an id, "doGetId" maps to (Map, Long), JSON to (Map, String, Long), and others
			// to (Map, String, String, Long).
			if (id == null) {
				if (classMethodName.startsWith("doGet")) {
					// getMethod finds public methods including inherited ones, so a method left
					// unoverridden resolves to Restlet's version and throws not-implemented.
					Method doMethod = restletClass.getMethod(classMethodName, Map.class);
					doMethod.setAccessible(true);
					result = RestletControllerUtils.invoke(doMethod, restletInstance, queryParameters);
				} else {
					if (requestContext.getRatts() == null) {
						// The comparison is exact, so "application/json; charset=UTF-8" takes the
						// non-JSON three-argument path.
						if (payloadType.equals(MediaType.APPLICATION_JSON)) {
							Method doMethod = restletClass.getMethod(classMethodName, Map.class, String.class);
							doMethod.setAccessible(true);
							result = RestletControllerUtils.invoke(doMethod, restletInstance, queryParameters, payload);
						} else {
							Method doMethod = restletClass.getMethod(classMethodName, Map.class, String.class, String.class);
							doMethod.setAccessible(true);
							result = RestletControllerUtils.invoke(doMethod, restletInstance, queryParameters, payloadType, payload);
						}
					} else {
						Method doMethod = restletClass.getMethod(classMethodName, Map.class, List.class);
						doMethod.setAccessible(true);
						result = RestletControllerUtils.invoke(doMethod, restletInstance, queryParameters, requestContext.getRatts());
					}
				}
			} else {
				// In the id branch the attachment list is never consulted.
				if (classMethodName.startsWith("doGetId")) {
					Method doMethod = restletClass.getMethod(classMethodName, Map.class, Long.class);
					doMethod.setAccessible(true);
					result = RestletControllerUtils.invoke(doMethod, restletInstance, queryParameters, id);
				} else {
					if (payloadType.equals(MediaType.APPLICATION_JSON)) {
						Method doMethod = restletClass.getMethod(classMethodName, Map.class, String.class, Long.class);
						doMethod.setAccessible(true);
						result = RestletControllerUtils.invoke(doMethod, restletInstance, queryParameters, payload, id);
					} else {
						Method doMethod = restletClass.getMethod(classMethodName, Map.class, String.class, String.class, Long.class);
						doMethod.setAccessible(true);
						result = RestletControllerUtils.invoke(doMethod, restletInstance, queryParameters, payloadType, payload, id);
					}
				}
			}

			return result;
		} catch (Exception e) {
			// The whole stack trace is logged as one string before the exception is converted.
			logger.warn(ExceptionUtils.convertExceptionStackToString(e));
			ExceptionUtils.convertAndThrowLocalizedException(e);
		}
		// This line is reached only if convertAndThrowLocalizedException returns without throwing.
		return null;
	}
}
