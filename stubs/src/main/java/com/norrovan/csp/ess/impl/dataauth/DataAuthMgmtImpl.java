// Stand-in for the platform: data-authorisation management (switches, grants, assignments, delegations, enterprise rules, subordinate switches) in memory, and the checks that follow them.
package com.norrovan.csp.ess.impl.dataauth;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.norrovan.csp.bo.api.IBusinessObjectRowSet;
import com.norrovan.csp.common.base.dataauth.Assignment;
import com.norrovan.csp.common.base.dataauth.DataAuthDelegation;
import com.norrovan.csp.common.base.dataauth.DataAuthMgmtMethod;
import com.norrovan.csp.common.base.dataauth.DataAuthPrivilege;
import com.norrovan.csp.common.base.dataauth.EnterpriseRule;
import com.norrovan.csp.common.base.dataauth.Grant;
import com.norrovan.csp.common.base.dataauth.UserId;
import com.norrovan.csp.common.base.exception.RestMessageIdEnum;
import com.norrovan.csp.common.base.exception.ServiceAppException;
import com.norrovan.csp.dal.api.EoSession;
import com.norrovan.csp.dataauth.api.management.DataAuthMgmt;
import com.norrovan.csp.enterprise.api.management.EnterpriseEntityService;
import com.norrovan.csp.ess.impl.PlatformData;
import com.norrovan.csp.ess.impl.bo.BoHomeImpl;
import com.norrovan.csp.ess.impl.dal.EoDataAccessManagerImpl;
import com.norrovan.csp.ess.impl.manager.EssManagerImpl;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.hibernate.Session;

/**
 * Checks run only when the app switch, the entity switch (both off unless set) and the user switch
 * (on unless set) are on. A user then holds a privilege on a row through a super-user role, a grant
 * on the row, an enabled assignment to the user or one of the user's roles, an enabled enterprise
 * rule, a delegation in force from another user, or (subordinate switch on) a subordinate's rights.
 * A condition is blank (every row) or "field=value" (the rows of the BO of that name whose field
 * holds the value).
 */
public class DataAuthMgmtImpl implements DataAuthMgmt {

	/** Entity name of the subordinate switch that holds for every entity. */
	private static final String ALL_ENTITY = "$$ALL_ENTITY";

	private static final Pattern CONDITION = Pattern.compile("\\s*(\\w+)\\s*=\\s*'?(.*?)'?\\s*");

	private final AtomicLong lastId = new AtomicLong(1000);
	private final Map<String, Boolean> appSwitches = new ConcurrentHashMap<String, Boolean>();
	private final Map<String, Map<String, Boolean>> entitySwitches = new ConcurrentHashMap<String, Map<String, Boolean>>();
	private final Map<String, Map<Long, Boolean>> userSwitches = new ConcurrentHashMap<String, Map<Long, Boolean>>();
	private final Map<String, Boolean> subordinateSwitches = new ConcurrentHashMap<String, Boolean>();
	private final Map<Long, Grant> grants = new ConcurrentSkipListMap<Long, Grant>();
	private final Map<Long, Assignment> assignments = new ConcurrentSkipListMap<Long, Assignment>();
	private final Map<Long, DataAuthDelegation> delegations = new ConcurrentSkipListMap<Long, DataAuthDelegation>();
	private final Map<Long, EnterpriseRule> rules = new ConcurrentSkipListMap<Long, EnterpriseRule>();

	/** Seeds the enterprise rules of the platform data's "enterpriseRules" (nothing creates them). */
	public DataAuthMgmtImpl() {
		JSONArray seed = PlatformData.get().getJSONArray("enterpriseRules");
		String appId = appId();
		for (int i = 0; seed != null && i < seed.size(); i++) {
			JSONObject r = seed.getJSONObject(i);
			EnterpriseRule rule = new EnterpriseRule();
			rule.setId(r.getLong("id"));
			rule.setAppId(r.containsKey("appId") ? r.getString("appId") : appId);
			rule.setEntityName(r.getString("entityName"));
			rule.setPrivilege(DataAuthPrivilege.valueOf(r.getString("privilege")));
			rule.setCondition(r.getString("condition"));
			rule.setEnable(r.getBooleanValue("enable"));
			rules.put(rule.getId(), rule);
		}
	}

