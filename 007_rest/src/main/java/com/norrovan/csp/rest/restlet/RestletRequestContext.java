/*
 * Carries one request's data to RestletFilter implementations and to
 * RestletUtils.invokeRestletMethod: the target class and method names, the query parameters, and
 * either a payload with its type, an attachment list, or a payload with an id. The constructor
 * used decides which fields stay null, and the invoker branches on that. A non-null id selects the
 * Id method forms, and a non-null attachment list with no id selects the upload form. Setters let
 * the request data be replaced after construction, but the class and method names have no setters.
 */
package com.norrovan.csp.rest.restlet;

import com.norrovan.csp.common.base.rest.RestAttachment;

import java.util.List;
import java.util.Map;

/**
 * A context for RestletFilter to access.  This class has the functions
 * to allow a Restlet to access information about the incoming request.
 *
 *
 */
public class RestletRequestContext {
        private String restletClassName = null;
        private String classMethodName = null;
	private Map<String, String[]> queryParameters = null;
	/**
	 * Compared exactly against application/json by the invoker to choose between the overloads
	 * with and without a payloadType parameter.
	 */
	private String payloadType = null;
	private String payload = null;
	/**
	 * Null unless the upload constructor or setRatts is used; when it is non-null and the id is
	 * null, the invoker calls the (Map, List) form.
	 */
	private List<RestAttachment> ratts = null;
	/**
	 * Null means the request carries no id; the invoker uses this null check as its first branch.
	 */
	private Long id = null;

	/**
	 * Constructor for get/delete/post
	 */
	public RestletRequestContext(String restletClassName, String classMethodName,
			Map<String, String[]> queryParameters,
			String payloadType, String payload) {
        this.restletClassName = restletClassName;
        this.classMethodName = classMethodName;
		this.queryParameters = queryParameters;
		this.payloadType = payloadType;
		this.payload = payload;
	}

	/**
	 * Constructor for upload
	 */
	public RestletRequestContext(String restletClassName, String classMethodName,
			Map<String, String[]> queryParameters, List<RestAttachment> ratts) {
        this.restletClassName = restletClassName;
        this.classMethodName = classMethodName;
		this.queryParameters = queryParameters;
		// payloadType and payload stay null here. In the no-id branch the invoker tests
		// attachments before it reads payloadType, so uploads never need a payload type.
		this.ratts = ratts;
	}
        

	/**
	 * Constructor for get/delete/post with id
	 */
	public RestletRequestContext(String restletClassName, String classMethodName,
			Map<String, String[]> queryParameters,
			String payloadType, String payload, Long id) {
        this.restletClassName = restletClassName;
        this.classMethodName = classMethodName;
		this.queryParameters = queryParameters;
		this.payloadType = payloadType;
		this.payload = payload;
		// With an id set, the invoker ignores any attachments and always chooses an Id method
		// form.
		this.id = id;
	}

        
        public String getRestletClassName() { return restletClassName; }
        public String getClassMethodName() { return classMethodName; }

	/**
	 * Get the queryParameters of this Request
	 *
	 * @return Map object containing queryParameters of this Request object
	 */ 
	public Map<String, String[]> getQueryParameters() { return queryParameters; }

	public void setQueryParameters(Map<String, String[]> queryParameters) {
		this.queryParameters = queryParameters;
	}

	public String getPayloadType() { return payloadType; }

	public void setPayloadType(String payloadType) {
		this.payloadType = payloadType;
	}

	public String getPayload() { return payload; }

	public void setPayload(String payload) {
		this.payload = payload;
	}

	public List<RestAttachment> getRatts() { return ratts; }

	public void setRatts(List<RestAttachment> ratts) {
		this.ratts = ratts;
	}

	public Long getId() { return id; }

	/**
	 * Setting a non-null id switches invocation to the Id variants; setting null switches it back.
	 */
	public void setId(Long id) {
		this.id = id;
	}

}
