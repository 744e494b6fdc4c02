// Stand-in for the platform: finds the app's SystemEventHandler and runs it for the BO processors.
package com.norrovan.csp.bo.service;

import com.norrovan.csp.apprequest.api.AppRequestContext;
import com.norrovan.csp.bo.api.BoSession;
import com.norrovan.csp.bo.api.BoTransactionManager;
import com.norrovan.csp.cmr.api.IAppMetadataManager;
import com.norrovan.csp.cmr.api.metadata.userschema.type.businessObject.IBusinessObject;
import com.norrovan.csp.cmr.api.metadata.userschema.type.entity.IEntity;
import com.norrovan.csp.common.base.dataauth.UserId;
import com.norrovan.csp.common.base.util.TransactionTracker;
import com.norrovan.csp.ess.api.manager.IEssManager;
import com.norrovan.csp.ess.api.messageBus.IBOEventPayload;
import com.norrovan.csp.ess.api.messageBus.IMessage;
import com.norrovan.csp.ess.api.messageBus.IMessage.MessageType;
import com.norrovan.csp.ess.impl.manager.EssManagerImpl;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.function.Function;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The app's classes (AppWorkManager, MessageBusService, its handlers) are reached by name through
 * the thread's context class loader, as the platform cannot link against the app.
 */
public final class BOEventProcessorUtil {

	private static final Logger logger = LoggerFactory.getLogger(BOEventProcessorUtil.class);
	static final String SYSTEM_EVENT_HANDLER = "com.norrovan.csp.event.SystemEventHandler";
	private static final String APP_WORK_MANAGER = "com.norrovan.csp.appmanager.AppWorkManager";
	private static final String MESSAGE_BUS_SERVICE = "com.norrovan.csp.messageBus.MessageBusService";

	private BOEventProcessorUtil() {
	}

	/** An app's handler class, when it has one, must extend SystemEventHandler. */
	public static void verifySystemEventProcessor() {
		Class handlerClass = loadAppProcessorClass();
		if (handlerClass != null && !isSubclassOf(handlerClass, SYSTEM_EVENT_HANDLER)) {
			throw new RuntimeException(handlerClass.getName() + " must extend " + SYSTEM_EVENT_HANDLER);
		}
	}

	/** The app's "<appId>.handler.CustomSystemEventHandler", or null when the app has none. */
	public static Class loadAppProcessorClass() {
		return loadAppClass(currentAppId() + ".handler.CustomSystemEventHandler");
	}

	static Class loadAppClass(String className) {
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		try {
			return Class.forName(className, true, loader != null ? loader : BOEventProcessorUtil.class.getClassLoader());
		} catch (ClassNotFoundException e) {
			return null;
		}
	}

	static boolean isSubclassOf(Class type, String superClassName) {
		for (Class c = type; c != null; c = c.getSuperclass()) {
			if (c.getName().equals(superClassName)) {
				return true;
			}
		}
		return false;
	}

	static String currentAppId() {
		return (String) invokeStatic(APP_WORK_MANAGER, "getCurrentAppId", new Class[0]);
	}

	/** Takes the next message MessageBusService queued for this type, or null when none is waiting. */
	static IMessage nextMessage(MessageType type) {
		BlockingQueue<IMessage> queue = (BlockingQueue<IMessage>) callMessageBusService("getRequestQueue",
				new Class[] { MessageType.class }, type);
		return queue == null ? null : queue.poll();
	}

	static Object callMessageBusService(String methodName, Class[] types, Object... args) {
		return invokeStatic(MESSAGE_BUS_SERVICE, methodName, types, args);
	}

