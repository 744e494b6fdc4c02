package com.acme.demo.handler;

import com.norrovan.csp.rest.restlet.RestletFilter;
import com.norrovan.csp.rest.restlet.RestletRequestContext;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 * The app's restlet filter: a delete must carry ?confirm=yes; every other call goes on to the restlet.
 */
public class CustomRestletFilter implements RestletFilter {

	@Override
	public Object filter(RestletRequestContext requestContext) {
		String[] confirm = requestContext.getQueryParameters().get("confirm");
		if (requestContext.getClassMethodName().startsWith("doDelete") && (confirm == null || !"yes".equals(confirm[0]))) {
			return Response.status(Response.Status.PRECONDITION_FAILED).type(MediaType.APPLICATION_JSON)
					.entity("{\"error\":\"add ?confirm=yes to delete\"}").build();
		}
		return null;
	}
}
