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
import com.norrovan.csp.ess.impl.bo.BoDataAccessManagerImpl;
import com.norrovan.csp.ess.impl.bo.BoTransactionManagerImpl;
import com.norrovan.csp.ess.impl.bo.BusinessObjectManagerImpl;
import com.norrovan.csp.ess.impl.cmr.AppMetadataManagerFactoryImpl;
import com.norrovan.csp.ess.impl.cmr.RepositoryManagerImpl;
import com.norrovan.csp.ess.impl.dal.EoDataAccessManagerImpl;
import com.norrovan.csp.ess.impl.dal.EoTransactionManagerImpl;
import com.norrovan.csp.ess.impl.data.DataManagerImpl;
import com.norrovan.csp.ess.impl.dataauth.DataAuthManagerImpl;
import com.norrovan.csp.ess.impl.entcache.EntAppCacheImpl;
import com.norrovan.csp.ess.impl.enterprise.EnterpriseEntityServiceImpl;
import com.norrovan.csp.ess.impl.entsession.CspEntSessionManagerImpl;
import com.norrovan.csp.ess.impl.entstatus.EntStatusManagerImpl;
import com.norrovan.csp.ess.impl.http.HttpClientManagerImpl;
import com.norrovan.csp.ess.impl.jmx.JmxManagerImpl;
import com.norrovan.csp.ess.impl.messageBus.MessageBusImpl;
import com.norrovan.csp.ess.impl.rest.RestServiceManagerImpl;
import com.norrovan.csp.ess.impl.scheduler.SchedulerServiceManagerImpl;
import com.norrovan.csp.http.client.api.HttpClientManager;
import com.norrovan.csp.jmx.api.JmxManager;
import com.norrovan.csp.rest.api.RestServiceManager;
import com.norrovan.csp.scheduler.api.service.SchedulerServiceManager;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

/**
 * One instance per class loader. Each manager is a singleton, made on first use (so that a manager may
 * reach the others from its constructor).
 */
public class EssManagerImpl implements IEssManager {

	private static final EssManagerImpl instance = new EssManagerImpl();

	/** By the manager interface. */
	private final Map<Class<?>, Object> managers = new ConcurrentHashMap<Class<?>, Object>();
	private final Map<String, IBusinessObjectManager> businessObjectManagers =
			new ConcurrentHashMap<String, IBusinessObjectManager>();
	/** URL patterns by app id; each set is shared and changed in place by its app. */
	private final Map<String, Set<String>> entAppUrlPatterns = new ConcurrentHashMap<String, Set<String>>();

	private EssManagerImpl() {
	}

	public static IEssManager getInstance() {
		return instance;
	}

	private <T> T single(Class<T> type, Supplier<? extends T> maker) {
		Object manager = managers.get(type);
		if (manager == null) {
			synchronized (managers) {
				manager = managers.get(type);
				if (manager == null) {
					manager = maker.get();
					managers.put(type, manager);
				}
			}
		}
		return type.cast(manager);
	}

	@Override
	public DataManager getDataManager() {
		return single(DataManager.class, DataManagerImpl::new);
	}

	@Override
	public JmxManager getJmxManager() {
		return single(JmxManager.class, JmxManagerImpl::new);
	}

	@Override
	public CspEntSessionManager getCspEntSessionManager() {
		return single(CspEntSessionManager.class, CspEntSessionManagerImpl::new);
	}

	@Override
	public IEntAppCache getEntAppCache() {
		return single(IEntAppCache.class, EntAppCacheImpl::new);
	}

	@Override
	public RestServiceManager getRestServiceManager() {
		return single(RestServiceManager.class, RestServiceManagerImpl::new);
	}

	@Override
	public SchedulerServiceManager getSchedulerServiceManager() {
		return single(SchedulerServiceManager.class, SchedulerServiceManagerImpl::new);
	}

	@Override
	public IRepositoryManager getCmrRepositoryManager() {
		return single(IRepositoryManager.class, RepositoryManagerImpl::new);
	}

	@Override
	public IAppMetadataManagerFactory getCmrAppMetadataManagerFactory() {
		return single(IAppMetadataManagerFactory.class, AppMetadataManagerFactoryImpl::new);
	}

	@Override
	public EoDataAccessManager getEoDataAccessManager() {
		return single(EoDataAccessManager.class, EoDataAccessManagerImpl::new);
	}

	@Override
	public BoDataAccessManager getBoDataAccessManager() {
		return single(BoDataAccessManager.class, BoDataAccessManagerImpl::new);
	}

	@Override
	public HttpClientManager getHttpClientManager() {
		return single(HttpClientManager.class, HttpClientManagerImpl::new);
	}

	@Override
	public DataAuthManager getDataAuthManager() {
		return single(DataAuthManager.class, DataAuthManagerImpl::new);
	}

	@Override
	public EntStatusManager getEntStatusManager() {
		return single(EntStatusManager.class, EntStatusManagerImpl::new);
	}

	@Override
	public EnterpriseEntityService getEnterpriseEntityService() {
		return single(EnterpriseEntityService.class, EnterpriseEntityServiceImpl::new);
	}

	@Override
	public Set<String> getEntAppUrlPatternCache(String appId) {
		return entAppUrlPatterns.computeIfAbsent(appId, k -> ConcurrentHashMap.newKeySet());
	}

	@Override
	public IBusinessObjectManager getBusinessObjectManager(String appId) {
		IBusinessObjectManager manager = businessObjectManagers.get(appId);
		if (manager == null) {
			synchronized (businessObjectManagers) {
				manager = businessObjectManagers.get(appId);
				if (manager == null) {
					manager = new BusinessObjectManagerImpl(appId);
					businessObjectManagers.put(appId, manager);
				}
			}
		}
		return manager;
	}

	@Override
	public IMessageBus getMessageBus() {
		return single(IMessageBus.class, MessageBusImpl::new);
	}

	@Override
	public EoTransactionManager getEoTransactionManager() {
		return single(EoTransactionManager.class, EoTransactionManagerImpl::new);
	}

	@Override
	public BoTransactionManager getBoTransactionManager() {
		return single(BoTransactionManager.class, BoTransactionManagerImpl::new);
	}
}