	private static Object invokeStatic(String className, String methodName, Class[] types, Object... args) {
		Class type = loadAppClass(className);
		if (type == null) {
			throw new IllegalStateException(className + " not found");
		}
		try {
			return type.getMethod(methodName, types).invoke(null, args);
		} catch (InvocationTargetException e) {
			throw new RuntimeException(e.getCause());
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	/** Calls a (possibly protected) handler method, found by name and argument count. */
	static Object invokeHandler(Object handler, String methodName, Object... args) throws Exception {
		for (Class c = handler.getClass(); c != null; c = c.getSuperclass()) {
			for (Method method : c.getDeclaredMethods()) {
				if (method.getName().equals(methodName) && method.getParameterCount() == args.length) {
					method.setAccessible(true);
					try {
						return method.invoke(handler, args);
					} catch (InvocationTargetException e) {
						throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
					}
				}
			}
		}
		throw new NoSuchMethodException(handler.getClass().getName() + "." + methodName);
	}

	static IEssManager platform() {
		return EssManagerImpl.getInstance();
	}

	static IAppMetadataManager metadata(String appId) {
		return platform().getCmrAppMetadataManagerFactory().getAppMetadataManager(appId);
	}

	/** The app's BOs built on the entity; none when the app does not know the entity. */
	static List<IBusinessObject> affectedBusinessObjects(IAppMetadataManager metadata, IEntity entity) {
		List<IBusinessObject> bos = entity == null ? null : metadata.getBusinessObjectsByEOName(entity.getName());
		return bos == null ? new ArrayList<IBusinessObject>() : bos;
	}

	/**
	 * Asks the app's SystemEventHandler checkCanDelete for the row of each key, in one BO session, and
	 * gives back the keys it refused; none when the app has no handler.
	 */
	static <K> Set<K> checkCanDelete(String entityId, String publishingAppId, Collection<K> keys,
			Function<K, Long> rowId) throws Exception {
		final Set<K> denied = new HashSet<K>();
		final Class handlerClass = platform().getMessageBus().getSystemEventHandlerClass();
		if (handlerClass == null) {
			return denied;
		}
		String appId = currentAppId();
		IAppMetadataManager metadata = metadata(appId);
		final IEntity entity = metadata.getEntityById(entityId);
		final List<IBusinessObject> bos = affectedBusinessObjects(metadata, entity);
		runInBoSession(appId, session -> {
			Object handler = handlerClass.newInstance();
			for (K key : keys) {
				if (!(Boolean) invokeHandler(handler, "checkCanDelete", session, publishingAppId, entity, rowId.apply(key),
						bos)) {
					denied.add(key);
				}
			}
		});
		return denied;
	}

	interface BoWork {
		void run(BoSession session) throws Exception;
	}

	/** Runs the work as the app's super user in a local BO session and transaction, committed when it succeeds. */
	static void runInBoSession(String appId, BoWork work) throws Exception {
		AppRequestContext.getLocalAppRequestContext(UserId.APP_SUPER_USER_ID).setCurrAppId(appId);
		BoSession session = platform().getBoDataAccessManager().createLocalBoSession();
		BoTransactionManager tranxManager = platform().getBoTransactionManager();
		try {
			TransactionTracker tracker = tranxManager.beginTransaction(session);
			try {
				work.run(session);
				tranxManager.commitTransaction(session, tracker);
			} catch (Exception e) {
				tranxManager.rollbackTransaction(session);
				throw e;
			}
		} finally {
			platform().getBoDataAccessManager().closeBoSession(session);
			AppRequestContext.clear();
		}
	}

	/**
	 * Hands one BO change of the given queue to the app's SystemEventHandler method: handleInsert
	 * gets the new row id, handleUpdate and handleDelete the row as JSON. Failures are logged.
	 */
	static void handleBOEvent(MessageType type, final String methodName) {
		IMessage message = nextMessage(type);
		final Class handlerClass = platform().getMessageBus().getSystemEventHandlerClass();
		if (message == null || handlerClass == null) {
			return;
		}
		final IBOEventPayload payload = (IBOEventPayload) message.getPayload();
		try {
			String appId = currentAppId();
			IAppMetadataManager metadata = metadata(appId);
			final List<IBusinessObject> bos = affectedBusinessObjects(metadata, metadata.getEntityById(payload.getEntityId()));
			final Object change = type == MessageType.BO_INSERT ? payload.getBORowId() : payload.getBOJson();
			runInBoSession(appId, session -> invokeHandler(handlerClass.newInstance(), methodName, session, bos, change,
					payload.getPublishingUserId(), payload.getPublishingAppId()));
		} catch (Exception e) {
			logger.error("{} failed for {} row {}", methodName, payload.getBOId(), payload.getBORowId(), e);
		}
	}
}
