// Stand-in for the platform: the data-authorisation service.
package com.norrovan.csp.ess.impl.dataauth;

import com.norrovan.csp.dataauth.api.PriorSetting;
import com.norrovan.csp.dataauth.api.UserAffiliate;
import com.norrovan.csp.dataauth.api.management.DataAuthManager;
import com.norrovan.csp.dataauth.api.management.DataAuthMgmt;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DataAuthManagerImpl implements DataAuthManager {

	private final Map<String, PriorSetting> priorSettings = new ConcurrentHashMap<String, PriorSetting>();
	private final UserAffiliate userAffiliate = new UserAffiliateImpl();
	private final DataAuthMgmt dataAuthMgmt = new DataAuthMgmtImpl();

	/** One settings object per app. */
	@Override
	public PriorSetting getPriorSetting(String appId) {
		return priorSettings.computeIfAbsent(appId, k -> new PriorSettingImpl());
	}

	@Override
	public UserAffiliate getUserAffiliate() {
		return userAffiliate;
	}

	@Override
	public DataAuthMgmt getDataAuthMgmt() {
		return dataAuthMgmt;
	}
}
