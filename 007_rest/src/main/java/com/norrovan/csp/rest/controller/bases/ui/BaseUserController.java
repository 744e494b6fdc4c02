/*
 * REST endpoints for the signed-in user: session and profile data, password change, logout, and
 * the boss links between users, read or changed either for the caller or for a user id in the
 * path. Every data endpoint takes a BoSession, begins a transaction, delegates to the shared
 * UserAffiliate, commits on success, rolls back and rethrows on any exception, and closes the
 * session in finally. The caller-scoped boss add and remove calls run the delegate under the
 * super-user request context and restore the caller's context afterwards. The id-scoped add and
 * remove calls instead check super-user status themselves whenever the target is not the caller.
 */
package com.norrovan.csp.rest.controller.bases.ui;

import com.norrovan.csp.appmanager.AppWorkManager;
import com.norrovan.csp.apprequest.api.AppRequestContext;
import com.norrovan.csp.bo.api.BoSession;
import com.norrovan.csp.ccs.api.cia.CiaService;
import com.norrovan.csp.ccs.api.common.EnterpriseContext;
import com.norrovan.csp.ccs.api.common.Result;
import com.norrovan.csp.ccs.impl.CcsUtilManager;
import com.norrovan.csp.common.base.dataauth.UserId;
import com.norrovan.csp.common.base.exception.RestMessageIdEnum;
import com.norrovan.csp.common.base.exception.ServerException;
import com.norrovan.csp.common.base.exception.ServiceAppException;
import com.norrovan.csp.common.base.exception.ServiceServerException;
import com.norrovan.csp.common.base.util.TransactionTracker;
import com.norrovan.csp.common.base.util.ValidateAccess;
import com.norrovan.csp.dataauth.api.UserAffiliate;
import com.norrovan.csp.rest.api.exceptions.DaoException;
import com.norrovan.csp.rest.controller.BaseController;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@ValidateAccess
public class BaseUserController extends BaseController{
	/**
	 * Fetched once when the controller is built and shared by every endpoint below, so all user
	 * and boss work goes through this one delegate.
	 */
	private UserAffiliate user = AppWorkManager.getUserAffiliate();
	
	@GET @Path("/session")
	public Map<String, String> getSession(@Context HttpServletRequest httpRequest) throws DaoException{
		// The values are read straight from the servlet request; no BoSession or transaction is
		// opened for this endpoint.
		HttpSession session = httpRequest.getSession();
		
		if(session == null){
			throw new DaoException("Session not found");
		}
		
		// LinkedHashMap keeps insertion order, so the result always lists id before path.
		Map<String, String> map = new LinkedHashMap<String, String>();
		map.put("id", session.getId());
		map.put("path", httpRequest.getContextPath());
		
		return map;
	}
	
	@GET @Path("/info")
	public Map<String, Object> getUserInfo() throws ServiceAppException, ServerException{
		Map<String, Object> map = null;
		
		// The session is taken before the try block, so a failure here leaves nothing to roll back
		// or close.
		BoSession cspSession = dalManager.getBoSession();
		TransactionTracker tracker = tranxManager.beginTransaction(cspSession);
		
		try{
			map = user.getUserInfo(cspSession);
			tranxManager.commitTransaction(cspSession, tracker);
		}catch(Exception e){
			// Rollback comes before the rethrow, and the finally block closes the session on both
			// the success path and the failure path. The catch of Exception can rethrow e because
			// the compiler narrows it to what the try body can throw.
			tranxManager.rollbackTransaction(cspSession);
			throw e;
		}finally{
			dalManager.closeBoSession(cspSession);
		}
		
		return map;
	}
	
	// The passwords come as a form in the body, so that no URL carries them into logs.
	@PUT @Path("/password")
	@Consumes(MediaType.APPLICATION_FORM_URLENCODED)
	public Response changePassword(
			@FormParam("oldPass") String oldPass,
			@FormParam("newPass") String newPass) throws ServiceAppException{
		
		// The strength level comes only from the new password's length: under 6 characters gives
		// "1", 6 to 8 gives "2", and 9 or more gives "3". For example, a 7-character password is
		// sent as "2" and a 12-character one as "3".
		CiaService cia = CcsUtilManager.getCiaService();
		//取得密码级别
		String passLevel = "1";
		int len = newPass.length();
		if(len < 6)
		{
			passLevel = "1";
		}
		else if (len >= 6 && len <= 8)
		{
			passLevel = "2";
		}
		else
			passLevel = "3";
		
		// Any result that is not OK becomes a ServiceAppException whose only message argument is
		// the result's string form. A successful change returns an empty 200 response.
		Result<Boolean> result = cia.changePass(oldPass, newPass, passLevel);
		
		if(!result.isOK()){
			throw new ServiceAppException(RestMessageIdEnum.USER_CHAHGE_PASSWORD_FAILURE, 
					Arrays.asList(result.toString()).toArray()); 
		}
		
		return Response.ok().build();
	}
	