	/** The id of the app the stand-in runs. */
	public static String appId() {
		return PlatformData.get().getJSONObject("application").getString("id");
	}

	static ServiceAppException error(RestMessageIdEnum id, Object... args) {
		return new ServiceAppException(id, args);
	}

	private static <T> T required(T value, String name) {
		if (value == null || value.toString().trim().isEmpty()) {
			throw error(RestMessageIdEnum.INVALID_PARAMETER, name, value);
		}
		return value;
	}

	private static <T> T found(T value, String kind, Object id) {
		if (value == null) {
			throw error(RestMessageIdEnum.DATA_AUTH_QUERY_ERROR, "no " + kind + " with id " + id);
		}
		return value;
	}

	private static String key(Object... parts) {
		return Arrays.toString(parts);
	}

	/** The switches of one app, by entity name or user id. */
	private static <K> Map<K, Boolean> of(Map<String, Map<K, Boolean>> switches, Object appId) {
		return switches.computeIfAbsent((String) appId, k -> new ConcurrentHashMap<K, Boolean>());
	}

	@Override
	public boolean isSubordinateEnable(String appId, String entityId, Long userId, EoSession session) {
		return Boolean.TRUE.equals(subordinateSwitches.get(key(appId, entityId, userId)));
	}

	public boolean isEnable(String appId) {
		return Boolean.TRUE.equals(appSwitches.get(appId));
	}

	public boolean isEntityEnable(String appId, String entityName) {
		return Boolean.TRUE.equals(of(entitySwitches, appId).get(required(entityName, "entityName")));
	}

	public boolean isUserEnable(String appId, Long uid) {
		return !Boolean.FALSE.equals(of(userSwitches, appId).get(required(uid, "uid")));
	}

