// Stand-in for the platform: the enterprise's system entities (users, roles, URL rules, events, settings) in the entity store.
package com.norrovan.csp.ess.impl.enterprise;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.norrovan.csp.common.base.dataauth.RoleId;
import com.norrovan.csp.common.base.dataauth.UrlAccess;
import com.norrovan.csp.common.base.dataauth.UserId;
import com.norrovan.csp.common.base.exception.RestMessageIdEnum;
import com.norrovan.csp.common.base.exception.ServiceAppException;
import com.norrovan.csp.common.base.usertype.AppBaseEntity;
import com.norrovan.csp.dal.api.EoSession;
import com.norrovan.csp.enterprise.api.management.EnterpriseEntityService;
import com.norrovan.csp.ess.impl.PlatformData;
import com.norrovan.csp.ess.impl.dal.EoDataAccessManagerImpl;
import com.norrovan.csp.ess.impl.dal.EoSessionImpl;
import com.norrovan.system.systemapp.entity.Affiliate;
import com.norrovan.system.systemapp.entity.Event;
import com.norrovan.system.systemapp.entity.EventStatus;
import com.norrovan.system.systemapp.entity.Role;
import com.norrovan.system.systemapp.entity.RoleUrlRule;
import com.norrovan.system.systemapp.entity.UrlAccessEO;
import com.norrovan.system.systemapp.entity.UrlRule;
import com.norrovan.system.systemapp.entity.User;
import com.norrovan.system.systemapp.entity.UserRole;
import com.norrovan.system.systemapp.entity.UserUrlRule;
import com.norrovan.system.systemapp.entity.VirtualSchemaConfigEO;

import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.hibernate.query.Query;

public class EnterpriseEntityServiceImpl implements EnterpriseEntityService {

	/**
	 * Writes the seed rows into the new store: the app super user role and user (id 1), the users of the
	 * platform data with their own ids, the boss-subordinate links and the apps' virtual schemas.
	 */
	public static void seed(SessionFactory factory) {
		try (Session hs = factory.openSession()) {
			hs.doWork(c -> {
				try (PreparedStatement insert = c.prepareStatement("insert into sys_role (id, name) values (?, ?)")) {
					insert.setLong(1, RoleId.APP_SUPER_USER_ROLE_Id);
					insert.setString(2, "appSuperUser");
					insert.executeUpdate();
				}
				try (Statement st = c.createStatement()) {
					st.execute("alter table sys_role alter column id restart with (select max(id) + 1 from sys_role)");
				}
			});
			// the app super user, as whom the platform runs the app's own work (e.g. event dispatch)
			putUser(hs, UserId.APP_SUPER_USER_ID, "appSuperUser", PlatformData.get().getJSONObject("enterprise").getString("id"), true);
			JSONArray users = PlatformData.get().getJSONArray("users");
			for (int i = 0; users != null && i < users.size(); i++) {
				JSONObject u = users.getJSONObject(i);
				putUser(hs, u.getLong("id"), u.getString("username"), u.getString("orgId"), u.getBooleanValue("superUser"));
			}
			JSONArray affiliates = PlatformData.get().getJSONArray("affiliates");
			Transaction tx = hs.beginTransaction();
			for (int i = 0; affiliates != null && i < affiliates.size(); i++) {
				JSONObject a = affiliates.getJSONObject(i);
				Affiliate affiliate = new Affiliate();
				affiliate.setBoss(hs.get(User.class, a.getLong("bossId")));
				affiliate.setUser(hs.get(User.class, a.getLong("userId")));
				hs.save(affiliate);
			}
			JSONArray schemas = PlatformData.get().getJSONArray("virtualSchemas");
			for (int i = 0; schemas != null && i < schemas.size(); i++) {
				VirtualSchemaConfigEO schema = new VirtualSchemaConfigEO();
				schema.setAppId(schemas.getJSONObject(i).getString("appId"));
				schema.setVsId(schemas.getJSONObject(i).getLong("vsId"));
				hs.save(schema);
			}
			tx.commit();
		}
	}

	/**
	 * Inserts or updates the user row with this id (e.g. a user synchronised from the sign-in
	 * service). Generated ids continue after the highest id.
	 */
	public void putUser(Long id, String name, String orgId, boolean superUser) {
		try (Session hs = EoDataAccessManagerImpl.openSession()) {
			putUser(hs, id, name, orgId, superUser);
		}
	}