	@GET @Path("/logout")
	public Response logout(){
		// The login key is read before cia.logout() runs, so it is still in hand for logoutKey
		// afterwards.
		String loginKey = EnterpriseContext.getLoginKey();
		
		CiaService cia = CcsUtilManager.getCiaService();
		cia.logout();
		
		// With no login key, only the CIA logout runs and the authentication manager is not
		// called.
		if(loginKey != null){
			this.authenticationManager.logoutKey(loginKey);
		}

		return Response.ok().build();
	}
	
	@POST @Path("/boss")
	public Response addBoss(
			@QueryParam("userids") String userids,
			@QueryParam("isAppend") boolean isAppend) throws ServiceAppException, ServiceServerException{
		// The boss list being changed is always the caller's own, taken from the REST context and
		// not from the request.
		Long userId = this.getRestContext().getMe();
		
		List<Long> bossIds = getIdListFromString(userids);
		
		// The current user id and the web flag must be captured before the switch below, because
		// the finally block needs both to put the original context back.
		Long oldUserId = AppRequestContext.getAppRequestContext().getCurrUserId();
		boolean isWebRequest = AppRequestContext.getAppRequestContext().isWebRequest();
		// From here on the thread's request context runs as the super user, so the delegate call
		// acts with super-user rights.
		AppRequestContext.getLocalAppRequestContext(UserId.APP_SUPER_USER_ID);
		
		BoSession session = this.dalManager.getBoSession();
		
		TransactionTracker tracker = tranxManager.beginTransaction(session);
		try{
			// isAppend is passed through unchanged. A missing query parameter binds as false.
			this.user.addBoss(session, userId, bossIds, isAppend);
			tranxManager.commitTransaction(session, tracker);
		}catch(Exception e){
			tranxManager.rollbackTransaction(session);
			throw e; 
		}finally{
			// The restore sits in finally so that the caller's context returns whether the commit
			// succeeded or an exception was rethrown. It uses the web or local variant to match
			// how the request came in.
			if(isWebRequest){
				AppRequestContext.getAppRequestContextForWeb(oldUserId);	
			}else{
				AppRequestContext.getLocalAppRequestContext(oldUserId);
			}
			
			this.dalManager.closeBoSession(session);
		}
		
		return Response.ok().build();
	}
	
	@DELETE @Path("/boss")
	public Response removeBoss(
			@QueryParam("userids") String userids) throws ServiceAppException, ServiceServerException{
		Long userId = this.getRestContext().getMe();
		
		List<Long> bossIds = getIdListFromString(userids);
		
		// The same context switch and restore as in the caller-scoped add apply here, now around
		// the removal.
		Long oldUserId = AppRequestContext.getAppRequestContext().getCurrUserId();
		boolean isWebRequest = AppRequestContext.getAppRequestContext().isWebRequest();
		AppRequestContext.getLocalAppRequestContext(UserId.APP_SUPER_USER_ID);
		
		BoSession session = this.dalManager.getBoSession();
		
		TransactionTracker tracker = tranxManager.beginTransaction(session);
		try{
			// Only the ids parsed from userids are passed for removal from the caller's boss list.
			this.user.removeBoss(session, userId, bossIds);	
			tranxManager.commitTransaction(session, tracker);
		}catch(Exception e){
			tranxManager.rollbackTransaction(session);
			throw e; 
		}finally{
			if(isWebRequest){
				AppRequestContext.getAppRequestContextForWeb(oldUserId);	
			}else{
				AppRequestContext.getLocalAppRequestContext(oldUserId);
			}
			
			this.dalManager.closeBoSession(session);
		}
		
		return Response.ok().build();
	}
	
	@GET @Path("/boss")
	public List<Map<String, Object>> getDirectBoss(@QueryParam("attrs") String attrs) throws ServiceAppException, ServiceServerException{
		Long userId = this.getRestContext().getMe();
		
		String[] attrList = null;
		// The attribute names are comma-separated, so "name,mail" becomes ["name", "mail"]. A
		// missing attrs passes null through to the delegate, and the delegate decides what null
		// means.
		if(attrs != null){
			attrList = attrs.split(",");
		}
		
		List<Map<String, Object>> list = null;
		BoSession cspSession = dalManager.getBoSession();
		TransactionTracker tracker = tranxManager.beginTransaction(cspSession);
		try{
			// This method returns the delegate's list as is. The transaction is still committed
			// even though this is a read.
			list = user.getDirectBoss(cspSession, userId, attrList);
			tranxManager.commitTransaction(cspSession, tracker);
		}catch(Exception e){
			tranxManager.rollbackTransaction(cspSession);
			throw e;
		}finally{
			dalManager.closeBoSession(cspSession);
		}
		
		return list;
	}
	
