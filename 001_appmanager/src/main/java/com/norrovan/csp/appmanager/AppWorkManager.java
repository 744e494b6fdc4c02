/*
 * Gives application code static access to the current request's state, the HTTP session cache,
 * platform services and app-level JMX status, all served by one IEssManager obtained from
 * EssManagerClient when the class loads. Request-scoped calls read the thread's AppRequestContext,
 * and session-cache calls pass the current request's session id to CspEntSessionManager. Most
 * service getters forward to the shared IEssManager, some keyed by the current app id from
 * AppPropertyManager. The JMX methods share one AppStatus object and one lazily built object name,
 * so registration, updates and unregistration all address the same MBean. App services are looked
 * up by interface through EntStatusManager and returned either as a proxy over a new instance or
 * as the implementation's own getInstance() result.
 */
package com.norrovan.csp.appmanager;

import com.norrovan.csp.apprequest.api.AppRequestContext;
import com.norrovan.csp.bo.api.BoDataAccessManager;
import com.norrovan.csp.bo.api.BoSession;
import com.norrovan.csp.bo.api.BoTransactionManager;
import com.norrovan.csp.bo.api.IBusinessObjectManager;
import com.norrovan.csp.cmr.api.IAppMetadataManager;
import com.norrovan.csp.cmr.api.IAppMetadataManagerFactory;
import com.norrovan.csp.cmr.api.metadata.type.event.IEventsEnum;
import com.norrovan.csp.cmr.internal.repository.IRepositoryManager;
import com.norrovan.csp.common.base.dataauth.UserId;
import com.norrovan.csp.common.base.exception.LocalizedException;
import com.norrovan.csp.common.base.jmx.AppStatus;
import com.norrovan.csp.common.base.jmx.AppStatusEnum;
import com.norrovan.csp.common.base.usertype.PermanentKey;
import com.norrovan.csp.common.base.util.AppServiceContext;
import com.norrovan.csp.common.base.util.ExceptionUtils;
import com.norrovan.csp.common.base.util.ValidateAccess;
import com.norrovan.csp.dal.api.EoDataAccessManager;
import com.norrovan.csp.dal.api.EoTransactionManager;
import com.norrovan.csp.data.api.DataManager;
import com.norrovan.csp.dataauth.api.PriorSetting;
import com.norrovan.csp.dataauth.api.UserAffiliate;
import com.norrovan.csp.dataauth.api.management.DataAuthManager;
import com.norrovan.csp.entSession.api.CspEntSessionManager;
import com.norrovan.csp.enterprise.api.management.EnterpriseEntityService;
import com.norrovan.csp.entstatus.api.EntStatusManager;
import com.norrovan.csp.ess.api.entcache.IEntAppCache;
import com.norrovan.csp.ess.api.manager.IEssManager;
import com.norrovan.csp.ess.api.messageBus.EventTraceTreeNode;
import com.norrovan.csp.ess.api.messageBus.ICspEventListener;
import com.norrovan.csp.ess.api.messageBus.ICspEventPayload;
import com.norrovan.csp.ess.api.messageBus.IMessage;
import com.norrovan.csp.ess.api.messageBus.IMessageBus;
import com.norrovan.csp.ess.client.EssManagerClient;
import com.norrovan.csp.http.client.api.HttpClientManager;
import com.norrovan.csp.jmx.api.JmxManager;
import com.norrovan.csp.rest.api.RestServiceManager;
import com.norrovan.csp.scheduler.api.service.SchedulerServiceManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
* <p>Title: AppWorkManager </p>
* <p>Description: App工作空间管理器: 用于管理应用程序层面的信息，例如：获取AppID，元数据管理等</p>
*/
public final class AppWorkManager {

    public final static String CSP_SYSTEM_APP_APPID = "com.norrovan.system.systemapp";

    private static final Logger logger = LoggerFactory.getLogger(AppWorkManager.class);

    /**
     * Static initializers run in textual order, so this field must stay above dataManager and
     * jmxManager, which are derived from it. Moving it below them would make their initializers
     * read a null manager and fail class loading.
     */
    private static final IEssManager essManager = EssManagerClient.getInstance().getEssManager();

    /**
     * Captured once at class load and used by getSessionCacheValueAsJsonString, whereas
     * getDataManager() asks essManager again on each call.
     */
    private static final DataManager dataManager = essManager.getDataManager();

    /**
     * Captured once at class load and used by the JMX register, update and unregister methods,
     * whereas getJmxManager() asks essManager again on each call.
     */
    private static final JmxManager jmxManager = essManager.getJmxManager();

