// Stand-in for the platform: data-authorisation service.
package com.norrovan.csp.dataauth.api.management;

import com.norrovan.csp.dataauth.api.PriorSetting;
import com.norrovan.csp.dataauth.api.UserAffiliate;

public interface DataAuthManager {

	PriorSetting getPriorSetting(String appId);

	UserAffiliate getUserAffiliate();

	DataAuthMgmt getDataAuthMgmt();
}