	@SuppressWarnings("unchecked")
	public Object process(DataAuthMgmtMethod method, List<Object> p) {
		switch (method) {
		case setEnable:
			appSwitches.put((String) p.get(0), (Boolean) p.get(1));
			return null;
		case isEnable:
			return isEnable((String) p.get(0));
		case setEntityEnable:
			of(entitySwitches, p.get(0)).put(required((String) p.get(1), "entityName"), (Boolean) p.get(2));
			return null;
		case isEntityEnable:
			return isEntityEnable((String) p.get(0), (String) p.get(1));
		case setUserEnable:
			of(userSwitches, p.get(0)).put(existingUser((Long) p.get(1), "uid"), (Boolean) p.get(2));
			return null;
		case isUserEnable:
			return isUserEnable((String) p.get(0), (Long) p.get(1));
		case setSubordinateEnable:
			existingUser((Long) p.get(2), "uid");
			subordinateSwitches.put(key(p.get(0), required(p.get(1), "entityName"), p.get(2)), (Boolean) p.get(3));
			return null;
		case isSubordinateEnable:
			return isSubordinateEnable((String) p.get(0), (String) p.get(1), (Long) p.get(2), null);
		case removeSubordinateSet:
			subordinateSwitches.remove(key(p.get(0), p.get(1), p.get(2)));
			return null;
		case createGrant:
			return createGrant(p);
		case getGrant:
			return grants.get(p.get(0));
		case removeGrant:
			found(grants.remove(p.get(0)), "grant", p.get(0));
			return null;
		case listGrants:
			return select(grants.values(), g -> g.getAppId().equals(p.get(0)) && like(p.get(1), g.getEntityName())
					&& like(p.get(2), g.getGranteeId()) && like(p.get(3), g.getGranterId()) && like(p.get(4), g.getPrivilege())
					&& like(p.get(5), g.getObjectId()));
		case revokeInvalidGrants:
			revoke((String) p.get(0), g -> g.getGranterId() != null && g.getGranterId().equals(p.get(1)), false);
			return null;
		case revokeInvalidGrantsWithEntity:
		case revokeInvalidGrantsWithEntityRecursively:
			revoke((String) p.get(0), g -> g.getEntityName().equals(p.get(1)),
					method == DataAuthMgmtMethod.revokeInvalidGrantsWithEntityRecursively);
			return null;
		case revokeInvalidGrantsWithEntityIds:
		case revokeInvalidGrantsWithEntityIdsRecursively:
			revoke((String) p.get(0), g -> g.getEntityName().equals(p.get(1)) && ((List<Long>) p.get(2)).contains(g.getObjectId()),
					method == DataAuthMgmtMethod.revokeInvalidGrantsWithEntityIdsRecursively);
			return null;
		case createAssignment:
			return createAssignment(p);
		case getAssignment:
			return assignments.get(p.get(0));
		case removeAssignment:
			found(assignments.remove(p.get(0)), "assignment", p.get(0));
			return null;
		case setAssignmentEnable:
			found(assignments.get(p.get(0)), "assignment", p.get(0)).setEnable((Boolean) p.get(1));
			return null;
		case modifyAssignment:
			checkCondition((String) p.get(1));
			found(assignments.get(p.get(0)), "assignment", p.get(0)).setCondition((String) p.get(1));
			return null;
		case listAssignments:
			return select(assignments.values(), a -> a.getAppId().equals(p.get(0)) && like(p.get(1), a.getEntityName())
					&& like(p.get(2), a.getUserId()) && like(p.get(3), a.getRoleId()) && like(p.get(4), a.getPrivilege()));
		case listEffectiveAssignments:
			// narrowed to one assignment (slot 6) and to those covering a row (slot 7)
			return select(effective((String) p.get(0), (String) p.get(1), (Long) p.get(2), (Long) p.get(3),
					(DataAuthPrivilege) p.get(4), Boolean.TRUE.equals(p.get(5))), a -> like(p.get(6), a.getId())
					&& (p.get(7) == null || covers(a.getAppId(), a.getEntityName(), a.getCondition(), (Long) p.get(7))));
		case getEntityIdsFromAssignment:
			return entityIdsFromAssignment(p);
		case createDelegation:
			return createDelegation(p);
		case getDelegation:
			return delegations.get(p.get(0));
		case removeDelegation:
			found(delegations.remove(p.get(0)), "delegation", p.get(0));
			return null;
		case setDelegationActive:
			found(delegations.get(p.get(0)), "delegation", p.get(0)).setActive((Boolean) p.get(1));
			return null;
		case setDelegationEnable:
			found(delegations.get(p.get(0)), "delegation", p.get(0)).setEnable((Boolean) p.get(1));
			return null;
		case listDelegation:
			Timestamp from = (Timestamp) p.get(3);
			Timestamp to = (Timestamp) p.get(4);
			return select(delegations.values(), d -> d.getAppId().equals(p.get(0)) && like(p.get(1), d.getDelegator())
					&& like(p.get(2), d.getDelegatee()) && like(p.get(5), d.getEnable()) && like(p.get(6), d.getActive())
					&& (from == null || d.getEndTimeStamp() == null || !d.getEndTimeStamp().before(from))
					&& (to == null || d.getStartTimeStamp() == null || !d.getStartTimeStamp().after(to)));
		case getEnterpriseRule:
			return rules.get(p.get(0));
		case setEnterpriseRuleEnable:
			found(rules.get(p.get(0)), "enterprise rule", p.get(0)).setEnable((Boolean) p.get(1));
			return null;
		default:
			throw new UnsupportedOperationException("not in the stand-in: " + method);
		}
	}

	/** A null filter value matches anything. */
	private static boolean like(Object filter, Object value) {
		return filter == null || filter.equals(value);
	}

	private static <T> List<T> select(Collection<T> all, Predicate<T> filter) {
		List<T> selected = new ArrayList<T>();
		for (T item : all) {
			if (filter.test(item)) {
				selected.add(item);
			}
		}
		return selected;
	}

	private Grant createGrant(List<Object> p) {
		String appId = (String) p.get(0);
		String entityName = required((String) p.get(1), "entityName");
		Long objectId = p.get(4) instanceof String ? entityPK2Id(appId, entityName, (String) p.get(4))
				: (Long) required(p.get(4), "objectId");
		Grant grant = new Grant();
		grant.setGranteeId(existingUser((Long) p.get(2), "granteeId"));
		grant.setPrivilege(required((DataAuthPrivilege) p.get(3), "dataAuthPrivilege"));
		grant.setId(lastId.incrementAndGet());
		grant.setAppId(appId);
		grant.setEntityName(entityName);
		grant.setObjectId(objectId);
		grant.setGranterId((Long) p.get(5));
		grants.put(grant.getId(), grant);
		return grant;
	}

