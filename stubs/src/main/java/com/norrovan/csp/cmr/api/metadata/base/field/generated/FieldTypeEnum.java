// Stand-in for the platform: the kind of an entity field.
package com.norrovan.csp.cmr.api.metadata.base.field.generated;

public enum FieldTypeEnum {

	PRIMARY_KEY("primaryKey"),
	STRING("string"),
	INTEGER("integer"),
	DECIMAL("decimal"),
	BOOLEAN("boolean"),
	DATE("date"),
	ENUM("enum"),
	FOREIGN_KEY("foreignKey"),
	ACCESSOR("accessor");

	private final String value;

	FieldTypeEnum(String value) {
		this.value = value;
	}

	public String value() {
		return value;
	}

	/**
	 * Null when no type has that value.
	 */
	public static FieldTypeEnum fromValue(String value) {
		for (FieldTypeEnum type : values()) {
			if (type.value.equals(value)) {
				return type;
			}
		}
		return null;
	}
}
