package com.norrovan.csp.ccs.api.cia;

import java.util.List;

/**
 * A user together with the apps it is authorised for (org_user reply).
 */
public class UserInfoWithAuth extends UserInfo {

	private List<AppInfo> appInfos;

	public List<AppInfo> getAppInfos() {
		return appInfos;
	}

	public void setAppInfos(List<AppInfo> appInfos) {
		this.appInfos = appInfos;
	}
}
