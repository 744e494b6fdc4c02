// Stand-in for the platform: the entry point to the platform's shared services.
package com.norrovan.csp.ess.api.manager;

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
import com.norrovan.csp.ess.api.messageBus.IMessageBus;
import com.norrovan.csp.http.client.api.HttpClientManager;
import com.norrovan.csp.jmx.api.JmxManager;
import com.norrovan.csp.rest.api.RestServiceManager;
import com.norrovan.csp.scheduler.api.service.SchedulerServiceManager;

import java.util.Set;

public interface IEssManager {

	DataManager getDataManager();

	JmxManager getJmxManager();

	CspEntSessionManager getCspEntSessionManager();

	IEntAppCache getEntAppCache();

	RestServiceManager getRestServiceManager();

	SchedulerServiceManager getSchedulerServiceManager();

	IRepositoryManager getCmrRepositoryManager();

	IAppMetadataManagerFactory getCmrAppMetadataManagerFactory();

	EoDataAccessManager getEoDataAccessManager();

	BoDataAccessManager getBoDataAccessManager();

	HttpClientManager getHttpClientManager();

	DataAuthManager getDataAuthManager();

	EntStatusManager getEntStatusManager();

	EnterpriseEntityService getEnterpriseEntityService();

	/**
	 * URL patterns of the app that the enterprise's URL access rules use.
	 */
	Set<String> getEntAppUrlPatternCache(String appId);

	IBusinessObjectManager getBusinessObjectManager(String appId);

	IMessageBus getMessageBus();

	EoTransactionManager getEoTransactionManager();

	BoTransactionManager getBoTransactionManager();
}
