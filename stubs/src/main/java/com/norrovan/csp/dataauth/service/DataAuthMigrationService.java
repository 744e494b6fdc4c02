// Stand-in for the platform: brings the app's data-authorisation rules into the enterprise store at startup.
package com.norrovan.csp.dataauth.service;

import com.norrovan.csp.dal.api.EoSession;
import com.norrovan.csp.dal.api.EoTransaction;
import com.norrovan.csp.dal.api.exception.DataAuthException;

/**
 * The stand-in's rules are seeded with the platform data, so there is nothing to convert: the
 * migration only runs its (empty) transaction on the session, failing when the store cannot.
 */
public final class DataAuthMigrationService {

	private DataAuthMigrationService() {
	}

	public static void process(EoSession session) throws DataAuthException {
		try {
			EoTransaction transaction = session.beginTransaction();
			transaction.commit();
		} catch (RuntimeException e) {
			throw new DataAuthException("data-auth rule migration failed", e);
		}
	}
}
