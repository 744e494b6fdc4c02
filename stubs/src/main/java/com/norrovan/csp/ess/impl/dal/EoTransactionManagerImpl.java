// Stand-in for the platform: nested-safe transactions on entity sessions.
package com.norrovan.csp.ess.impl.dal;

import com.norrovan.csp.common.base.util.TransactionTracker;
import com.norrovan.csp.dal.api.EoSession;
import com.norrovan.csp.dal.api.EoTransactionManager;

/**
 * Only the call that started a transaction commits it; inner begin/commit pairs join the running one.
 */
public class EoTransactionManagerImpl implements EoTransactionManager {

	@Override
	public TransactionTracker beginTransaction(EoSession session) {
		EoSessionImpl s = (EoSessionImpl) session;
		if (s.isTransactionActive()) {
			return new TransactionTracker(false);
		}
		s.beginTransaction();
		return new TransactionTracker(true);
	}

	@Override
	public void commitTransaction(EoSession session, TransactionTracker tracker) {
		EoSessionImpl s = (EoSessionImpl) session;
		if (tracker != null && tracker.isNewTransaction() && s.isTransactionActive()) {
			s.getSession().getTransaction().commit();
		}
	}

	/**
	 * Rolls back whatever transaction runs on the session; a null or closed session is ignored.
	 */
	@Override
	public void rollbackTransaction(EoSession session) {
		EoSessionImpl s = (EoSessionImpl) session;
		if (s == null || !s.isOpen()) {
			return;
		}
		if (s.isTransactionActive()) {
			s.getSession().getTransaction().rollback();
		}
		s.getSession().clear();
	}
}
