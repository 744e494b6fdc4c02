// Stand-in for the platform: the application's metadata as the REST layer returns it.
package com.norrovan.csp.rest.api.restobjects;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The app's own properties, followed by its expanded metadata (entities, business objects, enums,
 * ...) each under its own key.
 */
@JsonPropertyOrder({ "id", "name", "vendor", "version" })
public class ApplicationRestObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String vendor;
	private String version;
	private final Map<String, Object> metadata = new LinkedHashMap<String, Object>();

	public ApplicationRestObject() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getVendor() {
		return vendor;
	}

	public void setVendor(String vendor) {
		this.vendor = vendor;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	@JsonAnyGetter
	public Map<String, Object> getMetadata() {
		return metadata;
	}

	@JsonAnySetter
	public void setMetadata(String key, Object value) {
		metadata.put(key, value);
	}
}
