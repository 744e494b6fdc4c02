// Stand-in for the platform: a transaction on an entity session (a Hibernate transaction).
package com.norrovan.csp.ess.impl.dal;

import com.norrovan.csp.dal.api.EoTransaction;

import org.hibernate.Transaction;

public class EoTransactionImpl implements EoTransaction {

	private final EoSessionImpl session;

	private final Transaction transaction;

	EoTransactionImpl(EoSessionImpl session, Transaction transaction) {
		this.session = session;
		this.transaction = transaction;
	}

	@Override
	public void commit() {
		transaction.commit();
	}

	/**
	 * Also empties the session, whose objects may hold the rolled-back state.
	 */
	@Override
	public void rollback() {
		if (transaction.isActive()) {
			transaction.rollback();
		}
		if (session.isOpen()) {
			session.getSession().clear();
		}
	}
}
