// Stand-in for the platform: the main repository, holding the apps listed in platform-data.json.
package com.norrovan.csp.ess.impl.cmr;

import com.norrovan.csp.cmr.api.metadata.IMetadataObject;
import com.norrovan.csp.cmr.api.repository.IRepository;
import com.norrovan.csp.ess.impl.PlatformData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class RepositoryImpl implements IRepository {

	@Override
	public Collection<IMetadataObject> getApplications() {
		List<IMetadataObject> apps = new ArrayList<IMetadataObject>();
		for (Object appId : PlatformData.get().getJSONArray("applications")) {
			apps.add(new ApplicationImpl((String) appId));
		}
		return apps;
	}
}
