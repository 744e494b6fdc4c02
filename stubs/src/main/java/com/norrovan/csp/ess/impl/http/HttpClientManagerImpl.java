// Stand-in for the platform: the shared HTTP client service (the app calls none of its members).
package com.norrovan.csp.ess.impl.http;

import com.norrovan.csp.http.client.api.HttpClientManager;

public class HttpClientManagerImpl implements HttpClientManager {
}
