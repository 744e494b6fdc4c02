package com.acme.demo.handler;

import com.norrovan.csp.appmanager.AppWorkManager;
import com.norrovan.csp.common.base.util.AppServiceContext;
import com.norrovan.csp.common.base.util.AppServiceFilter;

/**
 * The demo app's filter of app service calls: refuses calls without arguments' first value, and marks
 * the results of the calls it lets through.
 */
public class CustomAppServiceFilter implements AppServiceFilter {

	@Override
	public Object filter(AppServiceContext appServiceContext) throws Throwable {
		Object[] args = appServiceContext.getArgs();
		if (args == null || args.length == 0 || args[0] == null) {
			throw new IllegalArgumentException("refused by the filter: " + appServiceContext.getMethodName());
		}
		return "filtered " + AppWorkManager.invokeAppServiceMethod(appServiceContext);
	}
}
