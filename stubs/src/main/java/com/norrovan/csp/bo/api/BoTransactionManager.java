// Stand-in for the platform: begins, commits and rolls back business-object transactions.
package com.norrovan.csp.bo.api;

import com.norrovan.csp.common.base.util.TransactionTracker;

public interface BoTransactionManager {

	TransactionTracker beginTransaction(BoSession session);

	void commitTransaction(BoSession session, TransactionTracker tracker);

	void rollbackTransaction(BoSession session);

	/**
	 * Forgets the transaction state kept for the session.
	 */
	void clear(BoSession session);
}
