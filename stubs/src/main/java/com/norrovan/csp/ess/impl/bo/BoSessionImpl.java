// Stand-in for the platform: a business-object session; rows written in its transaction stay here until commit.
package com.norrovan.csp.ess.impl.bo;

import com.norrovan.csp.bo.api.BoSession;
import com.norrovan.csp.bo.api.BoTransaction;
import com.norrovan.csp.ess.api.messageBus.IMessage.MessageType;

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

	/**
	 * What the running transaction did to each row written: BO_INSERT, BO_UPDATE or BO_DELETE.
	 */
	private final Map<BoHomeImpl, Map<Long, MessageType>> changes = new LinkedHashMap<BoHomeImpl, Map<Long, MessageType>>();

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

	/**
	 * What the running transaction did to the BO's rows.
	 */
	Map<Long, MessageType> changes(BoHomeImpl home) {
		return changes.computeIfAbsent(home, h -> new LinkedHashMap<Long, MessageType>());
	}

	/**
	 * Records a row change, keeping the net effect: a row inserted and then updated is an insert, one
	 * inserted and then deleted is no change.
	 */
	void changed(BoHomeImpl home, Long id, MessageType type) {
		MessageType before = changes(home).get(id);
		if (before == MessageType.BO_INSERT && type == MessageType.BO_DELETE) {
			changes(home).remove(id);
			written(home).remove(id);
		} else if (before != MessageType.BO_INSERT) {
			changes(home).put(id, type);
		}
	}

	void begin() {
		transaction = new BoTransactionImpl();
	}

	void commit() {
		for (Map.Entry<BoHomeImpl, Map<Long, Map<String, Object>>> e : written.entrySet()) {
			e.getKey().store(e.getValue(), changes(e.getKey()));
		}
		written.clear();
		changes.clear();
		transaction.end();
	}

	void rollback() {
		written.clear();
		changes.clear();
		if (transaction != null) {
			transaction.end();
		}
	}

	void clear() {
		written.clear();
		changes.clear();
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
