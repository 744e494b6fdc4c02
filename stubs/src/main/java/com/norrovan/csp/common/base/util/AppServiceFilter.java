// Stand-in for the platform: filter an app implements to wrap calls to its app services.
package com.norrovan.csp.common.base.util;

public interface AppServiceFilter {

	Object filter(AppServiceContext appServiceContext) throws Throwable;
}
