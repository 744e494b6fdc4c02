// Stand-in for the platform: the shared-services manager that EssManagerClient loads outside a server.
package com.norrovan.csp.ess.impl.manager;

import com.norrovan.csp.bo.api.BoDataAccessManager;
import com.norrovan.csp.bo.api.BoTransactionManager;
import com.norrovan.csp.bo.api.IBusinessObjectManager;
import com.norrovan.csp.cmr.api.IAppMetadataManagerFactory;
import com.norrovan.csp.cmr.internal.repository.IRepositoryManager;
import com.norrovan.csp.dal.api.EoDataAccessManager;
import com.norrovan.csp.dal.api.EoTransactionManager;
import com.norrovan.csp.data.api.DataManager;
import com.norrovan.csp.dataauth.api.management.DataAuthManager;
import com.norrovan.csp.entSession.api.CspEntSessionManager;
import com.norrovan.csp.enterprise.api.management.EnterpriseEntityService;
import com.norrovan.csp.entstatus.api.EntStatusManager;
import com.norrovan.csp.ess.api.entcache.IEntAppCache;
import com.norrovan.csp.ess.api.manager.IEssManager;
import com.norrovan.csp.ess.api.messageBus.IMessageBus;
import com.norrovan.csp.http.client.api.HttpClientManager;
import com.norrovan.csp.jmx.api.JmxManager;
import com.norrovan.csp.rest.api.RestServiceManager;
import com.norrovan.csp.scheduler.api.service.SchedulerServiceManager;

import java.util.Set;

/**
 * One instance per class loader. The stand-in managers are filled in later, as their in-memory
 * implementations are written; until then a getter returns null.
 */
public class EssManagerImpl implements IEssManager {

	private static final EssManagerImpl instance = new EssManagerImpl();

	private EssManagerImpl() {
	}

	public static IEssManager getInstance() {
		return instance;
	}

	@Override
	public DataManager getDataManager() {
		return null;
	}

	@Override
	public JmxManager getJmxManager() {
		return null;
	}

	@Override
	public CspEntSessionManager getCspEntSessionManager() {
		return null;
	}

	@Override
	public IEntAppCache getEntAppCache() {
		return null;
	}

	@Override
	public RestServiceManager getRestServiceManager() {
		return null;
	}

	@Override
	public SchedulerServiceManager getSchedulerServiceManager() {
		return null;
	}

	@Override
	public IRepositoryManager getCmrRepositoryManager() {
		return null;
	}

	@Override
	public IAppMetadataManagerFactory getCmrAppMetadataManagerFactory() {
		return null;
	}

	@Override
	public EoDataAccessManager getEoDataAccessManager() {
		return null;
	}

	@Override
	public BoDataAccessManager getBoDataAccessManager() {
		return null;
	}

	@Override
	public HttpClientManager getHttpClientManager() {
		return null;
	}

	@Override
	public DataAuthManager getDataAuthManager() {
		return null;
	}

	@Override
	public EntStatusManager getEntStatusManager() {
		return null;
	}

	@Override
	public EnterpriseEntityService getEnterpriseEntityService() {
		return null;
	}

	@Override
	public Set<String> getEntAppUrlPatternCache(String appId) {
		return null;
	}

	@Override
	public IBusinessObjectManager getBusinessObjectManager(String appId) {
		return null;
	}

	@Override
	public IMessageBus getMessageBus() {
		return null;
	}

	@Override
	public EoTransactionManager getEoTransactionManager() {
		return null;
	}

	@Override
	public BoTransactionManager getBoTransactionManager() {
		return null;
	}
}
