// Stand-in for the platform: the platform's shared HTTP client service.
package com.norrovan.csp.http.client.api;

public interface HttpClientManager {
}