	/**
	 * A grant is invalid when its granter no longer holds the privilege on the object. Removes the
	 * invalid grants among the selected ones; recursively, also those that became invalid by that.
	 */
	private void revoke(String appId, Predicate<Grant> selected, boolean recursively) {
		List<Grant> invalid;
		do {
			invalid = select(grants.values(), g -> g.getAppId().equals(appId) && selected.test(g) && g.getGranterId() != null
					&& !isAuthorized(appId, g.getEntityName(), g.getGranterId(), g.getPrivilege(), g.getObjectId()));
			for (Grant g : invalid) {
				grants.remove(g.getId());
			}
		} while (recursively && !invalid.isEmpty());
	}

	private Assignment createAssignment(List<Object> p) {
		Long uid = (Long) p.get(2);
		Long roleId = (Long) p.get(3);
		if ((uid == null) == (roleId == null)) {
			throw error(RestMessageIdEnum.DATA_AUTH_CREATION_ERROR, "an assignment is for one user or one role");
		}
		if (uid != null) {
			existingUser(uid, "uid");
		} else if (!withSession(s -> entities().getRoleById(s, roleId) != null)) {
			throw error(RestMessageIdEnum.INVALID_PARAMETER, "roleId", roleId);
		}
		Assignment a = new Assignment();
		a.setEntityName(required((String) p.get(1), "entityName"));
		a.setPrivilege(required((DataAuthPrivilege) p.get(4), "privilege"));
		a.setCondition(checkCondition((String) p.get(5)));
		a.setId(lastId.incrementAndGet());
		a.setAppId((String) p.get(0));
		a.setUserId(uid);
		a.setRoleId(roleId);
		a.setEnable(true);
		a.setIsAssignment(true);
		assignments.put(a.getId(), a);
		return a;
	}

	private static String checkCondition(String condition) {
		if (condition != null && !condition.trim().isEmpty() && !CONDITION.matcher(condition).matches()) {
			throw error(RestMessageIdEnum.DATA_AUTH_CREATION_ERROR, "condition not understood: " + condition);
		}
		return condition;
	}

	/** The enabled assignments of the user (and the user's roles, and with subordinates theirs) or of the role. */
	private List<Assignment> effective(String appId, String entityName, Long uid, Long roleId, DataAuthPrivilege privilege,
			boolean subordinates) {
		Set<Long> users = new HashSet<Long>();
		if (uid != null) {
			users.add(uid);
			if (subordinates) {
				addSubordinates(uid, users);
			}
		}
		return select(assignments.values(), a -> Boolean.TRUE.equals(a.getEnable()) && a.getAppId().equals(appId)
				&& like(entityName, a.getEntityName()) && like(privilege, a.getPrivilege())
				&& (roleId != null ? roleId.equals(a.getRoleId()) : uid == null || users.contains(a.getUserId())
						|| a.getRoleId() != null && users.stream().anyMatch(u -> hasRole(u, a.getRoleId()))));
	}

	/** The ids of the rows that the assignment (or, without one, the user's effective assignments) covers. */
	private Collection<Long> entityIdsFromAssignment(List<Object> p) {
		String appId = (String) p.get(0);
		String entityName = (String) p.get(1);
		List<Assignment> covering;
		if (p.get(4) != null) {
			covering = Arrays.asList(found(assignments.get(p.get(4)), "assignment", p.get(4)));
		} else {
			covering = effective(appId, required(entityName, "entityName"), required((Long) p.get(2), "uid"), null,
					(DataAuthPrivilege) p.get(3), Boolean.TRUE.equals(p.get(5)));
		}
		Set<Long> ids = new TreeSet<Long>();
		for (Assignment a : covering) {
			ids.addAll(rowIds(appId, a.getEntityName(), a.getCondition()));
		}
		return ids;
	}

