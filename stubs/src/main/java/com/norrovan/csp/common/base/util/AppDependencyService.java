// Stand-in for the platform: configuration hook an app implements to set up its service dependencies.
package com.norrovan.csp.common.base.util;

public interface AppDependencyService {

	void config();
}
