// Stand-in for the platform: the enterprise's cache of computed app responses, in memory.
package com.norrovan.csp.ess.impl.entcache;

import com.norrovan.csp.ess.api.entcache.IEntAppCache;

import java.sql.Timestamp;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class EntAppCacheImpl implements IEntAppCache {

	private static final class Entry {
		final Object value;
		final Timestamp timestamp;

		Entry(Object value, Timestamp timestamp) {
			this.value = value;
			this.timestamp = timestamp;
		}
	}

	private final Map<String, Entry> entries = new ConcurrentHashMap<String, Entry>();

	/** Null when nothing is stored under the key, or when it was stored for another timestamp. */
	@Override
	public Object get(String key, Timestamp timestamp) {
		Entry entry = entries.get(key);
		if (entry == null || (entry.timestamp == null ? timestamp != null : !entry.timestamp.equals(timestamp))) {
			return null;
		}
		return entry.value;
	}

	/** Replaces whatever the key held. */
	@Override
	public void put(String key, Object value, Timestamp timestamp) {
		entries.put(key, new Entry(value, timestamp));
	}
}
