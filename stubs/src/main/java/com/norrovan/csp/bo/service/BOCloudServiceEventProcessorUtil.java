// Stand-in for the platform: finds the app's handler of cloud-service events.
package com.norrovan.csp.bo.service;

public final class BOCloudServiceEventProcessorUtil {

	static final String CLOUD_SERVICE_EVENT_HANDLER = "com.norrovan.csp.event.SystemCloudServiceEventHandler";

	private BOCloudServiceEventProcessorUtil() {
	}

	/**
	 * The app's "<appId>.handler.CustomSystemCloudServiceEventHandler", or null when the app has
	 * none; it must extend SystemCloudServiceEventHandler.
	 */
	public static Class loadAppProcessorClass() {
		Class handlerClass = BOEventProcessorUtil.loadAppClass(BOEventProcessorUtil.currentAppId()
				+ ".handler.CustomSystemCloudServiceEventHandler");
		if (handlerClass != null && !BOEventProcessorUtil.isSubclassOf(handlerClass, CLOUD_SERVICE_EVENT_HANDLER)) {
			throw new RuntimeException(handlerClass.getName() + " must extend " + CLOUD_SERVICE_EVENT_HANDLER);
		}
		return handlerClass;
	}
}
