/*
 * Base class for REST handlers: a subclass overrides only the doX methods it supports, and each
 * method left alone throws a ServiceAppException with the not-implemented message id.
 * RestletUtils.invokeRestletMethod selects among these overloads by reflection, using the method
 * name carried in the request and a parameter list built from the request's data. The query map
 * alone serves doGet, the map plus a Long serves doGetId, and a List serves doUpload. An extra
 * leading payloadType String appears only when the payload is not JSON. The static dataManager is
 * shared by every subclass.
 */
package com.norrovan.csp.rest.restlet;

import com.norrovan.csp.appmanager.AppWorkManager;
import com.norrovan.csp.common.base.exception.RestMessageIdEnum;
import com.norrovan.csp.common.base.exception.ServiceAppException;
import com.norrovan.csp.common.base.rest.RestAttachment;
import com.norrovan.csp.data.api.DataManager;

import java.util.List;
import java.util.Map;

/**
 * This abstract class defines the set of REST methods which may be optionally
 * implemented by developer. If a method is not supported by the Restlet,
 * developer doesn't need to override the corresponding methodX.
 * Base class provide the default implementations for each method, which
 * all do the same thing -- throw ServiceAppException.
 *
 *
 */
public abstract class Restlet {

    /**
     * Read once, when the class is first initialized, so every subclass and instance shares
     * whatever AppWorkManager returned at that moment.
     */
    protected static DataManager dataManager = AppWorkManager.getDataManager();
    
	/**
	 * Chosen for requests without an id whose method name starts with "doGet"; only the query map
	 * is passed.
	 */
	public Object doGet(Map<String, String[]> queryParameters) {
		throw new ServiceAppException(RestMessageIdEnum.RESTLET_RUNTIME_ERROR_API_NOT_IMPLEMENTED);
	}
	/**
	 * Chosen when the request has an id and the method name starts with "doGetId".
	 */
	public Object doGetId(Map<String, String[]> queryParameters, Long id) {
		throw new ServiceAppException(RestMessageIdEnum.RESTLET_RUNTIME_ERROR_API_NOT_IMPLEMENTED);
	}

	/**
	 * This three-argument form receives payloads whose type is not exactly application/json, with
	 * the media type passed in payloadType.
	 */
	public Object doPost(Map<String, String[]> queryParameters, String payloadType, String payload) {
		throw new ServiceAppException(RestMessageIdEnum.RESTLET_RUNTIME_ERROR_API_NOT_IMPLEMENTED);
	}
	/**
	 * The invoker picks this two-argument form when payloadType equals application/json, so the
	 * type itself is not passed.
	 */
	public Object doPost(Map<String, String[]> queryParameters, String jsonString) {
		throw new ServiceAppException(RestMessageIdEnum.RESTLET_RUNTIME_ERROR_API_NOT_IMPLEMENTED);
	}
	/**
	 * Id form for non-JSON payloads; the id comes last, after payloadType and payload.
	 */
	public Object doPostId(Map<String, String[]> queryParameters, String payloadType, String payload, Long id) {
		throw new ServiceAppException(RestMessageIdEnum.RESTLET_RUNTIME_ERROR_API_NOT_IMPLEMENTED);
	}
	/**
	 * Id form for JSON payloads, where payloadType is dropped.
	 */
	public Object doPostId(Map<String, String[]> queryParameters, String payload, Long id) {
		throw new ServiceAppException(RestMessageIdEnum.RESTLET_RUNTIME_ERROR_API_NOT_IMPLEMENTED);
	}
	
	public Object doPut(Map<String, String[]> queryParameters, String payloadType, String payload) {
		throw new ServiceAppException(RestMessageIdEnum.RESTLET_RUNTIME_ERROR_API_NOT_IMPLEMENTED);
	}
	public Object doPut(Map<String, String[]> queryParameters, String payload) {
		throw new ServiceAppException(RestMessageIdEnum.RESTLET_RUNTIME_ERROR_API_NOT_IMPLEMENTED);
	}

	public Object doPutId(Map<String, String[]> queryParameters, String payloadType, String payload, Long id) {
		throw new ServiceAppException(RestMessageIdEnum.RESTLET_RUNTIME_ERROR_API_NOT_IMPLEMENTED);
	}
	
	public Object doPutId(Map<String, String[]> queryParameters, String payload, Long id) {
		throw new ServiceAppException(RestMessageIdEnum.RESTLET_RUNTIME_ERROR_API_NOT_IMPLEMENTED);
	}
	 

	public Object doDelete(Map<String, String[]> queryParameters, String payloadType, String payload) {
		throw new ServiceAppException(RestMessageIdEnum.RESTLET_RUNTIME_ERROR_API_NOT_IMPLEMENTED);
	}
	
	public Object doDelete(Map<String, String[]> queryParameters, String payload) {
		throw new ServiceAppException(RestMessageIdEnum.RESTLET_RUNTIME_ERROR_API_NOT_IMPLEMENTED);
	}
	
	public Object doDeleteId(Map<String, String[]> queryParameters, String payloadType, String payload, Long id) {
		throw new ServiceAppException(RestMessageIdEnum.RESTLET_RUNTIME_ERROR_API_NOT_IMPLEMENTED);
	}
	
    public Object doDeleteId(Map<String, String[]> queryParameters, String payload, Long id) {
            throw new ServiceAppException(RestMessageIdEnum.RESTLET_RUNTIME_ERROR_API_NOT_IMPLEMENTED);
    }

	/**
	 * Chosen when the request context holds attachments and has no id; payloadType and payload are
	 * not passed.
	 */
	public Object doUpload(Map<String, String[]> queryParameters, List<RestAttachment> atts) {
		throw new ServiceAppException(RestMessageIdEnum.RESTLET_RUNTIME_ERROR_API_NOT_IMPLEMENTED);
	}
}
