// Stand-in for the platform: JSON (and XML) conversion with the platform's Jackson mappers.
package com.norrovan.csp.ess.impl.data;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fasterxml.jackson.dataformat.xml.XmlMapper;
import com.norrovan.csp.common.base.json.JSONObject;
import com.norrovan.csp.data.api.DataManager;
import com.norrovan.csp.ess.api.EssRuntimeException;
import com.norrovan.csp.rest.api.marshalling.SqlTimestampSerializer;

import java.sql.Timestamp;

public class DataManagerImpl implements DataManager {

	private final ObjectMapper cspObjectMapper = configure(new ObjectMapper());
	private final ObjectMapper cspXmlMapper = configure(new XmlMapper());

	/** Unknown properties are skipped, beans without properties are written as {}, timestamps as text. */
	private static ObjectMapper configure(ObjectMapper mapper) {
		mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		mapper.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
		mapper.registerModule(new SimpleModule().addSerializer(Timestamp.class, new SqlTimestampSerializer()));
		return mapper;
	}

	@Override
	public String toJSONString(Object object) {
		try {
			return cspObjectMapper.writeValueAsString(object);
		} catch (JsonProcessingException e) {
			throw new EssRuntimeException(e);
		}
	}

	@Override
	public <T> T fromJSONString(String json, Class<T> type) {
		try {
			return cspObjectMapper.readValue(json, type);
		} catch (JsonProcessingException e) {
			throw new EssRuntimeException(e);
		}
	}

	@Override
	public JSONObject createJSONObject(String json) {
		return new JSONObject(json);
	}

	/** One complete JSON value and nothing after it. */
	@Override
	public boolean isValidJsonString(String json) {
		if (json == null) {
			return false;
		}
		try {
			return !cspObjectMapper.reader().with(DeserializationFeature.FAIL_ON_TRAILING_TOKENS).readTree(json).isMissingNode();
		} catch (JsonProcessingException e) {
			return false;
		}
	}

	@Override
	public JsonNode objectToJsonNode(Object object) {
		return cspObjectMapper.valueToTree(object);
	}

	@Override
	public ObjectMapper getCspObjectMapper() {
		return cspObjectMapper;
	}

	@Override
	public ObjectMapper getCspXmlMapper() {
		return cspXmlMapper;
	}
}
