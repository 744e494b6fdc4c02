// Stand-in for the platform: the metadata of one app, read from platform-data.json, with the customizations committed since start.
package com.norrovan.csp.ess.impl.cmr;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.norrovan.csp.cmr.api.IAppMetadataManager;
import com.norrovan.csp.cmr.api.metadata.IMetadataObject;
import com.norrovan.csp.cmr.api.metadata.base.field.generated.FieldTypeEnum;
import com.norrovan.csp.cmr.api.metadata.customization.ICustomizationHistory;
import com.norrovan.csp.cmr.api.metadata.customization.ICustomizationSession;
import com.norrovan.csp.cmr.api.metadata.type.MetadataTypeEnum;
import com.norrovan.csp.cmr.api.metadata.userschema.type.appCSPEnums.ICSPEnum;
import com.norrovan.csp.cmr.api.metadata.userschema.type.appCSPEnums.ICascadeEnum;
import com.norrovan.csp.cmr.api.metadata.userschema.type.application.IApplication;
import com.norrovan.csp.cmr.api.metadata.userschema.type.businessObject.IBusinessObject;
import com.norrovan.csp.cmr.api.metadata.userschema.type.businessObject.field.IBOField;
import com.norrovan.csp.cmr.api.metadata.userschema.type.enterprise.IEnterprise;
import com.norrovan.csp.cmr.api.metadata.userschema.type.entity.IEntity;
import com.norrovan.csp.cmr.api.metadata.userschema.type.entity.field.IField;
import com.norrovan.csp.cmr.api.metadata.userschema.type.event.IEvent;
import com.norrovan.csp.cmr.api.metadata.userschema.type.message.IMessage;
import com.norrovan.csp.cmr.api.metadata.userschema.type.picker.IPicker;
import com.norrovan.csp.cmr.api.metadata.userschema.type.picker.IPickerField;
import com.norrovan.csp.cmr.api.metadata.userschema.type.query.IQuery;
import com.norrovan.csp.cmr.api.metadata.userschema.type.relationship.IRelationship;
import com.norrovan.csp.ess.impl.PlatformData;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Every section of the data file ("entities", "bos", "enums", "cascadeEnums", "events", "messages",
 * "relationships", "pickers", "queries") maps app id to object name to its record. Ids are the app id
 * and the name joined by dots. Entities and enums change only through committed customization
 * sessions, each of which moves the latest customization time and is recorded in the history.
 */
public class AppMetadataManagerImpl implements IAppMetadataManager {

	private final String appId;
	private final IApplication application;
	private final IEnterprise enterprise = new EnterpriseImpl();
	private final Map<String, EntityImpl> entities = new LinkedHashMap<String, EntityImpl>();
	private final Map<String, IBusinessObject> businessObjects = new LinkedHashMap<String, IBusinessObject>();
	private final Map<String, EnumImpl> enums = new LinkedHashMap<String, EnumImpl>();
	private final Map<String, EnumImpl> cascadeEnums = new LinkedHashMap<String, EnumImpl>();
	private final Map<String, IEvent> events = new LinkedHashMap<String, IEvent>();
	private final Map<String, IMessage> messages = new LinkedHashMap<String, IMessage>();
	private final Map<String, IRelationship> relationships = new LinkedHashMap<String, IRelationship>();
	private final Map<String, IPicker> pickers = new LinkedHashMap<String, IPicker>();
	private final Map<String, IQuery> queries = new LinkedHashMap<String, IQuery>();
	private final List<CustomizationSessionImpl.History> history = new ArrayList<CustomizationSessionImpl.History>();
	private Timestamp latestCustomization = new Timestamp(System.currentTimeMillis());

