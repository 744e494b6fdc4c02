package com.norrovan.csp.rest.restlet;

/**
 * Provide the RestletFilter interface for developer to add Filter on Restlet.
 *
 *
 */
public interface RestletFilter {

	/**
	 * The filter function called for each incoming request to Restlet.
	 * Filter should return null for the incoming request. If the filter
	 * needs to generate a Response, then return Response.
	 *
	 * @param requestContext
	 *                  All information about the incoming Request
	 * @return  null to allow further processing (filter doesn't
	 *                  generate any Response), or the Response the filter generated
	 */
	public Object filter(RestletRequestContext requestContext);

}