	@GET @Path("/allboss")
	public List<Map<String, Object>> getAllBoss(@QueryParam("attrs") String attrs) throws ServiceAppException, ServiceServerException{
		Long userId = this.getRestContext().getMe();
		
		String[] attrList = null;
		if(attrs != null){
			attrList = attrs.split(",");
		}
		
		List<Map<String, Object>> list = null;
		BoSession cspSession = dalManager.getBoSession();
		TransactionTracker tracker = tranxManager.beginTransaction(cspSession);
		try{
			// This endpoint has the same shape as getDirectBoss but calls getAllBoss on the
			// delegate.
			list = user.getAllBoss(cspSession, userId, attrList);
			tranxManager.commitTransaction(cspSession, tracker);
		}catch(Exception e){
			tranxManager.rollbackTransaction(cspSession);
			throw e;
		}finally{
			dalManager.closeBoSession(cspSession);
		}
		
		return list;
	}
	
	
	@POST @Path("/boss/{id}")
	public Response addBoss(
			@PathParam("id") Long userId, 
			@QueryParam("userids") String userids,
			@QueryParam("isAppend") boolean isAppend) throws ServiceAppException, ServiceServerException{
		List<Long> bossIds = getIdListFromString(userids);
		
		// Unlike the caller-scoped add, this path does not switch the request context to the super
		// user. Permission is checked directly instead.
		Long currUserId  = this.getRestContext().getMe();
		
		// The session comes from createLocalBoSession, while the other endpoints use getBoSession.
		// The permission check below runs on this session before any transaction is begun.
		BoSession session = this.dalManager.createLocalBoSession();
		// Acting on your own id needs no further check. Acting on another id requires the caller
		// to be a super user.
		if(!currUserId.equals(userId)){
			if(!dataAuthService.isSuperUser(session, currUserId)){
				// The session is closed by hand here because the try/finally that normally closes
				// it has not been entered yet.
				this.dalManager.closeBoSession(session);
				throw new ServiceAppException(RestMessageIdEnum.DATA_AUTH_PERMISSION_DENIED, 
						new Object[]{"Only super user can add boss for other user"});
			}
		}
		
		TransactionTracker tracker = tranxManager.beginTransaction(session);
		try{
			this.user.addBoss(session, userId, bossIds, isAppend);
			tranxManager.commitTransaction(session, tracker);
		}catch(Exception e){
			tranxManager.rollbackTransaction(session);
			throw e; 
		}finally{
			this.dalManager.closeBoSession(session);
		}
			
		return Response.ok().build();
	}
	
	@DELETE @Path("/boss/{id}")
	public Response removeBoss(
			@PathParam("id") Long userId, 
			@QueryParam("userids") String userids) throws ServiceAppException, ServiceServerException{
		List<Long> bossIds = getIdListFromString(userids);
		
		Long currUserId  = this.getRestContext().getMe();
		
		// The rule matches the id-scoped add: only a super user may remove bosses for someone
		// else, and the session is closed before the denial is thrown.
		BoSession session = this.dalManager.getBoSession();
		if(!currUserId.equals(userId)){
			if(!dataAuthService.isSuperUser(session, currUserId)){
				this.dalManager.closeBoSession(session);
				throw new ServiceAppException(RestMessageIdEnum.DATA_AUTH_PERMISSION_DENIED, 
						new Object[]{"Only super user can remove boss for other user"});
			}
		}
		
		TransactionTracker tracker = tranxManager.beginTransaction(session);
		try{
			this.user.removeBoss(session, userId, bossIds);	
			tranxManager.commitTransaction(session, tracker);
		}catch(Exception e){
			tranxManager.rollbackTransaction(session);
			throw e; 
		}finally{
			this.dalManager.closeBoSession(session);
		}

		return Response.ok().build();
	}
	
	@GET @Path("/boss/{id}")
	public List<Map<String, Object>> getDirectBoss(@PathParam("id") Long userId, @QueryParam("attrs") String attrs) throws ServiceAppException, ServiceServerException{
		String[] attrList = null;
		if(attrs != null){
			attrList = attrs.split(",");
		}
		
		List<Map<String, Object>> list = null;
		BoSession cspSession = dalManager.getBoSession();
		TransactionTracker tracker = tranxManager.beginTransaction(cspSession);
		try{
			list = user.getDirectBoss(cspSession, userId, attrList);
			tranxManager.commitTransaction(cspSession, tracker);
		}catch(Exception e){
			tranxManager.rollbackTransaction(cspSession);
			throw e;
		}finally{
			dalManager.closeBoSession(cspSession);
		}
		
		return list;
	}
	
