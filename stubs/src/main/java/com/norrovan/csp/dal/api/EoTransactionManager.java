// Stand-in for the platform: nested-safe transactions on entity sessions.
package com.norrovan.csp.dal.api;

import com.norrovan.csp.common.base.util.TransactionTracker;

public interface EoTransactionManager {

	TransactionTracker beginTransaction(EoSession session);

	void commitTransaction(EoSession session, TransactionTracker tracker);

	void rollbackTransaction(EoSession session);
}
