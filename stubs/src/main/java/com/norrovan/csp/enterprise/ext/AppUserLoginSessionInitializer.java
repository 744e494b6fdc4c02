// Stand-in for the platform: implemented by an app to set up a user's session at first login.
package com.norrovan.csp.enterprise.ext;

import com.norrovan.csp.common.base.rest.RestRequest;
import com.norrovan.csp.common.base.rest.RestResponse;

public interface AppUserLoginSessionInitializer {

	void initUserSession(Long userId, RestRequest request, RestResponse response);
}
