// Stand-in for the platform: an application record of the repository, from platform-data.json.
package com.norrovan.csp.ess.impl.cmr;

import com.alibaba.fastjson.JSONObject;
import com.norrovan.csp.cmr.api.metadata.userschema.type.application.IApplication;
import com.norrovan.csp.cmr.api.metadata.userschema.type.application.IClientCache;
import com.norrovan.csp.ess.impl.PlatformData;

public class ApplicationImpl implements IApplication {

	private final String id;
	private final JSONObject record;

	/** The record of the "application" section when its id matches, otherwise a record with the id alone. */
	public ApplicationImpl(String id) {
		JSONObject application = PlatformData.get().getJSONObject("application");
		this.id = id;
		this.record = id.equals(application.getString("id")) ? application : new JSONObject();
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public String getApplicationId() {
		return id;
	}

	@Override
	public String getName() {
		return record.getString("name");
	}

	@Override
	public String getVendor() {
		return record.getString("vendor");
	}

	@Override
	public String getVersion() {
		return record.getString("version");
	}

	@Override
	public String getChecksum() {
		return record.getString("checksum");
	}

	@Override
	public String getCcsAppId() {
		return record.getString("ccsAppId");
	}

	/** The app's record of the "clientCache" section as JSON text; null when it has none. */
	@Override
	public IClientCache getClientCache() {
		JSONObject caches = PlatformData.get().getJSONObject("clientCache");
		JSONObject cache = caches == null ? null : caches.getJSONObject(id);
		return () -> cache == null ? null : cache.toJSONString();
	}
}
