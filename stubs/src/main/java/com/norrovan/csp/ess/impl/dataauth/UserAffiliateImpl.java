// Stand-in for the platform: the users' boss and subordinate relations, as Affiliate rows of the entity store.
package com.norrovan.csp.ess.impl.dataauth;

import com.norrovan.csp.apprequest.api.AppRequestContext;
import com.norrovan.csp.bo.api.BoSession;
import com.norrovan.csp.common.base.exception.RestMessageIdEnum;
import com.norrovan.csp.common.base.exception.ServiceAppException;
import com.norrovan.csp.dataauth.api.UserAffiliate;
import com.norrovan.csp.ess.impl.dal.EoDataAccessManagerImpl;
import com.norrovan.system.systemapp.entity.Affiliate;
import com.norrovan.system.systemapp.entity.User;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.hibernate.Session;
import org.hibernate.Transaction;

/**
 * Changes are written at once, in a transaction of their own. A user's attributes are id, name,
 * orgId and superUser.
 */
public class UserAffiliateImpl implements UserAffiliate {

	private static final List<String> ATTRIBUTES = Arrays.asList("id", "name", "orgId", "superUser");

	private static final String BOSSES = "select a.boss.id from Affiliate a where a.user.id = :id order by a.boss.id";
	private static final String SUBORDINATES = "select a.user.id from Affiliate a where a.boss.id = :id order by a.user.id";

	@Override
	public Map<String, Object> getUserInfo(BoSession session) {
		Long userId = AppRequestContext.getAppRequestContext().getCurrUserId();
		try (Session hs = EoDataAccessManagerImpl.openSession()) {
			return attributes(user(hs, userId), null);
		}
	}

	/** Every boss must be a user; a user cannot become the boss of itself or of one of its bosses. */
	@Override
	public void addBoss(BoSession session, Long userId, List<Long> bossIds, boolean append) {
		try (Session hs = EoDataAccessManagerImpl.openSession()) {
			User user = user(hs, userId);
			Set<Long> below = related(hs, SUBORDINATES, userId, true);
			List<User> bosses = new ArrayList<User>();
			for (Long bossId : new LinkedHashSet<Long>(bossIds)) {
				bosses.add(user(hs, bossId));
				if (bossId.equals(userId) || below.contains(bossId)) {
					throw new ServiceAppException(RestMessageIdEnum.INVALID_PARAMETER,
							new Object[] { "user " + bossId + " cannot be a boss of user " + userId });
				}
			}
			Transaction tx = hs.beginTransaction();
			if (!append) {
				hs.createQuery("delete from Affiliate a where a.user.id = :id").setParameter("id", userId).executeUpdate();
			}
			Set<Long> current = related(hs, BOSSES, userId, false);
			for (User boss : bosses) {
				if (!current.contains(boss.getId())) {
					Affiliate affiliate = new Affiliate();
					affiliate.setUser(user);
					affiliate.setBoss(boss);
					hs.save(affiliate);
				}
			}
			tx.commit();
		}
	}

	@Override
	public void removeBoss(BoSession session, Long userId, List<Long> bossIds) {
		try (Session hs = EoDataAccessManagerImpl.openSession()) {
			user(hs, userId);
			Transaction tx = hs.beginTransaction();
			hs.createQuery("delete from Affiliate a where a.user.id = :id and a.boss.id in (:bosses)")
					.setParameter("id", userId).setParameterList("bosses", bossIds).executeUpdate();
			tx.commit();
		}
	}

	@Override
	public List<Map<String, Object>> getDirectBoss(BoSession session, Long userId, String[] attributes) {
		return list(BOSSES, userId, false, attributes);
	}

	@Override
	public List<Map<String, Object>> getAllBoss(BoSession session, Long userId, String[] attributes) {
		return list(BOSSES, userId, true, attributes);
	}

	@Override
	public List<Map<String, Object>> getDirectSubUser(BoSession session, Long userId, String[] attributes) {
		return list(SUBORDINATES, userId, false, attributes);
	}

	@Override
	public List<Map<String, Object>> getAllSubUser(BoSession session, Long userId, String[] attributes) {
		return list(SUBORDINATES, userId, true, attributes);
	}

	private static List<Map<String, Object>> list(String hql, Long userId, boolean all, String[] attributes) {
		try (Session hs = EoDataAccessManagerImpl.openSession()) {
			user(hs, userId);
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Long id : related(hs, hql, userId, all)) {
				list.add(attributes(hs.get(User.class, id), attributes));
			}
			return list;
		}
	}

	/** The ids the query gives for the user, and with all, for each of those in turn. */
	@SuppressWarnings("unchecked")
	private static Set<Long> related(Session hs, String hql, Long userId, boolean all) {
		Set<Long> found = new LinkedHashSet<Long>();
		List<Long> next = new ArrayList<Long>();
		next.add(userId);
		while (!next.isEmpty()) {
			for (Long id : (List<Long>) hs.createQuery(hql).setParameter("id", next.remove(0)).list()) {
				if (found.add(id) && all) {
					next.add(id);
				}
			}
		}
		return found;
	}

	private static User user(Session hs, Long userId) {
		User user = userId == null ? null : hs.get(User.class, userId);
		if (user == null) {
			throw new ServiceAppException(RestMessageIdEnum.DATA_NOT_FOUND, new Object[] { "user " + userId });
		}
		return user;
	}

	private static Map<String, Object> attributes(User user, String[] attributes) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (String name : attributes == null ? ATTRIBUTES : Arrays.asList(attributes)) {
			switch (name.trim()) {
			case "id":
				map.put("id", user.getId());
				break;
			case "name":
				map.put("name", user.getName());
				break;
			case "orgId":
				map.put("orgId", user.getOrgId());
				break;
			case "superUser":
				map.put("superUser", Boolean.TRUE.equals(user.getSuperUser()));
				break;
			default:
				throw new ServiceAppException(RestMessageIdEnum.INVALID_PARAMETER, new Object[] { "no user attribute " + name });
			}
		}
		return map;
	}
}
