package com.acme.demo.restlet;

import com.norrovan.csp.common.base.rest.RestRequest;
import com.norrovan.csp.rest.transformer.RestTransformer;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Response transformer registered in csp_transformer.properties for /restlet/Notes: adds a "self" link to map results.
 */
public class NoteTransformer extends RestTransformer {

	@Override
	public Object transform(Object result, RestRequest request) {
		if (!(result instanceof Map)) {
			return result;
		}
		Map<Object, Object> linked = new LinkedHashMap<Object, Object>((Map<?, ?>) result);
		linked.put("self", request.getHttpServletRequest().getRequestURI());
		return linked;
	}
}
