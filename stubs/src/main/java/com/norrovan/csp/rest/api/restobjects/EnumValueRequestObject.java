// Stand-in for the platform: one value of an enum, as a client sends it.
package com.norrovan.csp.rest.api.restobjects;

import java.io.Serializable;

public class EnumValueRequestObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private String value;
	private String label;

	public EnumValueRequestObject() {
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}
}
