// Stand-in for the platform: access to the enterprise's system entities (users, roles, URL rules, events, settings).
package com.norrovan.csp.enterprise.api.management;

import com.norrovan.csp.common.base.usertype.AppBaseEntity;
import com.norrovan.csp.dal.api.EoSession;

import java.util.List;

public interface EnterpriseEntityService {

	String getSettingValue(EoSession session, String settingName);

	AppBaseEntity getUserById(EoSession session, Long userId);

	String findUserNameByUserId(EoSession session, Long userId);

	boolean isSuperUser(EoSession session, Long userId);

	boolean isAppSuperUser(EoSession session, Long userId, String appId);

	boolean isAppUserActive(EoSession session, Long userId, String appId);

	AppBaseEntity getRoleById(EoSession session, Long roleId);

	AppBaseEntity getRoleByName(EoSession session, String name);

	List<AppBaseEntity> getRoleList(EoSession session);

	AppBaseEntity createRole(EoSession session, AppBaseEntity role);

	AppBaseEntity updateRole(EoSession session, AppBaseEntity role);

	void deleteRole(EoSession session, AppBaseEntity role);

	boolean hasRole(AppBaseEntity user, AppBaseEntity role);

	AppBaseEntity getUserRoleById(EoSession session, Long userRoleId);

	List<AppBaseEntity> getUserRoleList(EoSession session);

	/** Grants the role; with an app id the grant is limited to that app. */
	AppBaseEntity createUserRole(EoSession session, AppBaseEntity userRole, String appId);

	AppBaseEntity updateUserRole(EoSession session, AppBaseEntity userRole);

	void deleteUserRole(EoSession session, AppBaseEntity userRole);

	void deleteAppUserRole(EoSession session, AppBaseEntity user, AppBaseEntity role, String appId);

	List<AppBaseEntity> getUserListByAppRole(EoSession session, AppBaseEntity role, String appId);

	AppBaseEntity getUrlRuleById(EoSession session, Long urlRuleId);

	AppBaseEntity getUrlRuleByName(EoSession session, String name, String appId);

	List<AppBaseEntity> getUrlRuleList(EoSession session, String appId);

	AppBaseEntity createUrlRule(EoSession session, AppBaseEntity urlRule);

	AppBaseEntity updateUrlRule(EoSession session, AppBaseEntity urlRule);

	void deleteUrlRule(EoSession session, AppBaseEntity urlRule);

	AppBaseEntity getRoleUrlRuleById(EoSession session, Long roleUrlRuleId);

	List<AppBaseEntity> getRoleUrlRuleList(EoSession session);

	boolean hasUrlRule(AppBaseEntity role, AppBaseEntity urlRule);

	AppBaseEntity createRoleUrlRule(EoSession session, AppBaseEntity roleUrlRule);

	AppBaseEntity updateRoleUrlRule(EoSession session, AppBaseEntity roleUrlRule);

	void deleteRoleUrlRule(EoSession session, AppBaseEntity roleUrlRule);

	AppBaseEntity getUserUrlRuleById(EoSession session, Long userUrlRuleId);

	List<AppBaseEntity> getUserUrlRuleList(EoSession session);

	/** Whether the user holds the URL rule with the given enable flag. */
	boolean hasUrlRule(AppBaseEntity user, AppBaseEntity urlRule, Boolean enable);

	AppBaseEntity createUserUrlRule(EoSession session, AppBaseEntity userUrlRule);

	AppBaseEntity updateUserUrlRule(EoSession session, AppBaseEntity userUrlRule);

	void deleteUserUrlRule(EoSession session, AppBaseEntity userUrlRule);

	/** Event rows matching an HQL where-clause on alias "entity", in the given order. */
	List<AppBaseEntity> getEventList(EoSession session, String filter, String order);

	AppBaseEntity createEventInstance();

	AppBaseEntity createEventStatusInstance();

	void addEvent(EoSession session, AppBaseEntity event);

	void updateEvent(EoSession session, AppBaseEntity event);

	void addEventStatus(EoSession session, AppBaseEntity eventStatus);
}
