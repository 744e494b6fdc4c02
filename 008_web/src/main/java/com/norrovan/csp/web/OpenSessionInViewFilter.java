/*
 * Wraps each web request in BO session handling. For a non-zero current app user, it stores the
 * request in the request context and requires a BO session before passing the request on.
 * Afterwards it always tears down per-thread state: it rolls back an active transaction, closes
 * the session, clears the transaction manager, closes all local BO sessions, unregisters the
 * container security subject and clears the request context. Each step is guarded so that one
 * failure does not skip the rest. init must run before doFilter, since it fills the static
 * managers.
 */
package com.norrovan.csp.web;

import com.norrovan.csp.appmanager.AppWorkManager;
import com.norrovan.csp.apprequest.api.AppRequestContext;
import com.norrovan.csp.bo.api.BoDataAccessManager;
import com.norrovan.csp.bo.api.BoSession;
import com.norrovan.csp.bo.api.BoTransaction;
import com.norrovan.csp.bo.api.BoTransactionManager;
import com.norrovan.csp.common.base.util.ExceptionUtils;
import com.norrovan.csp.common.base.util.ValidateAccess;

import java.io.IOException;

import javax.security.auth.Subject;
import javax.security.jacc.PolicyContext;
import javax.security.jacc.PolicyContextException;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.apache.geronimo.security.ContextManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ValidateAccess
public class OpenSessionInViewFilter implements Filter
{
	private static final Logger logger = LoggerFactory
			.getLogger(OpenSessionInViewFilter.class);
	/**
	 * Static, so these are set by whichever instance's init runs and shared by all instances.
	 */
	private static BoDataAccessManager dalManager;
	private static BoTransactionManager tranxMgr;

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.servlet.Filter#init(javax.servlet.FilterConfig)
	 */
	@Override
	public void init(FilterConfig config) throws ServletException
	{
		dalManager=AppWorkManager.getBoDataAccessManager();
		tranxMgr=AppWorkManager.getBoTransactionManager();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.servlet.Filter#destroy()
	 */
	@Override
	public void destroy()
	{
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * javax.servlet.Filter#doFilter(javax.servlet.ServletRequest,
	 * javax.servlet.ServletResponse, javax.servlet.FilterChain)
	 */
	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException
	{
		logger.debug(" Filter started...... {}", ((HttpServletRequest)request).getRequestURI());
		final Thread thread = Thread.currentThread();
		String origThreadName = thread.getName();
		// Tags the pooled thread with the app id and thread id, for example "a.b-42"; the original
		// name is restored at the end of the finally block.
		thread.setName(AppWorkManager.getCurrentAppId()+"-" + thread.getId());
		
		try{
			// A current app user id of 0 bypasses session setup. The same test is repeated in
			// finally so that teardown matches setup.
			if (!AppWorkManager.getCurrAppUserId().equals(0L)){
				//记录ServletRequest
				AppRequestContext.getAppRequestContext().setHttpServletRequest((HttpServletRequest) request);
				// The session for this web request is fetched before the chain runs. A null
				// session aborts with IOException, but the finally block still cleans up.
				BoSession newSession = dalManager.getSessionForWebRequest();
		
				if (newSession == null){
					throw new IOException("New BO session creation Failed");
				}
			} else {
				logger.debug(" Filter processing skipped");
			}
			chain.doFilter(request, response);
		}finally{
			if (!AppWorkManager.getCurrAppUserId().equals(0L)){
				BoSession currSession = dalManager.getSessionForWebRequest();
				if (currSession != null) {
	                // Only an open session is rolled back and closed, and a transaction still
	                // active after the chain is rolled back, never committed here.
	                if(currSession.isOpen()){
	                	try{
	                		BoTransaction tranx=currSession.getTransaction();
	                		if (tranx!=null && tranx.isActive()){
	                			tranxMgr.rollbackTransaction(currSession);
	                		}
	                	}catch(Exception e){
	                		logger.info(ExceptionUtils.convertExceptionStackToString(e));
	                	}
			         	try{
			         		dalManager.privCloseBoSession(currSession);
			         	}catch(Exception e){
			         		logger.info(ExceptionUtils.convertExceptionStackToString(e));
			         	}
	                }
	
		         	try{
		         		// The transaction manager is cleared for the session even when the session
		         		// was already closed.
		         		tranxMgr.clear(currSession);
		         	}catch(Exception e){
		         		logger.info(ExceptionUtils.convertExceptionStackToString(e));
		         	}
				}
			}// end if
         	try{
         		// Runs for every request, including those whose user id is 0.
         		dalManager.closeAllLocalBoSessions();
         	}catch(Exception e){
         		logger.info(ExceptionUtils.convertExceptionStackToString(e));
         	}
         	
         	// unregister the subject which is used by the thread     	
         	try {
				// Removes the container subject bound to the current thread from Geronimo's
				// ContextManager once the request is done.
				Subject subject = (Subject) PolicyContext.getContext("javax.security.auth.Subject.container");
		        ContextManager.unregisterSubject(subject);				
			} catch(PolicyContextException e) {
         		logger.info(ExceptionUtils.convertExceptionStackToString(e));
			}
		
			//清空全部的RequestContext
			AppRequestContext.clear();
			thread.setName(origThreadName);
		
			
		}// end finally
	}

}
