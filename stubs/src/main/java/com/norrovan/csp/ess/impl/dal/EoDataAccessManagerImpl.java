// Stand-in for the platform: entity (EO) data access over Hibernate and an in-memory H2 database.
package com.norrovan.csp.ess.impl.dal;

import com.norrovan.csp.common.base.usertype.AppBaseEntity;
import com.norrovan.csp.dal.api.EoDataAccessManager;
import com.norrovan.csp.dal.api.EoSession;
import com.norrovan.csp.ess.impl.PlatformData;
import com.norrovan.csp.ess.impl.enterprise.EnterpriseEntityServiceImpl;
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

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.hibernate.Hibernate;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.AvailableSettings;
import org.hibernate.cfg.Configuration;

public class EoDataAccessManagerImpl implements EoDataAccessManager {

	private static final Class<?>[] ENTITIES = { User.class, Role.class, UserRole.class, UrlRule.class,
			RoleUrlRule.class, UserUrlRule.class, UrlAccessEO.class, Affiliate.class, Event.class, EventStatus.class,
			VirtualSchemaConfigEO.class };

	/**
	 * The store starts (schema created, seed rows written) on first use.
	 */
	private static final class Store {
		static final SessionFactory FACTORY = build();
	}

	private static final ThreadLocal<EoSessionImpl> threadSession = new ThreadLocal<EoSessionImpl>();

	/**
	 * The URL access switch per app id; off until switched on.
	 */
	private static final Map<String, Boolean> urlAccessEnabled = new ConcurrentHashMap<String, Boolean>();

	private static SessionFactory build() {
		Configuration cfg = new Configuration()
				.setProperty(AvailableSettings.DRIVER, "org.h2.Driver")
				.setProperty(AvailableSettings.URL, "jdbc:h2:mem:csp-entities;DB_CLOSE_DELAY=-1")
				.setProperty(AvailableSettings.USER, "sa")
				.setProperty(AvailableSettings.DIALECT, "org.hibernate.dialect.H2Dialect")
				.setProperty(AvailableSettings.HBM2DDL_AUTO, "create")
				.setProperty(AvailableSettings.POOL_SIZE, "50")
				.setProperty(AvailableSettings.AUTOCOMMIT, "true");
		for (Class<?> entity : ENTITIES) {
			cfg.addAnnotatedClass(entity);
		}
		SessionFactory factory = cfg.buildSessionFactory();
		EnterpriseEntityServiceImpl.seed(factory);
		return factory;
	}

	/**
	 * A new Hibernate session on the store, closed by the caller.
	 */
	public static Session openSession() {
		return Store.FACTORY.openSession();
	}

	@Override
	public EoSession getEoSession() {
		EoSessionImpl session = threadSession.get();
		if (session == null || !session.isOpen()) {
			session = new EoSessionImpl(openSession());
			threadSession.set(session);
		}
		return session;
	}

	@Override
	public EoSession createLocalEoSession() {
		return new EoSessionImpl(openSession());
	}

	/**
	 * A null session is ignored; a transaction still running is rolled back.
	 */
	@Override
	public void closeEoSession(EoSession session) {
		if (session == null) {
			return;
		}
		if (threadSession.get() == session) {
			threadSession.remove();
		}
		session.close();
	}

	@Override
	public boolean isDBConnected() {
		try (Session session = openSession()) {
			return session.doReturningWork(connection -> connection.isValid(1));
		} catch (RuntimeException e) {
			return false;
		}
	}

	@Override
	public String getCloudEnterpriseId() {
		return PlatformData.get().getJSONObject("enterprise").getString("id");
	}

	/**
	 * The switch of the platform's application.
	 */
	@Override
	public boolean isUrlAccessEnabled(EoSession session) {
		return isUrlAccessEnabled(PlatformData.get().getJSONObject("application").getString("id"));
	}

	public boolean isUrlAccessEnabled(String appId) {
		return Boolean.TRUE.equals(urlAccessEnabled.get(appId));
	}

	public void setUrlAccessEnabled(String appId, boolean enabled) {
		urlAccessEnabled.put(appId, enabled);
	}

	/**
	 * The filter is an HQL condition on the entity's properties. Grouping is not in the stand-in.
	 */
	@Override
	public Long countEntityList(EoSession session, Class entityClass, String filter, String groupBy) {
		if (groupBy != null) {
			throw new UnsupportedOperationException("not in the stand-in");
		}
		String hql = "select count(*) from " + entityClass.getName();
		if (filter != null && !filter.trim().isEmpty()) {
			hql += " where " + filter;
		}
		return ((EoSessionImpl) session).getSession().createQuery(hql, Long.class).uniqueResult();
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<AppBaseEntity> runHQLQuery(EoSession session, String hql) {
		return ((EoSessionImpl) session).getSession().createQuery(hql).list();
	}

	/**
	 * The value of the named field, declared on the entity's class or a superclass.
	 */
	@Override
	public Object getFieldValue(AppBaseEntity entity, String fieldName) {
		Object target = Hibernate.unproxy(entity);
		for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field field = c.getDeclaredField(fieldName);
				field.setAccessible(true);
				return field.get(target);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
		throw new IllegalArgumentException("no field " + fieldName + " on " + target.getClass().getName());
	}
}