    /**
     * Starts as true and changes only through setSchedulerProcessorConfigured; it is a plain
     * static with no synchronization.
     */
    private static boolean schedulerProcessorConfigured = true;

    /**
     * One status object shared by registration and both update methods. Each update changes one
     * property and then republishes the whole object, so the startup state and progress are always
     * sent together.
     */
    private static AppStatus appStatus = new AppStatus();

    /**
     * Stays null until the first JMX call, when setJMXAppStatusObjectName fills it; after that,
     * every JMX call uses the same name.
     */
    private static String JMX_APP_STATUS_ObjectName = null;

    //禁止对此class进行实例化
    private AppWorkManager() {}

    /**
     * Falls back to APP_SUPER_USER_ID when the context carries no user id, so callers never get
     * null. For example, a request with no logged-in user resolves to the platform super user; a
     * request whose user id is 1001 returns 1001.
     */
    public static final Long getCurrAppUserId() {
        AppRequestContext appContext = AppRequestContext.getAppRequestContext();

        Long currUserId = appContext.getCurrUserId();

        // Only logs; a non-web context still goes through the same lookup and fallback below.
        if (!appContext.isWebRequest()) logger.debug("non Web Request Context");

        if (currUserId == null) {
            logger.debug("using Default Platform Admin User Id as CurrAppUserId");
            return UserId.APP_SUPER_USER_ID;
        } else {
            return currUserId;
        }
    }

    public static final EventTraceTreeNode getEventTraceTreeNode() {
        return AppRequestContext.getAppRequestContext().getEventTraceTreeNode();
    }

    public static Object getRequestCacheValue(String key) {
        return AppRequestContext.getAppRequestContext().getRequestCacheValue(key);
    }

    public static void setRequestCache(String key, Object value) {
        AppRequestContext.getAppRequestContext().setRequestCache(key, value);
    }

    public static boolean isSchedulerProcessorConfigured() {
        return schedulerProcessorConfigured;
    }

    public static void setSchedulerProcessorConfigured(boolean schedulerProcConfigured) {
        AppWorkManager.schedulerProcessorConfigured = schedulerProcConfigured;
    }

    public static final String getCurrentAppId() {
        return AppPropertyManager.getInstance().getCurrentAppId();
    }

    public static final String getWebAppVersion() {
        return AppPropertyManager.getInstance().getWebAppVersion();
    }

    public static final String getAppCheckSum() {
        return AppPropertyManager.getInstance().getAppCheckSum();
    }

    /**
     * Returns null either when there is no current request or when the key has no cached value, so
     * callers cannot tell these cases apart. The cache is keyed by the HTTP session id, so two
     * requests in one session see the same values.
     */
    public static final Object getSessionCacheValue(String key) {

        CspEntSessionManager entSessionManager = essManager.getCspEntSessionManager();
        HttpServletRequest httpServletRequest = AppRequestContext.getAppRequestContext().getHttpServletRequest();
        // Per the servlet API, getSession() with no argument creates a session if none exists.
        // Reaching this check can therefore start a new, empty session.
        if(httpServletRequest == null || httpServletRequest.getSession() == null)
        {
            logger.debug("HttpServletRequest not set");
            return null;
        }

        logger.debug("HttpSessionId: {}", httpServletRequest.getSession().getId());

        return entSessionManager.getSessionCacheValue(httpServletRequest.getSession().getId(), key);
    }

    /**
     * Reads the value the same way as getSessionCacheValue, then serializes it with the
     * class-load-time DataManager; without a request it returns null before any conversion
     * happens.
     */
    public static final String getSessionCacheValueAsJsonString(String key) {
        CspEntSessionManager entSessionManager = essManager.getCspEntSessionManager();
        HttpServletRequest httpServletRequest = AppRequestContext.getAppRequestContext().getHttpServletRequest();
        if(httpServletRequest == null || httpServletRequest.getSession() == null)
        {
            logger.debug("HttpServletRequest not set");
            return null;
        }

        logger.debug("HttpSessionId: {}", httpServletRequest.getSession().getId());

        return dataManager.toJSONString(entSessionManager.getSessionCacheValue(httpServletRequest.getSession().getId(), key));
    }

