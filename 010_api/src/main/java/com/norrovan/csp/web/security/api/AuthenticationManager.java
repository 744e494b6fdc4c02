/*
 * Contract for an authentication service that supplies a JAAS LoginModule and ends sessions by
 * hash key, session id or platform user id, optionally sparing listed apps. It also copies session
 * data onto a refreshed user and decides whether an app user may call an HTTP method and URL,
 * throwing LoginException for unauthenticated requests.
 */
package com.norrovan.csp.web.security.api;

import com.norrovan.csp.ccs.api.cia.UserInfo;
import com.norrovan.csp.common.base.util.ValidateAccess;

import java.util.List;

import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;

@ValidateAccess
public interface AuthenticationManager {

  /**
   * 创建LoginModule
   */
  LoginModule createLoginModule();

  /**
   * 根据hashKey注销当前用户
   * @param hashKey 当前用户标志
   */
  void logoutKey(String hashKey);

  /**
   * 复制用户原session信息至新用户新session信息下
   * @param userInfo  新用户信息
   */
  void refreshSessionInfo(UserInfo userInfo);

  /**
   * 注销当前用户和platformUID对应的对应的除excludeAppIds中的APP外的其他APP
   */
  void logoutUserExcludeAppIds(Long platformUID, List<String> excludeAppIds);

  /**
   * 注销当前用户和platformUID对应的所有APP
   */
  void logoutUser(Long platformUID);
  
  
  /**
   * 注销sessionId
   */
  public void sessionLogout(String sessionId);
  

  /**
   * 请求是否可访问
   * 请求必须经过登录认证，否则抛出异常
   * @throws LoginException 
   */
  boolean isUrlAccessible(String appId, Long userId, String method, String url) throws LoginException;

}
