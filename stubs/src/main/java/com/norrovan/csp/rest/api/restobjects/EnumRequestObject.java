// Stand-in for the platform: an enum to add or update, as a client sends it.
package com.norrovan.csp.rest.api.restobjects;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

public class EnumRequestObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private String enumName;
	private String enumLabel;
	private List<EnumValueRequestObject> enumValueRequestObjects;

	public EnumRequestObject() {
	}

	public String getEnumName() {
		return enumName;
	}

	public void setEnumName(String enumName) {
		this.enumName = enumName;
	}

	public String getEnumLabel() {
		return enumLabel;
	}

	public void setEnumLabel(String enumLabel) {
		this.enumLabel = enumLabel;
	}

	/**
	 * Bound from the "enumValues" key, as in the project's FieldRequestObject.
	 */
	@JsonProperty("enumValues")
	public List<EnumValueRequestObject> getEnumValueRequestObjects() {
		return enumValueRequestObjects;
	}

	public void setEnumValueRequestObjects(List<EnumValueRequestObject> enumValueRequestObjects) {
		this.enumValueRequestObjects = enumValueRequestObjects;
	}
}
