// Stand-in for the platform: JSON conversion service.
package com.norrovan.csp.data.api;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.norrovan.csp.common.base.json.JSONObject;

public interface DataManager {

	String toJSONString(Object object);

	<T> T fromJSONString(String json, Class<T> type);

	JSONObject createJSONObject(String json);

	boolean isValidJsonString(String json);

	JsonNode objectToJsonNode(Object object);

	ObjectMapper getCspObjectMapper();

	/** Writes objects as XML, the root element named after the object's class. */
	ObjectMapper getCspXmlMapper();
}
