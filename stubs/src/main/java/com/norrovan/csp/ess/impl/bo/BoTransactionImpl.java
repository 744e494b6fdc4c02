// Stand-in for the platform: the transaction of a business-object session.
package com.norrovan.csp.ess.impl.bo;

import com.norrovan.csp.bo.api.BoTransaction;

public class BoTransactionImpl implements BoTransaction {

	private volatile boolean active = true;

	@Override
	public boolean isActive() {
		return active;
	}

	void end() {
		active = false;
	}
}