	private DataAuthDelegation createDelegation(List<Object> p) {
		Long delegator = existingUser((Long) p.get(1), "delegator");
		Long delegatee = existingUser((Long) p.get(2), "delegatee");
		Timestamp start = (Timestamp) p.get(3);
		Timestamp end = (Timestamp) p.get(4);
		if (delegator.equals(delegatee) || start != null && end != null && end.before(start)) {
			throw error(RestMessageIdEnum.DATA_AUTH_CREATION_ERROR, "a delegation goes to another user and ends after it starts");
		}
		DataAuthDelegation d = new DataAuthDelegation();
		d.setId(lastId.incrementAndGet());
		d.setAppId((String) p.get(0));
		d.setDelegator(delegator);
		d.setDelegatee(delegatee);
		d.setStartTimeStamp(start);
		d.setEndTimeStamp(end);
		d.setEnable(true);
		d.setActive(true);
		delegations.put(d.getId(), d);
		return d;
	}

	private static boolean inForce(DataAuthDelegation d) {
		Timestamp now = new Timestamp(System.currentTimeMillis());
		return Boolean.TRUE.equals(d.getEnable()) && Boolean.TRUE.equals(d.getActive())
				&& (d.getStartTimeStamp() == null || !d.getStartTimeStamp().after(now))
				&& (d.getEndTimeStamp() == null || !d.getEndTimeStamp().before(now));
	}

	// checks

	/** Whether the checks apply to the user on the entity. */
	public boolean isChecked(String appId, String entityName, Long uid) {
		return isEnable(appId) && isEntityEnable(appId, entityName) && isUserEnable(appId, uid);
	}

	public boolean isSuper(String appId, Long uid) {
		return UserId.APP_SUPER_USER_ID.equals(uid) || entities().isSuperUser(null, uid)
				|| entities().isAppSuperUser(null, uid, appId);
	}

	public boolean isAuthorized(String appId, String entityName, Long uid, DataAuthPrivilege privilege, Long rowId) {
		required(rowId, "rowId");
		return !authorizedIds(appId, entityName, uid, privilege, Arrays.asList(rowId)).isEmpty();
	}

	/** Insert is a privilege on no row: grants do not give it, conditions do not limit it. */
	public boolean isAuthorizedInsert(String appId, String entityName, Long uid) {
		required(entityName, "entityName");
		required(uid, "uid");
		return !isChecked(appId, entityName, uid) || isSuper(appId, uid)
				|| holds(appId, entityName, uid, DataAuthPrivilege.INSERT, null, new HashSet<Long>());
	}

	/** The ids, in their order, that the user holds the privilege on. */
	public List<Long> authorizedIds(String appId, String entityName, Long uid, DataAuthPrivilege privilege, List<Long> ids) {
		required(entityName, "entityName");
		required(uid, "uid");
		required(privilege, "privilege");
		if (!isChecked(appId, entityName, uid) || isSuper(appId, uid)) {
			return new ArrayList<Long>(ids);
		}
		return select(ids, id -> holds(appId, entityName, uid, privilege, id, new HashSet<Long>()));
	}

	private boolean holds(String appId, String entityName, Long uid, DataAuthPrivilege privilege, Long rowId, Set<Long> seen) {
		if (!seen.add(uid)) {
			return false;
		}
		for (Grant g : grants.values()) {
			if (rowId != null && rowId.equals(g.getObjectId()) && uid.equals(g.getGranteeId()) && privilege == g.getPrivilege()
					&& appId.equals(g.getAppId()) && entityName.equals(g.getEntityName())) {
				return true;
			}
		}
		for (Assignment a : effective(appId, entityName, uid, null, privilege, false)) {
			if (covers(appId, entityName, a.getCondition(), rowId)) {
				return true;
			}
		}
		for (EnterpriseRule r : rules.values()) {
			if (Boolean.TRUE.equals(r.getEnable()) && appId.equals(r.getAppId()) && entityName.equals(r.getEntityName())
					&& privilege == r.getPrivilege() && covers(appId, entityName, r.getCondition(), rowId)) {
				return true;
			}
		}
		for (DataAuthDelegation d : delegations.values()) {
			if (appId.equals(d.getAppId()) && uid.equals(d.getDelegatee()) && inForce(d)
					&& holds(appId, entityName, d.getDelegator(), privilege, rowId, seen)) {
				return true;
			}
		}
		if (isSubordinateEnable(appId, entityName, uid, null) || isSubordinateEnable(appId, ALL_ENTITY, uid, null)) {
			Set<Long> subordinates = new HashSet<Long>();
			addSubordinates(uid, subordinates);
			for (Long sub : subordinates) {
				if (holds(appId, entityName, sub, privilege, rowId, seen)) {
					return true;
				}
			}
		}
		return false;
	}

