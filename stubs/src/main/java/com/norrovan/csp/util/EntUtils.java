// Stand-in for the platform: facts about the enterprise the platform runs.
package com.norrovan.csp.util;

import com.norrovan.csp.cmr.api.metadata.IMetadataObject;
import com.norrovan.csp.ess.impl.manager.EssManagerImpl;

import java.util.ArrayList;
import java.util.List;

public final class EntUtils {

	private static final String SYSTEM_APP_ID = "com.norrovan.system.systemapp";

	private EntUtils() {
	}

	/** The enterprise's organisation id at the identity service (CIA). */
	public static Long getEnterpriseId() {
		return Long.valueOf(EssManagerImpl.getInstance().getEoDataAccessManager().getCloudEnterpriseId());
	}

	/** Ids of the apps the enterprise subscribes to: those of its repository, without the system app. */
	public static List<String> getEntSubscriptionCspAppId() {
		List<String> appIds = new ArrayList<String>();
		for (IMetadataObject app : EssManagerImpl.getInstance().getCmrRepositoryManager().getMainRepository().getApplications()) {
			if (!SYSTEM_APP_ID.equals(app.getApplicationId())) {
				appIds.add(app.getApplicationId());
			}
		}
		return appIds;
	}
}
