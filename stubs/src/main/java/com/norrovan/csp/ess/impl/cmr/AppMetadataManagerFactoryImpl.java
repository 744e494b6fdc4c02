// Stand-in for the platform: one metadata manager per app id.
package com.norrovan.csp.ess.impl.cmr;

import com.norrovan.csp.cmr.api.IAppMetadataManager;
import com.norrovan.csp.cmr.api.IAppMetadataManagerFactory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AppMetadataManagerFactoryImpl implements IAppMetadataManagerFactory {

	private final Map<String, IAppMetadataManager> managers = new ConcurrentHashMap<String, IAppMetadataManager>();

	@Override
	public IAppMetadataManager getAppMetadataManager(String appId) {
		return managers.computeIfAbsent(appId, AppMetadataManagerImpl::new);
	}
}
