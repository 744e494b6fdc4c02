// Stand-in for the platform: a customization session of an app's metadata; its changes are staged until commit.
package com.norrovan.csp.ess.impl.cmr;

import com.norrovan.csp.cmr.api.metadata.base.field.generated.FieldTypeEnum;
import com.norrovan.csp.cmr.api.metadata.customization.ICustomizationHistory;
import com.norrovan.csp.cmr.api.metadata.customization.ICustomizationSession;
import com.norrovan.csp.cmr.api.metadata.type.MetadataTypeEnum;
import com.norrovan.csp.cmr.api.metadata.userschema.type.entity.field.IField;

import java.sql.Timestamp;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Staged changes: copies of the enums it changed, and the fields it added per entity name. Commit
 * applies them to the app's metadata at one new customization time; rollBack drops them.
 */
public class CustomizationSessionImpl implements ICustomizationSession {

	private final AppMetadataManagerImpl manager;
	final Map<String, EnumImpl> enums = new LinkedHashMap<String, EnumImpl>();
	final Map<String, EnumImpl> cascadeEnums = new LinkedHashMap<String, EnumImpl>();
	final Map<String, Map<String, IField>> fields = new LinkedHashMap<String, Map<String, IField>>();

	CustomizationSessionImpl(AppMetadataManagerImpl manager) {
		this.manager = manager;
	}

	/**
	 * The enum as this session changes it: a copy of the app's, or a new one when create is set.
	 *
	 * @throws IllegalArgumentException when the app has no such enum and create is not set
	 */
	public EnumImpl stageEnum(String name, boolean cascade, boolean create) {
		Map<String, EnumImpl> staged = cascade ? cascadeEnums : enums;
		EnumImpl staging = staged.get(name);
		if (staging == null) {
			EnumImpl existing = manager.enumByName(name, cascade);
			if (existing == null && !create) {
				throw new IllegalArgumentException("no enum " + name);
			}
			staging = existing != null ? existing.copy() : manager.newEnum(name, cascade);
			staged.put(name, staging);
		}
		return staging;
	}

	/**
	 * @throws IllegalArgumentException when the entity is unknown, already has the field, or an enum
	 * field names no enum of the app or of this session
	 */
	@Override
	public IField addField(String entityName, String fieldName, String fieldLabel, FieldTypeEnum fieldType,
			String enumName, Boolean multiSelect) {
		EntityImpl entity = manager.entityByName(entityName);
		if (entity == null) {
			throw new IllegalArgumentException("no entity " + entityName);
		}
		Map<String, IField> added = fields.computeIfAbsent(entityName, name -> new LinkedHashMap<String, IField>());
		if (fieldName.isEmpty() || entity.getFields().containsKey(fieldName) || added.containsKey(fieldName)) {
			throw new IllegalArgumentException("entity " + entityName + " already has field " + fieldName);
		}
		boolean isEnum = fieldType == FieldTypeEnum.ENUM;
		if (isEnum && (enumName == null || (!enums.containsKey(enumName) && manager.enumByName(enumName, false) == null))) {
			throw new IllegalArgumentException("no enum " + enumName + " for field " + fieldName);
		}
		IField field = new EntityImpl.Field(entity.getId(), fieldName, entity.getApplicationId(), fieldLabel, fieldType,
				isEnum ? enumName : null, multiSelect, true);
		added.put(fieldName, field);
		return field;
	}

	@Override
	public void commit() {
		manager.apply(this);
		rollBack();
	}

	@Override
	public void rollBack() {
		enums.clear();
		cascadeEnums.clear();
		fields.clear();
	}

	/** One committed change of an app's metadata. */
	public static class History implements ICustomizationHistory {

		private final MetadataTypeEnum type;
		private final String id;
		private final String name;
		private final String action;
		private final Timestamp timestamp;

		History(MetadataTypeEnum type, String id, String name, String action, Timestamp timestamp) {
			this.type = type;
			this.id = id;
			this.name = name;
			this.action = action;
			this.timestamp = timestamp;
		}

		public String getType() {
			return type.value();
		}

		MetadataTypeEnum type() {
			return type;
		}

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		/** "add" or "update". */
		public String getAction() {
			return action;
		}

		public Timestamp getTimestamp() {
			return timestamp;
		}
	}
}
