// Stand-in for the platform: a cascade enum to add or update, as a client sends it.
package com.norrovan.csp.rest.api.restobjects;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * The values and the spec elements (the levels of the cascade) are kept as the JSON objects the
 * client sent.
 */
public class CascadeEnumRequestObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private String enumName;
	private List<Map<String, Object>> cascadeEnumValueRequestObjects;
	private List<Map<String, Object>> cascadeEnumSpecElementRequestObjects;

	public CascadeEnumRequestObject() {
	}

	public String getEnumName() {
		return enumName;
	}

	public void setEnumName(String enumName) {
		this.enumName = enumName;
	}

	@JsonProperty("cascadeEnumValues")
	public List<Map<String, Object>> getCascadeEnumValueRequestObjects() {
		return cascadeEnumValueRequestObjects;
	}

	public void setCascadeEnumValueRequestObjects(List<Map<String, Object>> cascadeEnumValueRequestObjects) {
		this.cascadeEnumValueRequestObjects = cascadeEnumValueRequestObjects;
	}

	@JsonProperty("cascadeEnumSpecElements")
	public List<Map<String, Object>> getCascadeEnumSpecElementRequestObjects() {
		return cascadeEnumSpecElementRequestObjects;
	}

	public void setCascadeEnumSpecElementRequestObjects(List<Map<String, Object>> cascadeEnumSpecElementRequestObjects) {
		this.cascadeEnumSpecElementRequestObjects = cascadeEnumSpecElementRequestObjects;
	}
}