	private static void putUser(Session hs, Long id, String name, String orgId, boolean superUser) {
		hs.doWork(c -> {
			try (PreparedStatement update = c.prepareStatement(
					"update sys_user set name = ?, orgId = ?, superUser = ? where id = ?")) {
				update.setString(1, name);
				update.setString(2, orgId);
				update.setBoolean(3, superUser);
				update.setLong(4, id);
				if (update.executeUpdate() > 0) {
					return;
				}
			}
			try (PreparedStatement insert = c.prepareStatement(
					"insert into sys_user (id, name, orgId, superUser) values (?, ?, ?, ?)")) {
				insert.setLong(1, id);
				insert.setString(2, name);
				insert.setString(3, orgId);
				insert.setBoolean(4, superUser);
				insert.executeUpdate();
			}
			try (Statement st = c.createStatement()) {
				st.execute("alter table sys_user alter column id restart with (select max(id) + 1 from sys_user)");
			}
		});
	}

	private static Session hs(EoSession session) {
		return ((EoSessionImpl) session).getSession();
	}

	/**
	 * Runs the read on the session (a closed one fails, as in Hibernate), or on a short-lived one when the
	 * caller gives none.
	 */
	private static <T> T read(EoSession session, Function<Session, T> work) {
		EoSessionImpl s = (EoSessionImpl) session;
		if (s != null) {
			return work.apply(s.getSession());
		}
		try (Session hs = EoDataAccessManagerImpl.openSession()) {
			return work.apply(hs);
		}
	}

	private static <T> T get(EoSession session, Class<T> entityClass, Long id) {
		return id == null ? null : hs(session).get(entityClass, id);
	}

	@SuppressWarnings("unchecked")
	private static List<AppBaseEntity> list(EoSession session, String hql) {
		return hs(session).createQuery(hql).list();
	}

	/**
	 * Deletes the rows that "from X x where x.<property> = :e" finds, e.g. the links of a deleted role.
	 */
	private static void deleteLinks(Session hs, String hql, AppBaseEntity e) {
		for (Object link : hs.createQuery(hql).setParameter("e", e).list()) {
			hs.delete(link);
		}
	}

	/**
	 * Saves a link row (user-role, role-URL-rule...) and adds it to its owner's links, null when it has no owner.
	 */
	private static <T extends AppBaseEntity> T saveLink(EoSession session, T link, Set<T> ownerLinks) {
		hs(session).save(link);
		if (ownerLinks != null) {
			ownerLinks.add(link);
		}
		return link;
	}

	private static <T extends AppBaseEntity> void deleteLink(EoSession session, T link, Set<T> ownerLinks) {
		if (ownerLinks != null) {
			ownerLinks.remove(link);
		}
		hs(session).delete(link);
	}

	@Override
	public String getSettingValue(EoSession session, String settingName) {
		JSONObject settings = PlatformData.get().getJSONObject("settings");
		return settings == null ? null : settings.getString(settingName);
	}

	@Override
	public AppBaseEntity getUserById(EoSession session, Long userId) {
		return read(session, hs -> userId == null ? null : hs.get(User.class, userId));
	}

	@Override
	public String findUserNameByUserId(EoSession session, Long userId) {
		User user = (User) getUserById(session, userId);
		return user == null ? null : user.getName();
	}

	@Override
	public boolean isSuperUser(EoSession session, Long userId) {
		User user = (User) getUserById(session, userId);
		return user != null && Boolean.TRUE.equals(user.getSuperUser());
	}

	/**
	 * Holds the app super user role for the app, or enterprise-wide.
	 */
	@Override
	public boolean isAppSuperUser(EoSession session, Long userId, String appId) {
		return read(session, hs -> !hs.createQuery("select ur.id from UserRole ur where ur.user.id = :u and ur.role.id = :r"
				+ " and (ur.appId is null or ur.appId = :a)")
				.setParameter("u", userId).setParameter("r", RoleId.APP_SUPER_USER_ROLE_Id).setParameter("a", appId)
				.setMaxResults(1).list().isEmpty());
	}

