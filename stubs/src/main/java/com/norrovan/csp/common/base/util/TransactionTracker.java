// Stand-in for the platform: handle returned by beginTransaction and given back to commitTransaction.
package com.norrovan.csp.common.base.util;

public class TransactionTracker {

	/** True when beginTransaction started the transaction, false when one was already running. */
	private final boolean newTransaction;

	public TransactionTracker(boolean newTransaction) {
		this.newTransaction = newTransaction;
	}

	public boolean isNewTransaction() {
		return newTransaction;
	}
}
