// Stand-in for the platform: a transaction on an entity session.
package com.norrovan.csp.dal.api;

public interface EoTransaction {

	void commit();

	void rollback();
}
