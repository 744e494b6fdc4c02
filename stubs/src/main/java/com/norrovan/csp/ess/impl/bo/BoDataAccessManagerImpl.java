// Stand-in for the platform: hands out business-object sessions (per web request, per thread, local) and the data-auth services.
package com.norrovan.csp.ess.impl.bo;

import com.norrovan.csp.bo.api.BoDataAccessManager;
import com.norrovan.csp.bo.api.BoDataAuthManagement;
import com.norrovan.csp.bo.api.BoDataAuthorization;
import com.norrovan.csp.bo.api.BoSession;

import java.util.ArrayList;
import java.util.List;

public class BoDataAccessManagerImpl implements BoDataAccessManager {

	private static final ThreadLocal<BoSessionImpl> webSession = new ThreadLocal<BoSessionImpl>();

	private static final ThreadLocal<BoSessionImpl> threadSession = new ThreadLocal<BoSessionImpl>();

	/**
	 * The thread's sessions other than the web request's, closed by closeAllLocalBoSessions.
	 */
	private static final ThreadLocal<List<BoSessionImpl>> localSessions = ThreadLocal.withInitial(ArrayList::new);

	private final BoDataAuthorization dataAuthorization = new BoDataAuthorizationImpl();

	private final BoDataAuthManagement dataAuthManagement = new BoDataAuthManagement() {
	};

	private volatile String idMoveProcessingRequirement;

	@Override
	public BoSession getBoSession() {
		BoSessionImpl session = webSession.get();
		if (session != null && session.isOpen()) {
			return session;
		}
		session = threadSession.get();
		if (session == null || !session.isOpen()) {
			session = (BoSessionImpl) createLocalBoSession();
			threadSession.set(session);
		}
		return session;
	}

	@Override
	public BoSession createLocalBoSession() {
		BoSessionImpl session = new BoSessionImpl();
		localSessions.get().add(session);
		return session;
	}

	/**
	 * Leaves the web request's session open; a null session is ignored.
	 */
	@Override
	public void closeBoSession(BoSession session) {
		if (session == null || session == webSession.get()) {
			return;
		}
		((BoSessionImpl) session).close();
		if (threadSession.get() == session) {
			threadSession.remove();
		}
		localSessions.get().remove(session);
	}

	@Override
	public BoSession getSessionForWebRequest() {
		BoSessionImpl session = webSession.get();
		if (session == null || !session.isOpen()) {
			session = new BoSessionImpl();
			webSession.set(session);
		}
		return session;
	}

	@Override
	public void privCloseBoSession(BoSession session) {
		if (session == null) {
			return;
		}
		((BoSessionImpl) session).close();
		if (webSession.get() == session) {
			webSession.remove();
		}
	}

	@Override
	public void closeAllLocalBoSessions() {
		for (BoSessionImpl session : localSessions.get()) {
			session.close();
		}
		localSessions.remove();
		threadSession.remove();
	}

	@Override
	public BoDataAuthorization getDataAuthorization() {
		return dataAuthorization;
	}

	@Override
	public BoDataAuthManagement getDataAuthManagement() {
		return dataAuthManagement;
	}

	@Override
	public String getEnterpriseSettingIdMoveProcessingRequirement(BoSession session) {
		return idMoveProcessingRequirement;
	}

	@Override
	public void setEnterpriseSettingIdMoveProcessingRequirement(BoSession session, String value) {
		idMoveProcessingRequirement = value;
	}
}
