/*
 * Request bean describing one field of an entity: its name, label, type, an optional enum name and
 * label, a multi-select flag, and a list of enum value objects. Each accessor only stores or
 * returns its field with no checks, and the enum value list is renamed for XML and JSON.
 */
package com.norrovan.csp.rest.restobjects;

import com.norrovan.csp.common.base.util.ValidateAccess;
import com.norrovan.csp.rest.api.restobjects.EnumValueRequestObject;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;

@ValidateAccess
public class FieldRequestObject implements Serializable {
	
	private static final long serialVersionUID = 2075045706068178424L;
	
	private String fieldName;
	private String fieldLabel;
	private String entityName;
	private String fieldType;

	private String enumName;
	private String enumLabel;
    /**
     * Boxed, so it stays null when the request leaves it out, which is distinct from false.
     */
    private Boolean multiSelect;
	
	private List<EnumValueRequestObject> enumValueRequestObjects;
	
	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public String getFieldName() {
		return fieldName;
	}
	
	public void setFieldLabel(String fieldLabel) {
		this.fieldLabel = fieldLabel;
	}

	public String getFieldLabel() {
		return fieldLabel;
	}
	
	public void setEntityName(String entityName) {
		this.entityName = entityName;
	}
	
	public String getEntityName() {
		return entityName;
	}
	
	public void setFieldType(String fieldType) {
		this.fieldType = fieldType;
	}
	
	public String getFieldType() {
		return fieldType;
	}
	
	public void setEnumName(String enumName) {
		this.enumName = enumName;
	}
	
	public String getEnumName() {
		return enumName;
	}
	
	public void setEnumLabel(String enumLabel) {
		this.enumLabel = enumLabel;
	}
	
	public String getEnumLabel() {
		return enumLabel;
	}
	
	public Boolean getMultiSelect() {
        return multiSelect;
    }

    public void setMultiSelect(Boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

    /**
     * Stores the caller's list without copying, so later changes to it are visible through the
     * getter.
     */
    public void setEnumValueRequestObjects(
			List<EnumValueRequestObject> enumRequestObjects) {
		this.enumValueRequestObjects = enumRequestObjects;
	}
	
	/**
	 * Both annotations rename the property, so the list appears as enumValues in JAXB XML and in
	 * Jackson JSON rather than under the accessor name.
	 */
	@XmlElement(name = "enumValues")
    @JsonProperty("enumValues")
	public List<EnumValueRequestObject> getEnumValueRequestObjects() {
		return enumValueRequestObjects;
	}

}
