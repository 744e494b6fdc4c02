// Stand-in for the platform: the enterprise record, from platform-data.json.
package com.norrovan.csp.ess.impl.cmr;

import com.alibaba.fastjson.JSONObject;
import com.norrovan.csp.cmr.api.metadata.userschema.type.enterprise.IEnterprise;
import com.norrovan.csp.ess.impl.PlatformData;

import java.util.Locale;

public class EnterpriseImpl implements IEnterprise {

	private final JSONObject record = PlatformData.get().getJSONObject("enterprise");

	@Override
	public String getId() {
		return record.getString("id");
	}

	/** From the IETF language tag in the record, e.g. "en-US". */
	@Override
	public Locale getLocale() {
		return Locale.forLanguageTag(record.getString("locale"));
	}

	@Override
	public String getCspVersion() {
		return record.getString("cspVersion");
	}

	@Override
	public String getGlobalSchemaVersion() {
		return record.getString("globalSchemaVersion");
	}
}