	/**
	 * The user exists and belongs to this platform's enterprise.
	 */
	@Override
	public boolean isAppUserActive(EoSession session, Long userId, String appId) {
		User user = (User) getUserById(session, userId);
		return user != null && PlatformData.get().getJSONObject("enterprise").getString("id").equals(user.getOrgId());
	}

	@Override
	public AppBaseEntity getRoleById(EoSession session, Long roleId) {
		return get(session, Role.class, roleId);
	}

	@Override
	public AppBaseEntity getRoleByName(EoSession session, String name) {
		return (AppBaseEntity) hs(session).createQuery("from Role r where r.name = :name order by r.id")
				.setParameter("name", name).setMaxResults(1).uniqueResult();
	}

	@Override
	public List<AppBaseEntity> getRoleList(EoSession session) {
		return list(session, "from Role r order by r.id");
	}

	@Override
	public AppBaseEntity createRole(EoSession session, AppBaseEntity role) {
		hs(session).save(role);
		return role;
	}

	@Override
	public AppBaseEntity updateRole(EoSession session, AppBaseEntity role) {
		return (AppBaseEntity) hs(session).merge(role);
	}

	/**
	 * Also deletes the role's user-role and role-URL-rule links.
	 */
	@Override
	public void deleteRole(EoSession session, AppBaseEntity role) {
		Session hs = hs(session);
		deleteLinks(hs, "from UserRole x where x.role = :e", role);
		deleteLinks(hs, "from RoleUrlRule x where x.role = :e", role);
		hs.delete(role);
	}

	@Override
	public boolean hasRole(AppBaseEntity user, AppBaseEntity role) {
		return user != null && role != null && ((User) user).getUserRoles().stream().anyMatch(ur -> role.equals(ur.getRole()));
	}

	@Override
	public AppBaseEntity getUserRoleById(EoSession session, Long userRoleId) {
		return get(session, UserRole.class, userRoleId);
	}

	/**
	 * The enterprise-wide grants; app-scoped ones are listed by getUserListByAppRole.
	 */
	@Override
	public List<AppBaseEntity> getUserRoleList(EoSession session) {
		return list(session, "from UserRole ur where ur.appId is null order by ur.id");
	}

	@Override
	public AppBaseEntity createUserRole(EoSession session, AppBaseEntity userRole, String appId) {
		UserRole ur = (UserRole) userRole;
		ur.setAppId(appId);
		return saveLink(session, ur, ur.getUser() == null ? null : ur.getUser().getUserRoles());
	}

	@Override
	public AppBaseEntity updateUserRole(EoSession session, AppBaseEntity userRole) {
		return (AppBaseEntity) hs(session).merge(userRole);
	}

	@Override
	public void deleteUserRole(EoSession session, AppBaseEntity userRole) {
		UserRole ur = (UserRole) userRole;
		deleteLink(session, ur, ur.getUser() == null ? null : ur.getUser().getUserRoles());
	}

