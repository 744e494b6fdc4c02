// Stand-in for the platform: the statistics of a BO query (counts, sums, ...), written as one JSON object.
package com.norrovan.csp.rest.api.restobjects;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

public class BOStatsRestObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private final Map<String, Object> stats = new LinkedHashMap<String, Object>();

	public BOStatsRestObject() {
	}

	public BOStatsRestObject(Map<String, Object> stats) {
		this.stats.putAll(stats);
	}

	@JsonAnyGetter
	public Map<String, Object> getStats() {
		return stats;
	}

	@JsonAnySetter
	public void setStat(String name, Object value) {
		stats.put(name, value);
	}
}