	public AppMetadataManagerImpl(String appId) {
		this.appId = appId;
		application = new ApplicationImpl(appId);
		JSONObject section = section("entities");
		for (String name : section.keySet()) {
			JSONObject record = section.getJSONObject(name);
			JSONObject fieldsData = record.getJSONObject("fields");
			Map<String, IField> fields = new LinkedHashMap<String, IField>();
			for (String field : fieldsData == null ? new ArrayList<String>() : fieldsData.keySet()) {
				Object spec = fieldsData.get(field);
				JSONObject details = spec instanceof JSONObject ? (JSONObject) spec : new JSONObject();
				String type = spec instanceof JSONObject ? details.getString("type") : (String) spec;
				fields.put(field, new EntityImpl.Field(appId + "." + name, field, appId, details.getString("label"),
						FieldTypeEnum.fromValue(type), details.getString("enum"), details.getBoolean("multiSelect"), false));
			}
			entities.put(name, new EntityImpl(name, appId, record.getBooleanValue("primary"), fields));
		}
		section = section("bos");
		for (String name : section.keySet()) {
			JSONObject record = section.getJSONObject(name);
			String entityName = record.containsKey("entity") ? record.getString("entity") : name;
			EntityImpl entity = entities.get(entityName);
			JSONObject fieldsData = record.getJSONObject("fields");
			Map<String, IBOField> fields = new LinkedHashMap<String, IBOField>();
			for (String field : fieldsData == null ? new ArrayList<String>() : fieldsData.keySet()) {
				fields.put(field, new BusinessObjectImpl.Field(appId + ".bo." + name, field, appId, fieldsData.getString(field),
						entity == null ? null : entity.getFields().get(field)));
			}
			Map<String, String> children = new LinkedHashMap<String, String>();
			JSONObject childrenData = record.getJSONObject("children");
			for (String child : childrenData == null ? new ArrayList<String>() : childrenData.keySet()) {
				children.put(child, childrenData.getString(child));
			}
			businessObjects.put(name, new BusinessObjectImpl(name, appId, entityName, fields, children));
		}
		loadEnums(section("enums"), false, enums);
		loadEnums(section("cascadeEnums"), true, cascadeEnums);
		section = section("events");
		for (String name : section.keySet()) {
			events.put(name, new MetadataRecord.Event(appId + "." + name, name, appId, section.getJSONObject(name)));
		}
		section = section("messages");
		for (String name : section.keySet()) {
			messages.put(name, new MetadataRecord.Message(appId + ".message." + name, name, appId, section.getJSONObject(name)));
		}
		section = section("relationships");
		for (String name : section.keySet()) {
			relationships.put(name, new MetadataRecord.Relationship(appId + ".relationship." + name, name, appId,
					section.getJSONObject(name)));
		}
		section = section("pickers");
		for (String name : section.keySet()) {
			JSONObject record = section.getJSONObject(name);
			JSONObject fieldsData = record.getJSONObject("fields");
			Map<String, IPickerField> fields = new LinkedHashMap<String, IPickerField>();
			for (String field : fieldsData == null ? new ArrayList<String>() : fieldsData.keySet()) {
				fields.put(field, new MetadataRecord.PickerField(appId + ".picker." + name + "." + field, field, appId,
						fieldsData.getJSONObject(field)));
			}
			pickers.put(name, new PickerImpl(name, appId, record.getString("bo"), record.getString("jsonQuerySpec"), fields));
		}
		section = section("queries");
		for (String name : section.keySet()) {
			JSONObject record = section.getJSONObject(name);
			JSONArray fieldNames = record.getJSONArray("fields");
			queries.put(name, new QueryImpl(name, appId, record.getString("bo"), record.getString("jsonQuerySpec"),
					record.getString("jsonReportSpec"), fieldNames == null ? new ArrayList<String>() : fieldNames.toJavaList(String.class)));
		}
	}

	/** The app's part of a section of the data file; empty when there is none. */
	private JSONObject section(String key) {
		JSONObject section = PlatformData.get().getJSONObject(key);
		JSONObject appSection = section == null ? null : section.getJSONObject(appId);
		return appSection == null ? new JSONObject() : appSection;
	}

	private void loadEnums(JSONObject section, boolean cascade, Map<String, EnumImpl> into) {
		for (String name : section.keySet()) {
			JSONObject record = section.getJSONObject(name);
			EnumImpl enumImpl = newEnum(name, cascade);
			enumImpl.setLabel(record.getString("label"));
			if (cascade) {
				((EnumImpl.Cascade) enumImpl).setSpecElements(maps(record.getJSONArray("specElements")));
			}
			for (Map<String, Object> value : maps(record.getJSONArray("values"))) {
				enumImpl.putValue(value);
			}
			into.put(name, enumImpl);
		}
	}

	private static List<Map<String, Object>> maps(JSONArray array) {
		List<Map<String, Object>> maps = new ArrayList<Map<String, Object>>();
		for (int i = 0; array != null && i < array.size(); i++) {
			maps.add(array.getJSONObject(i));
		}
		return maps;
	}

	EnumImpl newEnum(String name, boolean cascade) {
		return cascade ? new EnumImpl.Cascade(appId + ".cascadeEnum." + name, name, appId)
				: new EnumImpl(appId + ".enum." + name, name, appId);
	}

	synchronized EnumImpl enumByName(String name, boolean cascade) {
		return (cascade ? cascadeEnums : enums).get(name);
	}

	synchronized EntityImpl entityByName(String name) {
		return entities.get(name);
	}

	/** Applies what the session staged, at one customization time later than the last one. */
	synchronized void apply(CustomizationSessionImpl session) {
		if (session.enums.isEmpty() && session.cascadeEnums.isEmpty() && session.fields.isEmpty()) {
			return;
		}
		Timestamp time = new Timestamp(Math.max(System.currentTimeMillis(), latestCustomization.getTime() + 1));
		applyEnums(session.enums, enums, MetadataTypeEnum.ENUM, time);
		applyEnums(session.cascadeEnums, cascadeEnums, MetadataTypeEnum.CASCADE_ENUM, time);
		for (Map.Entry<String, Map<String, IField>> added : session.fields.entrySet()) {
			EntityImpl entity = entities.get(added.getKey());
			entities.put(entity.getName(), entity.copy(added.getValue(), true));
			history.add(new CustomizationSessionImpl.History(MetadataTypeEnum.ENTITY, entity.getId(), entity.getName(),
					"update", time));
			for (IField field : added.getValue().values()) {
				history.add(new CustomizationSessionImpl.History(MetadataTypeEnum.FIELD, field.getId(), field.getName(),
						"add", time));
			}
		}
		latestCustomization = time;
	}

