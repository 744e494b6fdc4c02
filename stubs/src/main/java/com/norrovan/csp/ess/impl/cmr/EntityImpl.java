// Stand-in for the platform: an entity of an app with its fields, from platform-data.json plus the fields customizations added.
package com.norrovan.csp.ess.impl.cmr;

import com.norrovan.csp.cmr.api.metadata.base.field.generated.FieldTypeEnum;
import com.norrovan.csp.cmr.api.metadata.userschema.type.entity.IEntity;
import com.norrovan.csp.cmr.api.metadata.userschema.type.entity.field.IField;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Never changed once built: a customization replaces the entity by a copy with the new fields.
 */
public class EntityImpl extends MetadataObjectImpl implements IEntity {

	private final boolean primaryEntity;
	private final Map<String, IField> fields;

	public EntityImpl(String name, String applicationId, boolean primaryEntity, Map<String, IField> fields) {
		super(applicationId + "." + name, name, applicationId);
		this.primaryEntity = primaryEntity;
		this.fields = fields;
	}

	/** A copy with the given fields added, or without the customized ones when includeCustomized is false. */
	EntityImpl copy(Map<String, IField> added, boolean includeCustomized) {
		Map<String, IField> copied = new LinkedHashMap<String, IField>();
		for (IField field : fields.values()) {
			if (includeCustomized || !((Field) field).isCustomized()) {
				copied.put(field.getName(), field);
			}
		}
		copied.putAll(added);
		return new EntityImpl(getName(), getApplicationId(), primaryEntity, copied);
	}

	@Override
	public boolean isPrimaryEntity() {
		return primaryEntity;
	}

	@Override
	public Map<String, IField> getFields() {
		return fields;
	}

	public static class Field extends MetadataObjectImpl implements IField {

		private final String label;
		private final FieldTypeEnum type;
		private final String enumName;
		private final Boolean multiSelect;
		private final boolean customized;

		/** The column is the field name; an accessor field has none. */
		public Field(String entityId, String name, String applicationId, String label, FieldTypeEnum type,
				String enumName, Boolean multiSelect, boolean customized) {
			super(entityId + "." + name, name, applicationId);
			this.label = label;
			this.type = type;
			this.enumName = enumName;
			this.multiSelect = multiSelect;
			this.customized = customized;
		}

		public String getLabel() {
			return label;
		}

		@Override
		public FieldTypeEnum getType() {
			return type;
		}

		public String getEnumName() {
			return enumName;
		}

		public Boolean getMultiSelect() {
			return multiSelect;
		}

		/** Added by a customization session rather than defined by the app. */
		public boolean isCustomized() {
			return customized;
		}

		@Override
		public boolean isTransient() {
			return type == FieldTypeEnum.ACCESSOR;
		}

		@Override
		public String getColumn() {
			return isTransient() ? null : getName();
		}
	}
}
