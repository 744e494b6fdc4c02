/*
 * Runs the web application's startup and shutdown as a servlet context listener. On startup it
 * requires a Geronimo server, records the subscribed applications and sets up the request context.
 * It then registers BO and event processor classes with the message bus and starts it. It
 * continues only if the application checksum stored in the database equals the one from the war:
 * it then migrates data-authorization rules, registers five request filters and the REST
 * transformers, runs the app's optional dependency config class and the startup of its optional
 * context handler, and reports status and progress to a JMX bean throughout. On shutdown it calls
 * the handler's shutdown if a handler was loaded, then stops the message bus.
 */
package com.norrovan.csp.web;

import com.norrovan.csp.appmanager.AppPropertyManager;
import com.norrovan.csp.appmanager.AppWorkManager;
import com.norrovan.csp.apprequest.api.AppRequestContext;
import com.norrovan.csp.bo.service.BOCloudServiceEventProcessor;
import com.norrovan.csp.bo.service.BOCloudServiceEventProcessorUtil;
import com.norrovan.csp.bo.service.BODeleteProcessor;
import com.norrovan.csp.bo.service.BODeleteVoteProcessor;
import com.norrovan.csp.bo.service.BODeleteVotesProcessor;
import com.norrovan.csp.bo.service.BOEventProcessorUtil;
import com.norrovan.csp.bo.service.BOInsertProcessor;
import com.norrovan.csp.bo.service.BOUpdateProcessor;
import com.norrovan.csp.cmr.api.IAppMetadataManager;
import com.norrovan.csp.cmr.api.metadata.IMetadataObject;
import com.norrovan.csp.cmr.api.metadata.userschema.type.application.IApplication;
import com.norrovan.csp.cmr.api.repository.IRepository;
import com.norrovan.csp.common.base.dataauth.UserId;
import com.norrovan.csp.common.base.jmx.AppStatusEnum;
import com.norrovan.csp.common.base.rest.RestAppContext;
import com.norrovan.csp.common.base.util.AppDependencyService;
import com.norrovan.csp.common.base.util.CheckGeronimo;
import com.norrovan.csp.common.base.util.ExceptionUtils;
import com.norrovan.csp.common.base.util.ValidateAccess;
import com.norrovan.csp.dal.api.EoSession;
import com.norrovan.csp.dal.api.exception.DataAuthException;
import com.norrovan.csp.dataauth.service.DataAuthMigrationService;
import com.norrovan.csp.enterprise.api.management.EnterpriseEntityService;
import com.norrovan.csp.enterprise.ext.AppContextHandler;
import com.norrovan.csp.event.CspEventDispatcher;
import com.norrovan.csp.messageBus.MessageBusService;
import com.norrovan.csp.rest.transformer.RestTransformerFactory;
import com.norrovan.csp.util.EntUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

import javax.servlet.DispatcherType;
import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.servlet.annotation.WebListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@WebListener
@ValidateAccess
public class CspInitListener implements ServletContextListener {
	private static final Logger logger = LoggerFactory
			.getLogger(CspInitListener.class);
	/**
	 * Name, class and instance of the app's context handler are set during startup and read again
	 * in contextDestroyed to call shutdown. appInitClass stays null when the class is absent, and
	 * is reset to null when the class fails the type check or cannot be instantiated.
	 */
	private static String appInitClassName = null;
	private static Class appInitClass = null;
	private static Object appInitObj = null;
	/**
	 * Looked up once when the class is loaded, and used during startup to read the cross-domain
	 * setting.
	 */
	private static final EnterpriseEntityService enterpriseEntityService = AppWorkManager
			.getEnterpriseEntityService();
	private static final String REGISTER_BO_NAMES = "registerBOsByName";