	private void applyEnums(Map<String, EnumImpl> staged, Map<String, EnumImpl> into, MetadataTypeEnum type, Timestamp time) {
		for (EnumImpl enumImpl : staged.values()) {
			String action = into.containsKey(enumImpl.getName()) ? "update" : "add";
			into.put(enumImpl.getName(), enumImpl);
			history.add(new CustomizationSessionImpl.History(type, enumImpl.getId(), enumImpl.getName(), action, time));
		}
	}

	@Override
	public IApplication getApplication() {
		return application;
	}

	@Override
	public IEnterprise getEnterprise() {
		return enterprise;
	}

	@Override
	public synchronized Timestamp getLatestCustomizationTimestamp() {
		return latestCustomization;
	}

	@Override
	public ICustomizationSession startCustomizationSession() {
		return new CustomizationSessionImpl(this);
	}

	/** The changes of that kind committed at or after the given time, oldest first. */
	@Override
	public synchronized List<ICustomizationHistory> getChangedMetadata(MetadataTypeEnum type, Timestamp since) {
		List<ICustomizationHistory> changes = new ArrayList<ICustomizationHistory>();
		for (CustomizationSessionImpl.History change : history) {
			if (change.type() == type && !change.getTimestamp().before(since)) {
				changes.add(change);
			}
		}
		return changes;
	}

	@Override
	public synchronized Map<String, IEntity> getEntities(boolean includeCustomized) {
		Map<String, IEntity> copy = new LinkedHashMap<String, IEntity>();
		for (EntityImpl entity : entities.values()) {
			copy.put(entity.getName(), includeCustomized ? entity : entity.copy(new LinkedHashMap<String, IField>(), false));
		}
		return copy;
	}

	@Override
	public synchronized IEntity getEntityById(String entityId) {
		return byId(entities.values(), entityId);
	}

	private static <T extends IMetadataObject> T byId(Collection<T> objects, String id) {
		for (T object : objects) {
			if (object.getId().equals(id)) {
				return object;
			}
		}
		return null;
	}

	@Override
	public IEntity getEntityByName(String entityName) {
		return entityByName(entityName);
	}

	@Override
	public List<IBusinessObject> getBusinessObjectsByEOName(String entityName) {
		List<IBusinessObject> bos = new ArrayList<IBusinessObject>();
		for (IBusinessObject bo : businessObjects.values()) {
			if (((BusinessObjectImpl) bo).getEntityName().equals(entityName)) {
				bos.add(bo);
			}
		}
		return bos;
	}

	@Override
	public Map<String, IBusinessObject> getBusinessObjects() {
		return new LinkedHashMap<String, IBusinessObject>(businessObjects);
	}

	@Override
	public IBusinessObject getBusinessObjectByName(String boName) {
		return businessObjects.get(boName);
	}

	@Override
	public Collection<IEvent> getEvents() {
		return new ArrayList<IEvent>(events.values());
	}

	@Override
	public IEvent getEventById(String eventId) {
		return byId(events.values(), eventId);
	}

	@Override
	public IEvent getEventByName(String eventName) {
		return events.get(eventName);
	}

	@Override
	public synchronized Collection<ICSPEnum> getCSPEnums() {
		return new ArrayList<ICSPEnum>(enums.values());
	}

	@Override
	public synchronized Collection<ICascadeEnum> getCascadeEnums() {
		List<ICascadeEnum> list = new ArrayList<ICascadeEnum>();
		for (EnumImpl enumImpl : cascadeEnums.values()) {
			list.add((ICascadeEnum) enumImpl);
		}
		return list;
	}

	@Override
	public Collection<IMessage> getMessages() {
		return new ArrayList<IMessage>(messages.values());
	}

	@Override
	public IMessage getMessageByName(String messageName) {
		return messages.get(messageName);
	}

	@Override
	public Collection<IRelationship> getRelationships() {
		return new ArrayList<IRelationship>(relationships.values());
	}

	@Override
	public IRelationship getRelationshipById(String relationshipId) {
		return byId(relationships.values(), relationshipId);
	}

	@Override
	public IRelationship getRelationshipByName(String relationshipName) {
		return relationships.get(relationshipName);
	}

	@Override
	public Map<String, IPicker> getPickers() {
		return new LinkedHashMap<String, IPicker>(pickers);
	}

	@Override
	public IPicker getPickerByName(String pickerName) {
		return pickers.get(pickerName);
	}

	@Override
	public Map<String, IQuery> getQueries() {
		return new LinkedHashMap<String, IQuery>(queries);
	}

	@Override
	public IQuery getQueryByName(String queryName) {
		return queries.get(queryName);
	}
}