	private boolean covers(String appId, String entityName, String condition, Long rowId) {
		return rowId == null || condition == null || condition.trim().isEmpty()
				|| rowIds(appId, entityName, condition).contains(rowId);
	}

	// rows, users, roles

	/** The ids of the rows of the BO of that name matching the condition (none when there is no such BO). */
	public static Set<Long> rowIds(String appId, String entityName, String condition) {
		String spec = null;
		if (condition != null && !condition.trim().isEmpty()) {
			Matcher m = CONDITION.matcher(condition);
			m.matches();
			JSONObject criteria = new JSONObject();
			criteria.put("FieldName", m.group(1));
			criteria.put("Operator", "eq");
			criteria.put("Values", Arrays.asList(m.group(2)));
			JSONObject json = new JSONObject();
			json.put("Criteria", criteria);
			spec = json.toJSONString();
		}
		Set<Long> ids = new TreeSet<Long>();
		BoHomeImpl home = (BoHomeImpl) EssManagerImpl.getInstance().getBusinessObjectManager(appId)
				.getPrimaryBusinessObjectHome(entityName);
		if (home != null) {
			IBusinessObjectRowSet rows = home.find(null, spec);
			for (int i = 0; i < rows.size(); i++) {
				ids.add(((Number) rows.getRow(i).getFieldValue(null, "id")).longValue());
			}
		}
		return ids;
	}

	/** A row's permanent key is the value of its field "permanentKey". */
	public Long entityPK2Id(String appId, String entityName, String permanentKey) {
		required(permanentKey, "objectPK");
		Set<Long> ids = rowIds(appId, required(entityName, "entityName"), "permanentKey=" + permanentKey);
		if (ids.isEmpty()) {
			throw error(RestMessageIdEnum.DATA_INVALID_IDENTIFIER, permanentKey);
		}
		return ids.iterator().next();
	}

	private static EnterpriseEntityService entities() {
		return EssManagerImpl.getInstance().getEnterpriseEntityService();
	}

	private static <T> T withSession(Function<EoSession, T> work) {
		EoSession session = EssManagerImpl.getInstance().getEoDataAccessManager().createLocalEoSession();
		try {
			return work.apply(session);
		} finally {
			session.close();
		}
	}

	private static Long existingUser(Long uid, String name) {
		if (required(uid, name) != null && entities().getUserById(null, uid) == null) {
			throw error(RestMessageIdEnum.INVALID_PARAMETER, name, uid);
		}
		return uid;
	}

	private static boolean hasRole(Long uid, Long roleId) {
		return withSession(s -> entities().hasRole(entities().getUserById(s, uid), entities().getRoleById(s, roleId)));
	}

	/** Adds the user's direct and indirect subordinates. */
	private static void addSubordinates(Long uid, Set<Long> users) {
		List<?> direct;
		try (Session hs = EoDataAccessManagerImpl.openSession()) {
			direct = hs.createQuery("select a.user.id from Affiliate a where a.boss.id = :boss").setParameter("boss", uid).list();
		}
		for (Object sub : direct) {
			if (users.add((Long) sub)) {
				addSubordinates((Long) sub, users);
			}
		}
	}

	/** The app switch, the entity and user switches set for the app, and how many grants, assignments, delegations and enabled rules it has. */
	public Map<String, Object> status(String appId) {
		Map<String, Object> status = new LinkedHashMap<String, Object>();
		status.put("appId", appId);
		status.put("enable", isEnable(appId));
		status.put("entities", new TreeMap<String, Boolean>(of(entitySwitches, appId)));
		status.put("users", new TreeMap<Long, Boolean>(of(userSwitches, appId)));
		status.put("grants", select(grants.values(), g -> g.getAppId().equals(appId)).size());
		status.put("assignments", select(assignments.values(), a -> a.getAppId().equals(appId)).size());
		status.put("delegations", select(delegations.values(), d -> d.getAppId().equals(appId)).size());
		status.put("enabledEnterpriseRules",
				select(rules.values(), r -> r.getAppId().equals(appId) && Boolean.TRUE.equals(r.getEnable())).size());
		return status;
	}
}