	@Override
	public void contextDestroyed(ServletContextEvent contextEvent) {
		// Only a handler loaded by contextInitialized gets shutdown. The method must be declared
		// by the handler class itself and take a RestAppContext, and a fresh RestAppContext wraps
		// the same servlet context.
		if (appInitClass!=null){
			try {
				Method appContextDestroyedMethod = appInitClass.getDeclaredMethod("shutdown", RestAppContext.class);
				appContextDestroyedMethod.invoke(appInitObj, new RestAppContext(contextEvent.getServletContext()));
			} catch (IllegalAccessException | IllegalArgumentException
					| InvocationTargetException | NoSuchMethodException
					| SecurityException e) {
				// Failures are only logged, so the message bus below is still unregistered and
				// stopped.
				logger.error("Failed to destroy App Data Init class {} - Exception: {}",
						appInitClassName,ExceptionUtils.convertExceptionStackToString(e));
			}
		}
		//此处是unregisterApp
		MessageBusService msgBusService = MessageBusService.getInstance();
		// The app is unregistered from the bus before the bus is stopped, and the JMX status bean
		// registered at startup is removed last.
		msgBusService.unregisterApp();
		msgBusService.stop();
		AppWorkManager.unregisterJMXAppStatusBean();
	}

	@Override
	public void contextInitialized(ServletContextEvent contextEvent)
	{
		final ServletContext servletContext = contextEvent.getServletContext();
	
		// The JMX status bean is registered first so every later phase can report to it, starting
		// at platform start with progress 0.
		AppWorkManager.registerJMXAppStatusBean();
		AppWorkManager.setJMXAppStatus(AppStatusEnum.STATUS_PLATFORM_START);
		AppWorkManager.setJMXAppProgress(0);
		Thread thread = Thread.currentThread();
		// Renames the startup thread so its log lines can be told apart; for example, thread id 17
		// gives "Norrovan CSP App Init-17".
		thread.setName("Norrovan CSP App Init-" + thread.getId());

	      /* check the application is being deployed to a Geronimo server */
	      if (!CheckGeronimo.isServerPresent()) {
	         // Startup is refused outright on any other server, and the exception propagates to
	         // the container.
	         logger.error("Attempt to start app in non geronimo server not allowed");
	         throw new RuntimeException("Error: Attempt to start app in non geronimo server");
	      }

        /* Load application subscription */
        final List<String> appIds = new ArrayList<String>();
        // 判断当前serer环境
        if (CheckGeronimo.isProductionDeployment()){
            // In production the subscribed app ids come from the enterprise subscription. If that
            // returns null, the subscription list is left unchanged and the local appIds list
            // stays empty.
            final List<String> appIdsSubscribed = EntUtils.getEntSubscriptionCspAppId();
            if (appIdsSubscribed != null){
            	AppWorkManager.getEntStatusManager().setSubscribedApps(appIdsSubscribed);
            }
        }else {
            // Outside production, every application in the main repository counts as subscribed
            // except the system app.
            final IRepository repository = AppWorkManager.getCmrRepositoryManager().getMainRepository();
            final Collection<IMetadataObject> apps = repository.getApplications();
           for (final IMetadataObject metaobj : apps) {
               // Each metadata object is cast to IApplication, so a repository entry of another
               // type fails startup with ClassCastException.
               final String metaAppId = ((IApplication) metaobj).getApplicationId();
               // The system app id is skipped, so repository apps A, B and the system app give the
               // subscribed list [A, B].
               if (metaAppId.equals("com.norrovan.system.systemapp")) {
                   continue;
               }
               appIds.add(metaAppId);
           }
          	AppWorkManager.getEntStatusManager().setSubscribedApps(appIds);
        }
        //账号信息
        AppPropertyManager.getInstance().loadAuthUrlConfig();
        //初始化appRequest context
        AppRequestContext.getAppRequestContext().setCurrAppId(AppWorkManager.getCurrentAppId());
   		// The app id and app user id are set on the current request context before application
   		// metadata is read and logged.
   		AppRequestContext.getAppRequestContext().setCurrUserId(AppWorkManager.getCurrAppUserId());
        IAppMetadataManager appMetadataManager =AppWorkManager.getAppMetadataManager();
		logger.info("csp version: {}, application id: {}, application schema version {}, enterprise schema version {}, enterprise id {}",
				appMetadataManager.getEnterprise().getCspVersion(),
				appMetadataManager.getApplication().getId(),
				appMetadataManager.getApplication().getVersion(),
				appMetadataManager.getEnterprise().getGlobalSchemaVersion(),
				appMetadataManager.getEnterprise().getId());

	      /*******************************************************************
	       * Start system bo eventprocessor
	       *******************************************************************/
	      BOEventProcessorUtil.verifySystemEventProcessor();
	      //在此同时注册JMS消费者的EventHandler（如DeleteProcessor等)
	      MessageBusService msgBusService=MessageBusService.getInstance();
	      //注册subscribe voo delete事件的event handler
	      msgBusService.regitsterBODeleteVoteProcessorClass(BODeleteVoteProcessor.class);
	      // All processor and handler classes, and this listener's class loader, are registered
	      // with the bus before it is started below.
	      msgBusService.regitsterBODeleteVotesProcessorClass(BODeleteVotesProcessor.class);
	      msgBusService.regitsterBOUpdateProcessorClass(BOUpdateProcessor.class);
	      msgBusService.regitsterBODeleteProcessorClass(BODeleteProcessor.class);
	      msgBusService.regitsterBOInsertProcessorClass(BOInsertProcessor.class);
	      msgBusService.regitsterCloudServiceEventProcessorClass(BOCloudServiceEventProcessor.class);
	      msgBusService.regitsterCspEventProcessorClass(CspEventDispatcher.class);

	      // The system event handler class is resolved by BOEventProcessorUtil and the cloud
	      // service handler class by BOCloudServiceEventProcessorUtil. Both are passed to the bus
	      // as returned.
	      Class handlerClass=BOEventProcessorUtil.loadAppProcessorClass();
	      msgBusService.regitsterSystemEventHandlerClass(handlerClass);

          Class cloudEventhandlerClass = BOCloudServiceEventProcessorUtil.loadAppProcessorClass();
          msgBusService.regitsterCloudServiceEventHandlerClass(cloudEventhandlerClass);
          
	      msgBusService.regitsterAppClassLoader(this.getClass().getClassLoader());
	      msgBusService.start();

		// The request context is obtained for the app super user and given the current app id
		// before the startup work that follows.
		AppRequestContext.getAppRequestContextForWeb(UserId.APP_SUPER_USER_ID);
		AppRequestContext.getAppRequestContext().setCurrAppId(AppWorkManager.getCurrentAppId());

        String checkSumFromDB = appMetadataManager.getApplication().getChecksum();
        String checkSumFromAppWar = AppWorkManager.getAppCheckSum();
        // Startup proceeds only when both checksums are present and equal. For example, DB "x1"
        // and war "x1" continue, while a null on either side, or "x1" against "x2", goes to the
        // else branch and fails startup.
        if (checkSumFromDB!=null && checkSumFromAppWar!=null && checkSumFromDB.equals(checkSumFromAppWar)){
            // One local EO session serves both the migration and the setting lookup. The finally
            // block closes it whether or not either step throws.
            EoSession localSession = AppWorkManager.getEoDataAccessManager().createLocalEoSession();
            try {
	            // 处理数据权限定义
	            try {
	                logger.info("Start dataauth rule migration.");
	                AppWorkManager.setJMXAppStatus(AppStatusEnum.STATUS_AUTH_MIGRATE_START);
	                AppWorkManager.setJMXAppProgress(0);
	                // Status moves to migrate-start at progress 0 before the migration, and to
	                // migrate-complete at 100 after it.
	                DataAuthMigrationService.process(localSession);
	                AppWorkManager.setJMXAppStatus(AppStatusEnum.STATUS_AUTH_MIGRATE_COMPLETE);
	                AppWorkManager.setJMXAppProgress(100);
	                logger.info("Finish dataauth rule migration.");
	            } catch (final DataAuthException e) {
	                // A DataAuthException aborts startup: its stack text is logged and rethrown as
	                // a RuntimeException after the finally block closes the session.
	                logger.info("Failed to migrate dataauth data. Exception: {}", ExceptionUtils.convertExceptionStackToString(e));
	                throw new RuntimeException(ExceptionUtils.convertExceptionStackToString(e));
	            }
	            
	            // Stores the enterprise cross-domain setting in CrossDomainFilter's static field
	            // before that filter is registered below.
	            CrossDomainFilter.crossDomain = enterpriseEntityService.getSettingValue(localSession, "com.norrovan.csp.crossdomain");
	        } finally{
	        	localSession.close();
	        }
	            servletContext.addFilter("AuthorizationCheck", AuthorizationFilter.class)
                            .addMappingForUrlPatterns(EnumSet.of(DispatcherType.REQUEST), true,
                                    new String[]{"/*"});
	            servletContext.addFilter("SetCharacterEncoding", SetCharacterEncodingFilter.class)
                             .addMappingForUrlPatterns(EnumSet.of(DispatcherType.REQUEST), true,
                                      new String[]{"/*"});

	            servletContext.addFilter("OpenSessionInViewFilter", OpenSessionInViewFilter.class)
                            .addMappingForUrlPatterns(EnumSet.of(DispatcherType.REQUEST), true,
                                new String[]{"/*"});

	            servletContext.addFilter("CrossDomainFilter", CrossDomainFilter.class)
                    .addMappingForUrlPatterns(EnumSet.of(DispatcherType.REQUEST), true,
                            new String[]{"/*"});

	            servletContext.addFilter("AppRequestFilter", AppRequestFilter.class)
                    .addMappingForUrlPatterns(EnumSet.of(DispatcherType.REQUEST), true,
                            new String[]{"/*"});
	 
	           // Registers each configured transformer after the filters and before the
	           // application startup phase.
	           setupTransformerConfig();
	        /*******************************************************************
	         * 程序启动
	         *******************************************************************/

	       AppWorkManager.setAppStartupInProgress(true);
	       // Resets status to app-start with progress 0 for the dependency and handler phases
	       // below.
	       AppWorkManager.setJMXAppStatus(AppStatusEnum.STATUS_APP_START);
	       AppWorkManager.setJMXAppProgress(0);

	        // Initialize application service dependencies
	        final String appServiceDependencyClassName = AppWorkManager.getCurrentAppId()
	                + ".config.AppDependencyServiceConfig";
	        // The class name is derived from the app id; for example, "a.b" gives
	        // "a.b.config.AppDependencyServiceConfig". The class is optional, so
	        // ClassNotFoundException is only logged and startup continues.
	        try {
	            final Class appServiceDependencyCalss = Class.forName(appServiceDependencyClassName);
	            // A class that does not implement AppDependencyService fails startup. This
	            // RuntimeException is caught by the generic catch below and wrapped once more.
	            if (!AppDependencyService.class.isAssignableFrom(appServiceDependencyCalss)) {
	                logger.error("{} does not implement interface AppDependencyService, class not initialized",
	                        appServiceDependencyClassName);
	                throw new RuntimeException(appServiceDependencyClassName+" does not implement interface AppDependencyService");
	            }
	            // newInstance needs an accessible no-argument constructor. getDeclaredMethod only
	            // finds a config() declared by this class itself, not an inherited one, and
	            // setAccessible lets a non-public one be invoked.
	            final AppDependencyService appDep = (AppDependencyService) appServiceDependencyCalss.newInstance();
	            final Method configMethod = appServiceDependencyCalss
	                    .getDeclaredMethod("config");
	            configMethod.setAccessible(true);
	            configMethod.invoke(appDep);
	        } catch (ClassNotFoundException e) {
	            logger.info("class not found: {}", appServiceDependencyClassName);
	        } catch (Exception  e) {
	            // Any other failure, including an exception thrown by config() itself, is logged
	            // and aborts startup.
	            logger.error("App Service Dependency Initialization failed for {} - Exception: {}",
	                    appServiceDependencyClassName, ExceptionUtils.convertExceptionStackToString(e));
	            throw new RuntimeException(e);
	        }

	        /*******************************************************************
	         * Load DataInit class inside the app war 保证Dependency被完全初始化后再加载DataInitilize
	         *******************************************************************/
	        appInitClassName = AppWorkManager.getCurrentAppId()
	                + ".handler.CustomAppContextHandler";
	        try {

	            // Loaded only after the dependency config has run. The name follows the same
	            // pattern, so app id "a.b" gives "a.b.handler.CustomAppContextHandler", and a
	            // missing class is only logged.
	            appInitClass = Class.forName(appInitClassName);
	            if (!AppContextHandler.class.isAssignableFrom(appInitClass)) {
	                logger.error("app Init class {} does not implement interface {}, class not initialized",
	                        appInitClass.getName(), AppContextHandler.class.getName());
	                // The class is cleared before throwing so contextDestroyed will not call
	                // shutdown on it. The throw is then caught by the outer generic catch and
	                // wrapped.
	                appInitClass = null;
	                throw new RuntimeException("app Init class: "+ appInitClassName + " does not implement interface: "+ AppContextHandler.class.getName());
	            }
	            try {
	                // The instance is kept in appInitObj for the later shutdown call. startup must
	                // be declared by the handler class itself and take a RestAppContext.
	                appInitObj = appInitClass.newInstance();
	                final Method appContextInitMethod = appInitClass
	                        .getDeclaredMethod("startup", RestAppContext.class);
	                logger.info(Thread.currentThread().getId()+ " " + "Initializing App Data Initializer {}", appInitClassName);
	                // startup must return a Boolean: false aborts startup, and a null return fails
	                // on unboxing with a NullPointerException handled by the outer catch.
	                boolean result = (Boolean) appContextInitMethod.invoke(appInitObj,
                                                    new RestAppContext(servletContext));
	                if (!result) {
	                    // This exception, like an InvocationTargetException from startup, is not
	                    // one of the types caught just below. It therefore reaches the outer catch
	                    // with appInitClass still set.
	                    throw new RuntimeException("Application Data Initialization failed: startup returns false");
	                }
	                logger.info(Thread.currentThread().getId()+ " " + "App Data Initializer initialized");
	            } catch (InstantiationException | IllegalAccessException
	                    | IllegalArgumentException | NoSuchMethodException
	                    | SecurityException e) {
	                logger.error("Failed to instantiate App Data Init class {} - Exception: {}",
	                        appInitClassName,ExceptionUtils.convertExceptionStackToString(e));
	                // Startup stops as when startup() fails; contextDestroyed then skips shutdown.
	                appInitClass = null;
	                throw new RuntimeException(e);
	            }

	        } catch(ClassNotFoundException e) {
	            logger.info("AppContextHandler class not found: {}", appInitClassName);
	        }catch (Exception  e) {
	            logger.error("App Data Initialization failed for {} - Exception: {}",
	                    appInitClassName,ExceptionUtils.convertExceptionStackToString(e));
	            throw new RuntimeException(e);
	        }finally{
	        	// Runs on both success and failure, closing any local BO sessions the dependency
	        	// config or handler left open.
	        	AppWorkManager.getBoDataAccessManager().closeAllLocalBoSessions();//当启动出现错误时,防止对连接的泄露
	        }
	        // Reached only when every step above succeeded. If startup threw, the
	        // startup-in-progress flag set earlier is left true.
	        AppWorkManager.setJMXAppProgress(100);
	        AppWorkManager.setJMXAppStatus(AppStatusEnum.STATUS_APP_COMPLETE);
	        AppWorkManager.setAppStartupInProgress(false);

	    // 应用启动完成通知
	    logger.info("{} {} initialization completed", AppWorkManager.getAppMetadataManager().getApplication().getCcsAppId(), AppWorkManager.getCurrentAppId());
        }else{
            // A null checksum is shown as an empty string; for example, "Checksum from DB is x1,
            // checksum from app is " when the war has none.
            throw new RuntimeException("App checksum does not match. Checksum from DB is " + (checkSumFromDB==null?"":checkSumFromDB) +
                    ", checksum from app is " + (checkSumFromAppWar==null?"":checkSumFromAppWar));
        }
	}

   protected void setupTransformerConfig() {
      // Each key and value of the static transformerConfig map is passed to the transformer
      // factory in the map's iteration order, and an empty map registers nothing. Being protected,
      // the method can be overridden by a subclass.
      for (Map.Entry<String, String> entry : AppPropertyManager.transformerConfig.entrySet()) {
         RestTransformerFactory.getInstance().registerTransformer(entry.getKey(), entry.getValue());
      }
   }
}
