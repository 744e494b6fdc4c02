// Stand-in for the platform: the per-enterprise cache of computed app responses.
package com.norrovan.csp.ess.api.entcache;

import java.sql.Timestamp;

public interface IEntAppCache {

	/**
	 * The value stored under key for this timestamp, or null.
	 */
	Object get(String key, Timestamp timestamp);

	void put(String key, Object value, Timestamp timestamp);
}
