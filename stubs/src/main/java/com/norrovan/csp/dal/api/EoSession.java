// Stand-in for the platform: a session on the entity store.
package com.norrovan.csp.dal.api;

public interface EoSession {

	EoTransaction beginTransaction();

	void close();
}
