// Stand-in for the platform: the data a running platform would hold, read once from platform-data.json.
package com.norrovan.csp.ess.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public final class PlatformData {

	private static final String RESOURCE = "platform-data.json";

	private static final JSONObject data = load();

	private PlatformData() {
	}

	/** The whole file; each top-level key is one section. */
	public static JSONObject get() {
		return data;
	}

	private static JSONObject load() {
		try (InputStream in = PlatformData.class.getClassLoader().getResourceAsStream(RESOURCE)) {
			if (in == null) {
				throw new IllegalStateException(RESOURCE + " not found on the class path");
			}
			return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8), Feature.OrderedField);
		} catch (IOException e) {
			throw new IllegalStateException("cannot read " + RESOURCE, e);
		}
	}
}