    /**
     * Without a current request or session the value is silently dropped; no exception reaches the
     * caller.
     */
    public static final void setSessionCache(String key, Object value) {

        CspEntSessionManager entSessionManager = essManager.getCspEntSessionManager();
        HttpServletRequest httpServletRequest = AppRequestContext.getAppRequestContext().getHttpServletRequest();
        if(httpServletRequest == null || httpServletRequest.getSession() == null)
        {
            logger.debug("HttpServletRequest not set");
            return;
        }

        logger.debug("HttpSessionId: {}", httpServletRequest.getSession().getId());
        entSessionManager.setSessionCache(httpServletRequest.getSession().getId(), key, value);
    }

    public static IEntAppCache getEntAppCache() {
        return essManager.getEntAppCache();
    }

    public static RestServiceManager getRestServiceManager() {
        return essManager.getRestServiceManager();
    }

    public static SchedulerServiceManager getSchedulerServiceManager() {
        return essManager.getSchedulerServiceManager();
    }

    public static IRepositoryManager getCmrRepositoryManager() {
        return essManager.getCmrRepositoryManager();
    }

    /**
     * Keyed by the current app id; the JMX methods call this to get the enterprise id and the CCS
     * app id they use in the object name and log lines.
     */
    public static IAppMetadataManager getAppMetadataManager() {
        return essManager.getCmrAppMetadataManagerFactory().getAppMetadataManager(AppPropertyManager.getInstance().getCurrentAppId());
    }

    public static IAppMetadataManagerFactory getCmrAppMetadataManagerFactory() {
        return essManager.getCmrAppMetadataManagerFactory();
    }

    public static JmxManager getJmxManager() {
        return essManager.getJmxManager();
    }

    @ValidateAccess
    public static EoDataAccessManager getEoDataAccessManager() {
        return essManager.getEoDataAccessManager();
    }

    public static BoDataAccessManager getBoDataAccessManager() {
        return essManager.getBoDataAccessManager();
    }

    public static DataManager getDataManager() {
        return essManager.getDataManager();
    }

    public static HttpClientManager getHttpClientManager() {
        return essManager.getHttpClientManager();
    }

    public static DataAuthManager getDataAuthManager() {
        return essManager.getDataAuthManager();
    }

    /**
     * Settings are fetched for the current app id, not for the calling user.
     */
    public static PriorSetting getPriorSetting() {
        return essManager.getDataAuthManager().getPriorSetting(AppPropertyManager.getInstance().getCurrentAppId());
    }

    public static UserAffiliate getUserAffiliate() {
        return essManager.getDataAuthManager().getUserAffiliate();
    }

    public static EntStatusManager getEntStatusManager() {
        return essManager.getEntStatusManager();
    }

    @ValidateAccess
    public static EnterpriseEntityService getEnterpriseEntityService() {
        return essManager.getEnterpriseEntityService();
    }

    public static Set<String> getEntAppUrlPatternCache() {
        return essManager.getEntAppUrlPatternCache(AppPropertyManager.getInstance().getCurrentAppId());
    }

    @ValidateAccess
    public static CspEntSessionManager getCspEntSessionManager() {
        return essManager.getCspEntSessionManager();
    }

    /**
     * 获取当前应用的BO管理器
     */
    public static IBusinessObjectManager getBusinessObjectManager() {
        return essManager.getBusinessObjectManager(AppPropertyManager.getInstance().getCurrentAppId());
    }

    @ValidateAccess
    public static IMessageBus getMessageBus() {
        return essManager.getMessageBus();
    }

    /**
     * 获取Eo级别的事务管理器
     */
    public static EoTransactionManager getEoTransactionManager() {
        return essManager.getEoTransactionManager();
    }

    public static BoTransactionManager getBoTransactionManager() {
        return essManager.getBoTransactionManager();
    }

    /**
     * Builds the object name first, because registerMBean needs it and it may still be null on the
     * first call.
     */
    @ValidateAccess
    public static void registerJMXAppStatusBean() {
        setJMXAppStatusObjectName();
        jmxManager.registerMBean(appStatus, AppStatus.class, JMX_APP_STATUS_ObjectName);
    }

    @ValidateAccess
    public static void unregisterJMXAppStatusBean() {
        // Calls the name setup too, so unregistering works even if no earlier JMX call has built
        // the name.
        setJMXAppStatusObjectName();
        jmxManager.unregisterMBean(JMX_APP_STATUS_ObjectName);
    }

