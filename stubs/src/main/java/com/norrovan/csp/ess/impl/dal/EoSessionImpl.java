// Stand-in for the platform: an entity session, wrapping a Hibernate session on the in-memory store.
package com.norrovan.csp.ess.impl.dal;

import com.norrovan.csp.dal.api.EoSession;
import com.norrovan.csp.dal.api.EoTransaction;

import org.hibernate.Session;

public class EoSessionImpl implements EoSession {

	private final Session session;

	EoSessionImpl(Session session) {
		this.session = session;
	}

	public Session getSession() {
		return session;
	}

	public boolean isOpen() {
		return session.isOpen();
	}

	public boolean isTransactionActive() {
		return session.isOpen() && session.getTransaction().isActive();
	}

	@Override
	public EoTransaction beginTransaction() {
		return new EoTransactionImpl(this, session.beginTransaction());
	}

	/**
	 * Rolls back a transaction still running, so its connection goes back to the pool clean.
	 */
	@Override
	public void close() {
		if (!session.isOpen()) {
			return;
		}
		if (session.getTransaction().isActive()) {
			session.getTransaction().rollback();
		}
		session.close();
	}
}
