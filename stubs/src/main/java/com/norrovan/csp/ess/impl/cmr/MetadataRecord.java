// Stand-in for the platform: a metadata object of an app (event, message, relationship, picker field) read from platform-data.json.
package com.norrovan.csp.ess.impl.cmr;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.norrovan.csp.cmr.api.metadata.userschema.type.event.IEvent;
import com.norrovan.csp.cmr.api.metadata.userschema.type.message.IMessage;
import com.norrovan.csp.cmr.api.metadata.userschema.type.picker.IPickerField;
import com.norrovan.csp.cmr.api.metadata.userschema.type.relationship.IRelationship;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Id, name and app, followed by the other properties of its record as they are written there.
 */
public class MetadataRecord extends MetadataObjectImpl {

	private final Map<String, Object> properties;

	public MetadataRecord(String id, String name, String applicationId, Map<String, Object> properties) {
		super(id, name, applicationId);
		this.properties = properties == null ? new LinkedHashMap<String, Object>() : properties;
	}

	@JsonAnyGetter
	public Map<String, Object> getProperties() {
		return properties;
	}

	public static class Event extends MetadataRecord implements IEvent {
		public Event(String id, String name, String applicationId, Map<String, Object> properties) {
			super(id, name, applicationId, properties);
		}
	}

	public static class Message extends MetadataRecord implements IMessage {
		public Message(String id, String name, String applicationId, Map<String, Object> properties) {
			super(id, name, applicationId, properties);
		}
	}

	public static class Relationship extends MetadataRecord implements IRelationship {
		public Relationship(String id, String name, String applicationId, Map<String, Object> properties) {
			super(id, name, applicationId, properties);
		}
	}

	public static class PickerField extends MetadataRecord implements IPickerField {
		public PickerField(String id, String name, String applicationId, Map<String, Object> properties) {
			super(id, name, applicationId, properties);
		}
	}
}
