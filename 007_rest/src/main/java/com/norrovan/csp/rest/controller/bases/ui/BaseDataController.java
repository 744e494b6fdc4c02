/*
 * Filters a list of object ids down to those a user is permitted to access for a given entity and
 * privilege. The POST endpoint unpacks a JSON map and delegates to the GET endpoint, which does
 * all the work. The GET endpoint validates the user id, entity name, id list and privilege before
 * opening a BoSession. It then runs the existence and permission checks inside one transaction: it
 * commits on success, rolls back on any exception, and closes the session in every case. The
 * static dataAuthService is looked up once, when the class loads, and is shared by all requests.
 */
package com.norrovan.csp.rest.controller.bases.ui;

import com.norrovan.csp.appmanager.AppWorkManager;
import com.norrovan.csp.bo.api.BoDataAuthorization;
import com.norrovan.csp.bo.api.BoSession;
import com.norrovan.csp.bo.api.exception.BOExceptionUtils;
import com.norrovan.csp.common.base.dataauth.DataAuthPrivilege;
import com.norrovan.csp.common.base.exception.RestMessageIdEnum;
import com.norrovan.csp.common.base.exception.ServiceAppException;
import com.norrovan.csp.common.base.exception.ServiceServerException;
import com.norrovan.csp.common.base.util.TransactionTracker;
import com.norrovan.csp.common.base.util.ValidateAccess;
import com.norrovan.csp.rest.controller.BaseController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

/**
 * 业务数据访问控制器.
 */
@ValidateAccess
public class BaseDataController extends BaseController {

	//数据权限服务
	private static final BoDataAuthorization dataAuthService = AppWorkManager.getBoDataAccessManager().getDataAuthorization();
	
	/**
	 * 指定实体、用户与操作，检查实体Id集合，返回有权限的实体Id列表.<br/>
	 * 如有实体Id没有权限，直接移除该id。
	 * <pre>
	 * URL: 
	 * POST .../idfilter
	 * Json参数：
	 * {
	 * 	"userId":"3000535546",
	 * 	"entity":"borrow", 	实体名称
	 * 	"privilege":"SELECT", 	操作模式
	 * 	"objIds":"2001060645,2001060646,2001060647" 对象id列表
	 * }
	 * 返回值：
	 * 过滤后的id列表
	 * [1001005098,1001005099]
	 * </pre>
	 * @param 	para 	参数：userId（用户id，必填）、entity（实体名称）、privilege（操作模式,取值：SELECT、UPDATE、DELETE）、objIds（逗号分隔的原id列表）
	 * @return 有权限的id列表
	 * @throws ServiceAppException
	 * @throws ServiceServerException 
	 */
	@POST
	@Path("/idfilter")
	@Consumes({MediaType.APPLICATION_JSON})
	public List<Long> idfilter(Map<String, Object> para) throws ServiceAppException, ServiceServerException{
		Long userId = null;
		try{
			// toString accepts a JSON number or string alike; e.g. "3000535546" becomes
			// 3000535546L, while "abc" or an absent key is reported as INVALID_PARAMETER with the
			// raw value.
			userId = Long.parseLong(para.get("userId").toString());
		}catch(Exception e){
			throw new ServiceAppException(RestMessageIdEnum.INVALID_PARAMETER, 
						Arrays.asList("userId", para.get("userId")).toArray());
		}
		
		String entity = (String)para.get("entity");
		String privilege = (String)para.get("privilege");
		// objIds goes through toString, so a single bare JSON number works as well as a
		// comma-separated string.
		String objIds = para.get("objIds").toString();
		
		return idfilter(userId, entity, privilege, objIds);
	}	
	
	/**
	 * 查看用户对指定实体的对象是否有对应的权限，3种取值：SELECT、UPDATE、DELETE.
	 * <pre>
	 * URL：
	 * GET .../idfilter
	 * 参数：userId、entity、privilege、objIds
	 * 返回值：
	 * 过滤后的id列表
	 * [1001005098,1001005099]
	 * </pre>
	 * @param 	userId 	参数：Long，用户id
	 * @param 	entity 	参数：String，实体名称
	 * @param 	privilege 	参数：String，操作模式,取值：SELECT、UPDATE、DELETE
	 * @param 	objIds 	参数：String，逗号分隔的原id列表
	 * @return 有权限的id列表
	 */
	@GET
	@Path("/idfilter")
	@Consumes({MediaType.APPLICATION_JSON})
	public List<Long> idfilter(
			@QueryParam("userId") Long userId, 
			@QueryParam("entity") String entity, 
			@QueryParam("privilege") String privilege, 
			@QueryParam("objIds") String objIds) throws ServiceAppException, ServiceServerException{
		
		// Checks run in a fixed order (userId, entity, objIds, privilege), and only the first
		// failing parameter is reported.
		if(userId == null){
			throw new ServiceAppException(RestMessageIdEnum.INVALID_PARAMETER, 
					Arrays.asList("userId", userId).toArray());
		}

		// 校验实体
		if (appMetadataManager.getEntityByName(entity) == null) {
			throw new ServiceAppException(RestMessageIdEnum.INVALID_PARAMETER,
					Arrays.asList("entity", entity).toArray());
		}
		
		List<Long> idList = new ArrayList<Long>();
		// A null objIds returns an empty list without checking privilege or touching the session.
		if(objIds == null){
			return idList;
		}
		// The split does not trim, so "1, 2" fails on " 2", and an empty objIds fails on "".
		for(String strId : objIds.split(",")){
			try{
				Long id = Long.parseLong(strId);
				idList.add(id);
			}catch(NumberFormatException e){
				throw new ServiceAppException(RestMessageIdEnum.INVALID_PARAMETER, 
						Arrays.asList("objIds", strId).toArray());
			}
		}
		
		DataAuthPrivilege prvl = null;
		//数据权限 取值：SELECT(查看)、UPDATE(更新)、DELETE(删除)
		if("SELECT".equals(privilege)){
			prvl = DataAuthPrivilege.SELECT;
		}else if("UPDATE".equals(privilege)){
			prvl = DataAuthPrivilege.UPDATE;
		}else if("DELETE".equals(privilege)){
			prvl = DataAuthPrivilege.DELETE;
		}else{
			throw new ServiceAppException(RestMessageIdEnum.INVALID_PARAMETER, 
					Arrays.asList("privilege", privilege).toArray());
		}
		
		// The session is opened only after all input validation has passed, so invalid requests
		// never acquire one.
		BoSession cspSession = dalManager.getBoSession();
		List<Long> list = null;
		TransactionTracker tracker = tranxManager.beginTransaction(cspSession);
		try{
			//用户是否存在于该租户下
			if(!dataAuthService.isExistentUser(cspSession, userId)) {
				// This exception is caught by the catch below, so the transaction is rolled back
				// before the exception reaches BOExceptionUtils.
				throw new ServiceAppException(RestMessageIdEnum.INVALID_PARAMETER, Arrays.asList("userId", userId).toArray());
			}
			list = dataAuthService.isEoAuthorizedList(cspSession, entity, userId, prvl, idList, true, null);
			tranxManager.commitTransaction(cspSession, tracker);
		}catch(Exception e){
			// Rollback comes before checkAndThrowSQLException, so the transaction is ended
			// whatever that call then throws.
			tranxManager.rollbackTransaction(cspSession);
			BOExceptionUtils.checkAndThrowSQLException(e);
		}finally{
			// Closing in finally releases the session on both the commit path and the rollback
			// path.
			dalManager.closeBoSession(cspSession);
		}
		
		return list;
	}
}