    @ValidateAccess
    public static void setJMXAppStatus(AppStatusEnum status) {
        // The metadata manager is used only for the log line; the state is stored on the shared
        // object before the MBean is updated, so the pushed snapshot already holds it.
        IAppMetadataManager appMetadataManager = getAppMetadataManager();
        appStatus.setStartupState(status);

        setJMXAppStatusObjectName();
        jmxManager.updateMBean(appStatus, JMX_APP_STATUS_ObjectName);

        logger.info("{} {} {}", appMetadataManager.getApplication().getCcsAppId(), AppWorkManager.getCurrentAppId(), status.value());
    }

    /**
     * The counter is stored as given, with no range check. The log line also prints the current
     * startup state, so each progress entry shows which phase it belongs to.
     */
    public static void setJMXAppProgress(int progressCounter) {
        IAppMetadataManager appMetadataManager = getAppMetadataManager();
        appStatus.setStartupProgress(progressCounter);

        setJMXAppStatusObjectName();
        jmxManager.updateMBean(appStatus, JMX_APP_STATUS_ObjectName);

        logger.info("{} {} {} Progress: {}", appMetadataManager.getApplication().getCcsAppId(), AppWorkManager.getCurrentAppId(), appStatus.getStartupState(), appStatus.getStartupProgress());
    }

    public static String getCloudEnterpriseId() {
        return getEoDataAccessManager().getCloudEnterpriseId();
    }

    /**
     * Computed once, on the first call, and kept for the life of the class. Later calls reuse it
     * even if the enterprise or app id would resolve differently. Example: enterprise id 42 and
     * app id "com.norrovan.system.systemapp" give "NorrovanPlatform:type=App
     * Status,id=42.com.norrovan.system.systemapp".
     */
    private static void setJMXAppStatusObjectName() {
        if (JMX_APP_STATUS_ObjectName == null) {
            IAppMetadataManager appMetadataManager = getAppMetadataManager();
            JMX_APP_STATUS_ObjectName = "NorrovanPlatform:type=App Status,id=" + appMetadataManager.getEnterprise().getId() + "." + AppPropertyManager.getInstance().getCurrentAppId();
        }
    }

    @ValidateAccess
    public static Boolean isAppStartupInProgress() {
        // Fetches the manager from EssManagerClient again instead of using the cached essManager
        // field.
        EntStatusManager statusManager = EssManagerClient.getInstance().getEssManager().getEntStatusManager();
        return statusManager.isAppStartupInProgress();
    }

    @ValidateAccess
    public static void setAppStartupInProgress(Boolean inProgress) {
        EntStatusManager statusManager = EssManagerClient.getInstance().getEssManager().getEntStatusManager();
        // The getter takes no app id, but the setter records the flag under the current app id.
        statusManager.setAppStartupInProgress(getCurrentAppId(), inProgress);
    }

    /**
     * The subscriber is named by the listener's toString() and registered under the current app id
     * and the event's id; runAsUserId is passed through unchanged to the bus.
     */
    public static void subscribeToCspEvent(IEventsEnum event, ICspEventListener cspEventListener, Long runAsUserId) {

        IMessageBus messageBus = essManager.getMessageBus();
        String eventId = event.getEventId();

        messageBus.subscribeToCspEvent(getCurrentAppId(), eventId
                                            , messageBus.createCspEventSubscriber(cspEventListener.toString(), cspEventListener, runAsUserId));

    }

    /**
     * The message carries the current user (or the super-user fallback), the current app id and
     * the request's event trace node, so handlers can link this event to the one that caused it.
     * The result is null only if the interrupt conversion call returns instead of throwing.
     */
    public static ICspEventPayload publishCspEvent(IEventsEnum event, String boId, PermanentKey permanentKey) {
        ICspEventPayload eventPayload = null;

        try {
            IMessageBus messageBus = essManager.getMessageBus();
            String eventId = event.getEventId();

            IMessage message = messageBus.composeCspEventMessage(eventId, boId, permanentKey, getCurrAppUserId(), AppWorkManager.getCurrentAppId(), AppWorkManager.getEventTraceTreeNode());

            logger.debug("Publish CSP Event: {}, bo: {}, objId: {}", eventId, boId, permanentKey);

            messageBus.broadcastCspEvent(message);

            // The payload is read after the broadcast, so the caller sees it in whatever state the
            // broadcast leaves it.
            eventPayload = (ICspEventPayload) message.getPayload();
        } catch (InterruptedException e) {
            ExceptionUtils.convertAndThrowLocalizedException(e);
        }

        return eventPayload;
    }

