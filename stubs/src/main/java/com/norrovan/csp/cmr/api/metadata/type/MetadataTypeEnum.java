// Stand-in for the platform: the kinds of metadata whose changes are recorded.
package com.norrovan.csp.cmr.api.metadata.type;

public enum MetadataTypeEnum {

	APPLICATION("application"),
	ENTITY("entity"),
	FIELD("field"),
	BUSINESS_OBJECT("businessObject"),
	ENUM("enum"),
	CASCADE_ENUM("cascadeEnum"),
	EVENT("event"),
	MESSAGE("message"),
	RELATIONSHIP("relationship"),
	QUERY("query"),
	PICKER("picker");

	private final String value;

	MetadataTypeEnum(String value) {
		this.value = value;
	}

	public String value() {
		return value;
	}

	/**
	 * Null when no kind has that value.
	 */
	public static MetadataTypeEnum fromValue(String value) {
		for (MetadataTypeEnum type : values()) {
			if (type.value.equals(value)) {
				return type;
			}
		}
		return null;
	}
}
