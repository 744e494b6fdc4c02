// Stand-in for the platform: implemented by an app to run code when it starts and stops.
package com.norrovan.csp.enterprise.ext;

import com.norrovan.csp.common.base.rest.RestAppContext;

public interface AppContextHandler {

	boolean startup(RestAppContext context);

	void shutdown(RestAppContext context);
}
