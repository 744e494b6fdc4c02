// Stand-in for the platform: the operators of a BO query criterion.
package com.norrovan.csp.bo.api;

public enum OperatorEnum {

	EQUAL("eq");

	private final String value;

	OperatorEnum(String value) {
		this.value = value;
	}

	/**
	 * The operator as written in a JSON query spec.
	 */
	public String value() {
		return value;
	}
}