	@GET @Path("/allboss/{id}")
	public List<Map<String, Object>> getAllBoss(@PathParam("id") Long userId, @QueryParam("attrs") String attrs) throws ServiceAppException, ServiceServerException{
		String[] attrList = null;
		if(attrs != null){
			attrList = attrs.split(",");
		}
		
		List<Map<String, Object>> list = null;
		BoSession cspSession = dalManager.getBoSession();
		TransactionTracker tracker = tranxManager.beginTransaction(cspSession);
		try{
			// The logic is identical to the caller-scoped getAllBoss, but the target comes from
			// the path rather than the REST context.
			list = user.getAllBoss(cspSession, userId, attrList);
			tranxManager.commitTransaction(cspSession, tracker);
		}catch(Exception e){
			tranxManager.rollbackTransaction(cspSession);
			throw e;
		}finally{
			dalManager.closeBoSession(cspSession);
		}
		
		return list;
	}
	
	@GET @Path("/subuser/{id}")
	public List<Map<String, Object>> getDirectSubUser(@PathParam("id") Long userId, @QueryParam("attrs") String attrs) throws ServiceAppException, ServiceServerException{
		String[] attrList = null;
		if(attrs != null){
			attrList = attrs.split(",");
		}
		
		List<Map<String, Object>> list = null;
		BoSession cspSession = dalManager.getBoSession();
		TransactionTracker tracker = tranxManager.beginTransaction(cspSession);
		try{
			// This returns the delegate's direct subordinate users of the path id, filtered by the
			// same comma-split attribute list.
			list = user.getDirectSubUser(cspSession, userId, attrList);
			tranxManager.commitTransaction(cspSession, tracker);
		}catch(Exception e){
			tranxManager.rollbackTransaction(cspSession);
			throw e;
		}finally{
			dalManager.closeBoSession(cspSession);
		}
		
		return list;
	}
	
	@GET @Path("/subuser")
	public List<Map<String, Object>> getDirectSubUser(@QueryParam("attrs") String attrs) throws ServiceAppException, ServiceServerException{
		// This is the caller-scoped variant of getDirectSubUser, which takes the target from the
		// REST context.
		Long userId = this.getRestContext().getMe();
		
		String[] attrList = null;
		if(attrs != null){
			attrList = attrs.split(",");
		}
		
		List<Map<String, Object>> list = null;
		BoSession cspSession = dalManager.getBoSession();
		TransactionTracker tracker = tranxManager.beginTransaction(cspSession);
		try{
			list = user.getDirectSubUser(cspSession, userId, attrList);
			tranxManager.commitTransaction(cspSession, tracker);
		}catch(Exception e){
			tranxManager.rollbackTransaction(cspSession);
			throw e;
		}finally{
			dalManager.closeBoSession(cspSession);
		}
		
		return list;
	}
	
	@GET @Path("/allsubuser/{id}")
	public List<Map<String, Object>> getAllSubUser(@PathParam("id") Long userId, @QueryParam("attrs") String attrs) throws ServiceAppException, ServiceServerException{
		String[] attrList = null;
		if(attrs != null){
			attrList = attrs.split(",");
		}
		
		List<Map<String, Object>> list = null;
		BoSession cspSession = dalManager.getBoSession();
		TransactionTracker tracker = tranxManager.beginTransaction(cspSession);
		try{
			// This returns every subordinate user from the delegate, not only the direct ones, for
			// the path id.
			list = user.getAllSubUser(cspSession, userId, attrList);
			tranxManager.commitTransaction(cspSession, tracker);
		}catch(Exception e){
			tranxManager.rollbackTransaction(cspSession);
			throw e;
		}finally{
			dalManager.closeBoSession(cspSession);
		}
		
		return list;
	}
	
	@GET @Path("/allsubuser")
	public List<Map<String, Object>> getAllSubUser(@QueryParam("attrs") String attrs) throws ServiceAppException, ServiceServerException{
		// This is the caller-scoped variant of getAllSubUser, and it follows the same transaction
		// pattern as the other reads.
		Long userId = this.getRestContext().getMe();
		
		String[] attrList = null;
		if(attrs != null){
			attrList = attrs.split(",");
		}
		
		List<Map<String, Object>> list = null;
		BoSession cspSession = dalManager.getBoSession();
		TransactionTracker tracker = tranxManager.beginTransaction(cspSession);
		try{
			list = user.getAllSubUser(cspSession, userId, attrList);
			tranxManager.commitTransaction(cspSession, tracker);
		}catch(Exception e){
			tranxManager.rollbackTransaction(cspSession);
			throw e;
		}finally{
			dalManager.closeBoSession(cspSession);
		}
		
		return list;
	}
}
