// Stand-in for the platform: an enum of an app and its values, as defined or as a customization session changes it.
package com.norrovan.csp.ess.impl.cmr;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.norrovan.csp.cmr.api.metadata.userschema.type.appCSPEnums.ICSPEnum;
import com.norrovan.csp.cmr.api.metadata.userschema.type.appCSPEnums.ICascadeEnum;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Each value is a map with at least "value", "label" and "enabled" (a cascade value also names its
 * "parentValue"). The app's enums are never changed: a session changes a copy, which replaces the
 * enum on commit.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class EnumImpl extends MetadataObjectImpl implements ICSPEnum {

	private String label;
	private final List<Map<String, Object>> values = new ArrayList<Map<String, Object>>();

	public EnumImpl(String id, String name, String applicationId) {
		super(id, name, applicationId);
	}

	EnumImpl copy() {
		EnumImpl copy = newInstance();
		copy.label = label;
		for (Map<String, Object> value : values) {
			copy.values.add(new LinkedHashMap<String, Object>(value));
		}
		return copy;
	}

	EnumImpl newInstance() {
		return new EnumImpl(getId(), getName(), getApplicationId());
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public List<Map<String, Object>> getValues() {
		return values;
	}

	Map<String, Object> find(String value) {
		for (Map<String, Object> entry : values) {
			if (value.equals(entry.get("value"))) {
				return entry;
			}
		}
		return null;
	}

	/**
	 * Adds the value, or updates the one with the same "value" key, keeping whether it is enabled.
	 *
	 * @throws IllegalArgumentException when it has no "value"
	 */
	public void putValue(Map<String, Object> value) {
		Object key = value.get("value");
		if (key == null || key.toString().isEmpty()) {
			throw new IllegalArgumentException("enum " + getName() + ": a value without \"value\"");
		}
		Map<String, Object> entry = find(key.toString());
		if (entry == null) {
			entry = new LinkedHashMap<String, Object>();
			entry.put("value", key.toString());
			entry.put("enabled", Boolean.TRUE);
			values.add(entry);
		}
		Object enabled = entry.get("enabled");
		entry.putAll(value);
		entry.put("value", key.toString());
		entry.put("enabled", enabled);
	}

	/** @throws IllegalArgumentException when the enum has no such value */
	public void removeValue(String value) {
		values.remove(existing(value));
	}

	/** @throws IllegalArgumentException when the enum has no such value */
	public void setEnabled(String value, boolean enabled) {
		existing(value).put("enabled", enabled);
	}

	private Map<String, Object> existing(String value) {
		Map<String, Object> entry = value == null ? null : find(value);
		if (entry == null) {
			throw new IllegalArgumentException("enum " + getName() + " has no value " + value);
		}
		return entry;
	}

	public static class Cascade extends EnumImpl implements ICascadeEnum {

		private List<Map<String, Object>> specElements = new ArrayList<Map<String, Object>>();

		public Cascade(String id, String name, String applicationId) {
			super(id, name, applicationId);
		}

		@Override
		EnumImpl newInstance() {
			Cascade copy = new Cascade(getId(), getName(), getApplicationId());
			copy.specElements = specElements;
			return copy;
		}

		/** @throws IllegalArgumentException also when the value names a parent value the enum does not have */
		@Override
		public void putValue(Map<String, Object> value) {
			Object parent = value.get("parentValue");
			if (parent != null && find(parent.toString()) == null) {
				throw new IllegalArgumentException("cascade enum " + getName() + " has no value " + parent);
			}
			super.putValue(value);
		}

		/** The levels of the cascade. */
		public List<Map<String, Object>> getSpecElements() {
			return specElements;
		}

		public void setSpecElements(List<Map<String, Object>> specElements) {
			this.specElements = new ArrayList<Map<String, Object>>(specElements);
		}
	}
}
