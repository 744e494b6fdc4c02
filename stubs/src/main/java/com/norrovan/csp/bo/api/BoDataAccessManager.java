// Stand-in for the platform: hands out business-object sessions and the data-auth services.
package com.norrovan.csp.bo.api;

public interface BoDataAccessManager {

	/**
	 * The session bound to the current request or thread, created on first use.
	 */
	BoSession getBoSession();

	/**
	 * A new session of the current thread, closed by closeBoSession or closeAllLocalBoSessions.
	 */
	BoSession createLocalBoSession();

	void closeBoSession(BoSession session);

	/**
	 * The session of the current web request, created on first use.
	 */
	BoSession getSessionForWebRequest();

	/**
	 * Closes the web request's session, which closeBoSession leaves open.
	 */
	void privCloseBoSession(BoSession session);

	void closeAllLocalBoSessions();

	BoDataAuthorization getDataAuthorization();

	BoDataAuthManagement getDataAuthManagement();

	String getEnterpriseSettingIdMoveProcessingRequirement(BoSession session);

	void setEnterpriseSettingIdMoveProcessingRequirement(BoSession session, String value);
}
