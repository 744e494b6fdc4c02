// Stand-in for the platform: one call of an app service method, as handed to the app's filter.
package com.norrovan.csp.common.base.util;

import java.lang.reflect.Method;

public class AppServiceContext {

	private final String interfaceClassName;
	private final String methodName;
	private final Object[] args;
	private Object appServiceInstance;
	private Method appServiceMethod;

	public AppServiceContext(String interfaceClassName, String methodName, Object[] args) {
		this.interfaceClassName = interfaceClassName;
		this.methodName = methodName;
		this.args = args;
	}

	public String getInterfaceClassName() {
		return interfaceClassName;
	}

	public String getMethodName() {
		return methodName;
	}

	public Object[] getArgs() {
		return args;
	}

	public Object getAppServiceInstance() {
		return appServiceInstance;
	}

	public void setAppServiceInstance(Object appServiceInstance) {
		this.appServiceInstance = appServiceInstance;
	}

	public Method getAppServiceMethod() {
		return appServiceMethod;
	}

	public void setAppServiceMethod(Method appServiceMethod) {
		this.appServiceMethod = appServiceMethod;
	}
}
