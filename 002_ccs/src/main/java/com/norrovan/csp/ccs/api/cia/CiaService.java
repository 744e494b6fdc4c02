package com.norrovan.csp.ccs.api.cia;

import com.norrovan.csp.ccs.api.common.Result;

import java.util.List;
import java.util.Map;

/**
 * Account, token and organization calls. Every outcome comes back wrapped in a Result, never as a
 * bare value.
 */
public interface CiaService {
	/**
	 * client认证
	 * @param username 用户名
	 * @param password 密码
	 * @return 认证结果中的参数
	 */
	public Result<String> clientAuth(String username, String password);

	/**
	 * client认证
	 * @param username 用户名
	 * @param password 密码
	 * @return 认证结果中的参数
	 */
	public Result<String> clientAuth(String username, String password, String entpointId);
	
	/**
	 * Takes the same inputs as clientAuth, but returns a map of strings rather than a single
	 * string.
	 */
	public Result<Map<String, String>> clientAuth2(String username, String password);
	
	/**
	 * Map-returning form of the three-argument clientAuth, with the extra entpointId.
	 */
	public Result<Map<String, String>> clientAuth2(String username, String password, String entpointId);

	/**
	 * 普通登录调用方法
	 * @param username 用户名
	 * @param password 密码
	 */
	public Result<String> sigin(String username, String password,String authCode);
	
	/**
	 * Takes the same inputs as sigin, but returns a map of strings rather than a single string.
	 */
	public Result<Map<String, String>> sigin2(String username, String password, String authCode);

	/**
	 * AccessToken获取用户信息，在用户登录调用时，执行Login方法后，再调用本方法可以获取到用户信息
	 * 
	 * @param accessToken 登录注册返回的Token
	 * @return 获取到的用户信息
	 */
	public Result<UserInfo> getUserInfoByToken(String accessToken);

	/**
	 * 校验appId是否已经授权给当前企业
	 * @param token 登录注册返回的Token
	 * @return 当前应用是否已经授权给当前企业
	 */
	public Result<Boolean> checkAppAuthorization(String token);

	/**
	 * 退出登录方法
	 * @return 退出结果:成功、失败
	 */
	public Result<Boolean> logout();
    
	/**
	 * Overload that adds the withOrgs flag. The one-argument form passes no such flag.
	 */
	public Result<UserInfo> getUserInfoByToken(String accessToken, boolean withOrgs);
	
	/**
	 * orgId is a boxed Long, so callers may pass null.
	 */
	public Result<TokenInfo> getTokenByCode(String code, Long orgId);
	
	public Result<OrgUserInfo> getOrgUserInfoById(Long orgId, Long userId);
	
	public Result<Map<String, String>> extendToken(String token);
	
	public Result<List<OrgSubscription>> getOrgSubscription(String token);
	
	/**
	 * Looks up by orgId, where getOrgSubscription looks up by token.
	 */
	public Result<List<OrgSubscription>> getOrgSubscriptionById(String orgId);
	
	public Result<Map<String, String>> authorizedByJsonp(Map<String, String> headers);
	
	/**
	 * Interface methods are public with or without the modifier, so these match the ones above.
	 */
	Result<String> changeTokenOrg(Long orgId);
	
	Result<Boolean> authUser(String userId, String appId);
	
	Result<Boolean> unAuthUser(String userId, String appId);
	
	Result<Boolean> changePass(String oldPass, String newPass, String passwordLevel);
	
	Result<Organization> getOrganization(String token);
	
	/**
	 * 添加(设置)某个用户为该企业的大管理员
	 * @param userId 用户ID
	 * @return 操作结果(成功、失败)
	 */
	public Result<Boolean> setOrgManager(Long userId);

	/**
	 * 取消某个用户为该企业的大管理员
	 * @param userId 用户ID
	 * @return 操作结果(成功、失败)
	 */
	public Result<Boolean> cancelOrgManager(Long userId);

	/**
	 * 设置指定用户成为指定应用的管理员
	 * @param appId 三方应用ID
	 * @param userId 用户ID
	 * @return 操作结果(成功、失败)
	 */
	public Result<Boolean> setAppManager(Long appId, Long userId);

	/**
	 * 取消指定用户的指定应用的管理员
	 * @param appId 三方应用ID
	 * @param userId 用户ID
	 * @return 操作结果(成功、失败)
	 */
	public Result<Boolean> cancelAppManager(Long appId, Long userId);
}
