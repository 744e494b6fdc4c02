// Stand-in for the platform: implemented by an app to see every request before and after it is served.
package com.norrovan.csp.enterprise.ext;

import com.norrovan.csp.common.base.rest.RestRequest;
import com.norrovan.csp.common.base.rest.RestResponse;

public interface AppRequestHandler {

	void init();

	boolean process(RestRequest request, RestResponse response);

	boolean finish(RestRequest request, RestResponse response);
}