    /**
     * The bound T extends K makes the compiler reject an implementation class that is not a
     * subtype of the interface.
     */
    public static <K, T extends K> void registerAppServiceImplementation(Class<K> interfaceClass, Class<T> implClass) {
        EntStatusManager entManager = essManager.getEntStatusManager();

        entManager.registerAppServiceImplementation(interfaceClass, implClass);
    }

    /**
     * 根据指定的接口来创建App Service实例
     * @param interfaceClass appService对外的接口类
     * @return 接口实例
     */
    public static <K, T extends K> K createAppServiceInstance(Class<K> interfaceClass) {
        EntStatusManager entManager = essManager.getEntStatusManager();
        Class<K> implClass = entManager.getAppServiceImplementation(interfaceClass);

        // An interface with no registered implementation fails here with a message naming the
        // interface, before any reflection runs.
        if (implClass == null) {
            throw new LocalizedException("Implementation Class not found for Interface: " + interfaceClass);
        }

        K obj;
        try {
            // Class.newInstance needs an accessible no-argument constructor; instantiation or
            // access failures are logged and rethrown as LocalizedException.
            obj = implClass.newInstance();

            // Every call on the returned object goes through AppServiceProxyHandler, which
            // receives the interface name and the real instance.
            AppServiceProxyHandler handler = new AppServiceProxyHandler(interfaceClass.getName(), obj);

            // The proxy implements only interfaceClass, so callers must use it through the
            // interface; casting it to the implementation class fails.
            K proxy = (K) Proxy.newProxyInstance(obj.getClass().getClassLoader(), new Class[]{interfaceClass}, handler);

            return proxy;

        } catch (InstantiationException | IllegalAccessException e) {
            logger.error(ExceptionUtils.convertExceptionStackToString(e));
            throw new LocalizedException("Error creating instance for " + interfaceClass.getName());
        }
    }

    /**
     * 创建单实例的App Service对象（通过实现类的getInstance()获取，不创建代理）
     * @param interfaceClass AppService接口Class
     * @return K the Instance.
     */
    public static <K, T extends K> K createAppServiceSingletonInstance(Class<K> interfaceClass) {
        EntStatusManager entManager = essManager.getEntStatusManager();
        Class<K> implClass = entManager.getAppServiceImplementation(interfaceClass);

        if (implClass == null) {
            throw new LocalizedException("Implementation Class not found for Interface: " + interfaceClass);
        }

        try {
            // The implementation must have a public no-argument getInstance method. Because it is
            // invoked with a null target it must be static, or invoke throws NullPointerException.
            // Any failure, including an exception thrown inside getInstance, ends in the same
            // LocalizedException.
            Method singletonMethod = implClass.getMethod("getInstance");

            // No proxy is created here, so calls on this instance bypass AppServiceProxyHandler.
            return (K) singletonMethod.invoke(null);
        } catch (Exception e) {
            logger.error(ExceptionUtils.convertExceptionStackToString(e));
            throw new LocalizedException("Error creating singleton instance for " + interfaceClass.getName());
        }
    }

    /**
     * 返回企业移机时需要的中台处理参数
     * @param session bo operation session
     * @return 返回中台处理参数
     */
    public static String getEnterpriseSettingIdMoveProcessingRequirement(BoSession session) {
        // Both move-processing methods forward the caller's BoSession unchanged, so the value is
        // read and written in that session's scope.
        BoDataAccessManager daManager = essManager.getBoDataAccessManager();

        return daManager.getEnterpriseSettingIdMoveProcessingRequirement(session);
    }

    /**
     * 设置中台处理企业移机时需要的参数
     * @param session bo operation session
     * @param value 需要中台特殊处理的参数
     */
    public static void setEnterpriseSettingIdMoveProcessingRequirement(BoSession session, String value) {
        BoDataAccessManager daManager = essManager.getBoDataAccessManager();

        daManager.setEnterpriseSettingIdMoveProcessingRequirement(session, value);
    }

    /**
     * Instance, method and arguments all come from the context; for a static method, Method.invoke
     * ignores the instance. IllegalAccessException and IllegalArgumentException from invoke are
     * not caught here and reach the caller unchanged.
     */
    public static Object invokeAppServiceMethod(AppServiceContext appServiceContext) throws Throwable {

        Object implInstance = appServiceContext.getAppServiceInstance();
        Method method = appServiceContext.getAppServiceMethod();

        // Method.invoke wraps any exception thrown by the target in InvocationTargetException; the
        // caller gets the target's own exception.
        try {
            return method.invoke(implInstance, appServiceContext.getArgs());
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }
}
