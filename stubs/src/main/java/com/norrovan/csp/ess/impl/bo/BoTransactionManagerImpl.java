// Stand-in for the platform: begins, commits and rolls back business-object transactions.
package com.norrovan.csp.ess.impl.bo;

import com.norrovan.csp.bo.api.BoSession;
import com.norrovan.csp.bo.api.BoTransactionManager;
import com.norrovan.csp.common.base.util.TransactionTracker;

/**
 * Only the call that started a transaction commits it; inner begin/commit pairs join the running one.
 */
public class BoTransactionManagerImpl implements BoTransactionManager {

	@Override
	public TransactionTracker beginTransaction(BoSession session) {
		BoSessionImpl s = (BoSessionImpl) session;
		if (s.inTransaction()) {
			return new TransactionTracker(false);
		}
		s.begin();
		return new TransactionTracker(true);
	}

	@Override
	public void commitTransaction(BoSession session, TransactionTracker tracker) {
		BoSessionImpl s = (BoSessionImpl) session;
		if (tracker != null && tracker.isNewTransaction() && s.inTransaction()) {
			s.commit();
		}
	}

	@Override
	public void rollbackTransaction(BoSession session) {
		if (session != null) {
			((BoSessionImpl) session).rollback();
		}
	}

	@Override
	public void clear(BoSession session) {
		if (session != null) {
			((BoSessionImpl) session).clear();
		}
	}
}