	@Override
	public void deleteAppUserRole(EoSession session, AppBaseEntity user, AppBaseEntity role, String appId) {
		Session hs = hs(session);
		List<?> userRoles = hs.createQuery("from UserRole ur where ur.user.id = :u and ur.role.id = :r and ur.appId = :a")
				.setParameter("u", user.getId()).setParameter("r", role.getId()).setParameter("a", appId).list();
		for (Object userRole : userRoles) {
			deleteUserRole(session, (UserRole) userRole);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<AppBaseEntity> getUserListByAppRole(EoSession session, AppBaseEntity role, String appId) {
		return hs(session).createQuery("select ur.user from UserRole ur where ur.role.id = :r and ur.appId = :a order by ur.id")
				.setParameter("r", role.getId()).setParameter("a", appId).list();
	}

	@Override
	public AppBaseEntity getUrlRuleById(EoSession session, Long urlRuleId) {
		return get(session, UrlRule.class, urlRuleId);
	}

	@Override
	public AppBaseEntity getUrlRuleByName(EoSession session, String name, String appId) {
		return (AppBaseEntity) hs(session).createQuery("from UrlRule r where r.name = :name and r.appId = :a order by r.id")
				.setParameter("name", name).setParameter("a", appId).setMaxResults(1).uniqueResult();
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<AppBaseEntity> getUrlRuleList(EoSession session, String appId) {
		return hs(session).createQuery("from UrlRule r where r.appId = :a order by r.id").setParameter("a", appId).list();
	}

	@Override
	public AppBaseEntity createUrlRule(EoSession session, AppBaseEntity urlRule) {
		hs(session).save(urlRule);
		return urlRule;
	}

	@Override
	public AppBaseEntity updateUrlRule(EoSession session, AppBaseEntity urlRule) {
		return (AppBaseEntity) hs(session).merge(urlRule);
	}

	/**
	 * Also deletes the rule's grants to roles and users and its URL access rows.
	 */
	@Override
	public void deleteUrlRule(EoSession session, AppBaseEntity urlRule) {
		Session hs = hs(session);
		deleteLinks(hs, "from RoleUrlRule x where x.urlRule = :e", urlRule);
		deleteLinks(hs, "from UserUrlRule x where x.urlRule = :e", urlRule);
		deleteLinks(hs, "from UrlAccessEO x where x.urlRule = :e", urlRule);
		hs.delete(urlRule);
	}

	@Override
	public AppBaseEntity getRoleUrlRuleById(EoSession session, Long roleUrlRuleId) {
		return get(session, RoleUrlRule.class, roleUrlRuleId);
	}

	@Override
	public List<AppBaseEntity> getRoleUrlRuleList(EoSession session) {
		return list(session, "from RoleUrlRule x order by x.id");
	}

	@Override
	public boolean hasUrlRule(AppBaseEntity role, AppBaseEntity urlRule) {
		return role != null && urlRule != null
				&& ((Role) role).getRoleUrlRules().stream().anyMatch(rur -> urlRule.equals(rur.getUrlRule()));
	}

	@Override
	public AppBaseEntity createRoleUrlRule(EoSession session, AppBaseEntity roleUrlRule) {
		RoleUrlRule rur = (RoleUrlRule) roleUrlRule;
		return saveLink(session, rur, rur.getRole() == null ? null : rur.getRole().getRoleUrlRules());
	}

	@Override
	public AppBaseEntity updateRoleUrlRule(EoSession session, AppBaseEntity roleUrlRule) {
		return (AppBaseEntity) hs(session).merge(roleUrlRule);
	}

	@Override
	public void deleteRoleUrlRule(EoSession session, AppBaseEntity roleUrlRule) {
		RoleUrlRule rur = (RoleUrlRule) roleUrlRule;
		deleteLink(session, rur, rur.getRole() == null ? null : rur.getRole().getRoleUrlRules());
	}

	@Override
	public AppBaseEntity getUserUrlRuleById(EoSession session, Long userUrlRuleId) {
		return get(session, UserUrlRule.class, userUrlRuleId);
	}

	@Override
	public List<AppBaseEntity> getUserUrlRuleList(EoSession session) {
		return list(session, "from UserUrlRule x order by x.id");
	}

	@Override
	public boolean hasUrlRule(AppBaseEntity user, AppBaseEntity urlRule, Boolean enable) {
		return user != null && urlRule != null && ((User) user).getUserUrlRules().stream()
				.anyMatch(uur -> urlRule.equals(uur.getUrlRule()) && Objects.equals(enable, uur.getEnable()));
	}

	@Override
	public AppBaseEntity createUserUrlRule(EoSession session, AppBaseEntity userUrlRule) {
		UserUrlRule uur = (UserUrlRule) userUrlRule;
		return saveLink(session, uur, uur.getUser() == null ? null : uur.getUser().getUserUrlRules());
	}

	@Override
	public AppBaseEntity updateUserUrlRule(EoSession session, AppBaseEntity userUrlRule) {
		return (AppBaseEntity) hs(session).merge(userUrlRule);
	}

	@Override
	public void deleteUserUrlRule(EoSession session, AppBaseEntity userUrlRule) {
		UserUrlRule uur = (UserUrlRule) userUrlRule;
		deleteLink(session, uur, uur.getUser() == null ? null : uur.getUser().getUserUrlRules());
	}

	/**
	 * The filter and order are HQL on the alias "entity".
	 */
	@Override
	public List<AppBaseEntity> getEventList(EoSession session, String filter, String order) {
		String hql = "select entity from " + Event.class.getName() + " entity";
		if (filter != null && !filter.trim().isEmpty()) {
			hql += " where " + filter;
		}
		if (order != null && !order.trim().isEmpty()) {
			hql += " order by " + order;
		}
		return list(session, hql);
	}

	@Override
	public AppBaseEntity createEventInstance() {
		return new Event();
	}

	@Override
	public AppBaseEntity createEventStatusInstance() {
		return new EventStatus();
	}

	/**
	 * Saves any new entity row (events, and also event statuses).
	 */
	@Override
	public void addEvent(EoSession session, AppBaseEntity event) {
		hs(session).save(event);
	}

	@Override
	public void updateEvent(EoSession session, AppBaseEntity event) {
		hs(session).merge(event);
	}

	@Override
	public void addEventStatus(EoSession session, AppBaseEntity eventStatus) {
		hs(session).save(eventStatus);
	}

	/**
	 * URL access rows, for the data-auth management calls; each call runs in its own transaction.
	 *
	 * @throws ServiceAppException when there is no URL rule with that id
	 */
	public UrlAccess createUrlAccess(String appId, Long urlRuleId, String urlPattern, String method) {
		try (Session hs = EoDataAccessManagerImpl.openSession()) {
			Transaction tx = hs.beginTransaction();
			UrlRule urlRule = urlRuleId == null ? null : hs.get(UrlRule.class, urlRuleId);
			if (urlRule == null) {
				throw new ServiceAppException(RestMessageIdEnum.DATA_AUTH_CREATION_ERROR, new Object[] { "no URL rule " + urlRuleId });
			}
			UrlAccessEO eo = new UrlAccessEO();
			eo.setAppId(appId);
			eo.setUrlRule(urlRule);
			eo.setUrlPattern(urlPattern);
			eo.setMethod(method);
			hs.save(eo);
			tx.commit();
			return toUrlAccess(eo);
		}
	}

	/**
	 * Null when there is no such row.
	 */
	public UrlAccess getUrlAccess(Long id) {
		try (Session hs = EoDataAccessManagerImpl.openSession()) {
			UrlAccessEO eo = id == null ? null : hs.get(UrlAccessEO.class, id);
			return eo == null ? null : toUrlAccess(eo);
		}
	}

	/**
	 * The app's rows, filtered by each argument that is not null, in id order.
	 */
	public Set<UrlAccess> listUrlAccess(String appId, Long urlRuleId, String urlPattern, String method) {
		String hql = "from UrlAccessEO x where x.appId = :a";
		if (urlRuleId != null) {
			hql += " and x.urlRule.id = :r";
		}
		if (urlPattern != null) {
			hql += " and x.urlPattern = :p";
		}
		if (method != null) {
			hql += " and x.method = :m";
		}
		try (Session hs = EoDataAccessManagerImpl.openSession()) {
			Query<UrlAccessEO> query = hs.createQuery(hql + " order by x.id", UrlAccessEO.class).setParameter("a", appId);
			if (urlRuleId != null) {
				query.setParameter("r", urlRuleId);
			}
			if (urlPattern != null) {
				query.setParameter("p", urlPattern);
			}
			if (method != null) {
				query.setParameter("m", method);
			}
			Set<UrlAccess> result = new LinkedHashSet<UrlAccess>();
			for (UrlAccessEO eo : query.list()) {
				result.add(toUrlAccess(eo));
			}
			return result;
		}
	}

	public void removeUrlAccess(Long id) {
		try (Session hs = EoDataAccessManagerImpl.openSession()) {
			Transaction tx = hs.beginTransaction();
			UrlAccessEO eo = id == null ? null : hs.get(UrlAccessEO.class, id);
			if (eo != null) {
				hs.delete(eo);
			}
			tx.commit();
		}
	}

	private static UrlAccess toUrlAccess(UrlAccessEO eo) {
		UrlAccess urlAccess = new UrlAccess();
		urlAccess.setId(eo.getId());
		urlAccess.setAppId(eo.getAppId());
		urlAccess.setUrlRuleId(eo.getUrlRule() == null ? null : eo.getUrlRule().getId());
		urlAccess.setUrlPattern(eo.getUrlPattern());
		urlAccess.setMethod(eo.getMethod());
		return urlAccess;
	}
}
