// Stand-in for the platform: one BO row as the REST layer returns it, with expanded child rows.
package com.norrovan.csp.rest.api.restobjects;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Written as one flat JSON object: each field value under its field name, and each expanded child
 * BO as a list of rows under the child BO name.
 */
public class BORowRestObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private final Map<String, Object> fields = new LinkedHashMap<String, Object>();

	public BORowRestObject() {
	}

	@JsonAnyGetter
	public Map<String, Object> getFields() {
		return fields;
	}

	@JsonAnySetter
	public void setField(String name, Object value) {
		fields.put(name, value);
	}
}
