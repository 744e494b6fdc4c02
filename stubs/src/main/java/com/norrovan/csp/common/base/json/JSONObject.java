// Stand-in for the platform: a JSON object, kept as an ordered map (serialises as a JSON object).
package com.norrovan.csp.common.base.json;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class JSONObject extends LinkedHashMap<String, Object> {

	private static final long serialVersionUID = 1L;

	public JSONObject() {
	}

	/** Parses JSON object text; nested objects and arrays become JSONObject and JSONArray. */
	public JSONObject(String json) {
		Object parsed;
		try {
			parsed = JSON.parse(json, Feature.OrderedField);
		} catch (RuntimeException e) {
			throw new JSONException("Invalid JSON text: " + e.getMessage(), e);
		}
		if (!(parsed instanceof Map)) {
			throw new JSONException("JSON text is not an object");
		}
		putWrapped((Map<?, ?>) parsed);
	}

	private void putWrapped(Map<?, ?> map) {
		for (Map.Entry<?, ?> entry : map.entrySet()) {
			put(String.valueOf(entry.getKey()), wrap(entry.getValue()));
		}
	}

	private static Object wrap(Object value) {
		if (value instanceof Map) {
			JSONObject object = new JSONObject();
			object.putWrapped((Map<?, ?>) value);
			return object;
		}
		if (value instanceof Collection) {
			JSONArray array = new JSONArray();
			for (Object item : (Collection<?>) value) {
				array.add(wrap(item));
			}
			return array;
		}
		return value;
	}

	/** The value as a Long, or null when the key is absent or null. */
	public Long getLong(String key) {
		Object value = get(key);
		if (value == null) {
			return null;
		}
		if (value instanceof Number) {
			return ((Number) value).longValue();
		}
		try {
			return Long.valueOf(value.toString().trim());
		} catch (NumberFormatException e) {
			throw new JSONException("JSONObject[" + key + "] is not a number", e);
		}
	}

	/** True when neither the key nor its lower-case form holds a non-null value. */
	public boolean isNullKeyToLowerCase(String key) {
		return get(key) == null && get(key.toLowerCase()) == null;
	}

	@Override
	public String toString() {
		return JSON.toJSONString(this, SerializerFeature.WriteMapNullValue);
	}
}
