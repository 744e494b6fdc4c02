// Stand-in for the platform: a business-object session; rows written in its transaction stay here until commit.
package com.norrovan.csp.ess.impl.bo;

import com.norrovan.csp.bo.api.BoSession;
import com.norrovan.csp.bo.api.BoTransaction;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class BoSessionImpl implements BoSession {

	private volatile boolean open = true;

	private BoTransactionImpl transaction;

	/**
	 * The rows written in the running transaction: per BO, row id to field values.
	 */
	private final Map<BoHomeImpl, Map<Long, Map<String, Object>>> written = new LinkedHashMap<BoHomeImpl, Map<Long, Map<String, Object>>>();

	@Override
	public boolean isOpen() {
		return open;
	}

	@Override
	public BoTransaction getTransaction() {
		return transaction;
	}

	boolean inTransaction() {
		return transaction != null && transaction.isActive();
	}

	/**
	 * The rows of the BO written in the running transaction.
	 */
	Map<Long, Map<String, Object>> written(BoHomeImpl home) {
		return written.computeIfAbsent(home, h -> new HashMap<Long, Map<String, Object>>());
	}

	void begin() {
		transaction = new BoTransactionImpl();
	}

	void commit() {
		for (Map.Entry<BoHomeImpl, Map<Long, Map<String, Object>>> e : written.entrySet()) {
			e.getKey().store(e.getValue());
		}
		written.clear();
		transaction.end();
	}

	void rollback() {
		written.clear();
		if (transaction != null) {
			transaction.end();
		}
	}

	void clear() {
		written.clear();
		transaction = null;
	}

	/**
	 * Rows of a transaction still running are dropped.
	 */
	void close() {
		rollback();
		open = false;
	}
}
