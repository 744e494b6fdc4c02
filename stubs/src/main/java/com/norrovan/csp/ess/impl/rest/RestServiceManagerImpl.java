// Stand-in for the platform: the services behind the REST controllers; its data-auth members (kept by the data-auth service, app visibilities here), the others in the classes it extends.
package com.norrovan.csp.ess.impl.rest;

import com.norrovan.csp.apprequest.api.AppRequestContext;
import com.norrovan.csp.common.base.dataauth.AppVisibility;
import com.norrovan.csp.common.base.dataauth.AppVisibilityStatus;
import com.norrovan.csp.common.base.dataauth.DataAuthCommonProcessor;
import com.norrovan.csp.common.base.dataauth.DataAuthMgmtMethod;
import com.norrovan.csp.common.base.dataauth.DataAuthPrivilege;
import com.norrovan.csp.common.base.dataauth.UserId;
import com.norrovan.csp.common.base.exception.RestMessageIdEnum;
import com.norrovan.csp.common.base.exception.ServiceAppException;
import com.norrovan.csp.ess.impl.PlatformData;
import com.norrovan.csp.ess.impl.dataauth.DataAuthMgmtImpl;
import com.norrovan.csp.ess.impl.manager.EssManagerImpl;
import com.norrovan.csp.rest.api.RestServiceManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.atomic.AtomicLong;

public class RestServiceManagerImpl extends MetadataRestServices implements RestServiceManager {

	/** Objects of this app exposed to other apps. */
	private final Map<Long, AppVisibility> visibilities = new ConcurrentSkipListMap<Long, AppVisibility>();

	private final AtomicLong lastVisibilityId = new AtomicLong();

	private static DataAuthMgmtImpl mgmt() {
		return (DataAuthMgmtImpl) EssManagerImpl.getInstance().getDataAuthManager().getDataAuthMgmt();
	}

	private static Long currentUser() {
		Long uid = AppRequestContext.getAppRequestContext().getCurrUserId();
		return uid == null ? UserId.APP_SUPER_USER_ID : uid;
	}

	private static List<Long> parseIds(String objIds) {
		List<Long> ids = new ArrayList<Long>();
		for (String token : (objIds == null ? "" : objIds).split(",")) {
			try {
				ids.add(Long.parseLong(token.trim()));
			} catch (NumberFormatException e) {
				throw new ServiceAppException(RestMessageIdEnum.INVALID_PARAMETER, new Object[] { "objIds", token });
			}
		}
		return ids;
	}

	@Override
	public Object process(DataAuthMgmtMethod method, List<Object> params) {
		switch (method) {
		case createUrlAccess:
		case getUrlAccess:
		case isUrlAccessEnabled:
		case listUrlAccess:
		case removeUrlAccess:
		case setUrlAccessEnable:
			return UrlAccessServices.process(method, params);
		default:
			return mgmt().process(method, params);
		}
	}

	/** Runs the operations in order. */
	@Override
	public void processBatch(List<DataAuthCommonProcessor> processors) {
		for (DataAuthCommonProcessor processor : processors) {
			process(processor.getMethod(), processor.getParams());
		}
	}

	@Override
	public Map<String, Object> queryStatus() {
		return mgmt().status(DataAuthMgmtImpl.appId());
	}

	@Override
	public Map<Long, Boolean> getUsersPrivilegeStatus(List<String> userIds) {
		Map<Long, Boolean> status = new LinkedHashMap<Long, Boolean>();
		for (Long uid : parseIds(String.join(",", userIds))) {
			status.put(uid, mgmt().isUserEnable(DataAuthMgmtImpl.appId(), uid));
		}
		return status;
	}

	@Override
	public Map<String, Boolean> getEntitiesPrivilegeStatus(List<String> entityNames) {
		Map<String, Boolean> status = new LinkedHashMap<String, Boolean>();
		for (String entityName : entityNames) {
			status.put(entityName, mgmt().isEntityEnable(DataAuthMgmtImpl.appId(), entityName));
		}
		return status;
	}

	@Override
	public Map<String, Boolean> getSubordinatePrivilegeStatus(Long userId, List<String> entityNames) {
		Map<String, Boolean> status = new LinkedHashMap<String, Boolean>();
		for (String entityName : entityNames) {
			status.put(entityName, mgmt().isSubordinateEnable(DataAuthMgmtImpl.appId(), entityName, userId, null));
		}
		return status;
	}

	/** The BO's entity is the entity of the same name. */
	@Override
	public Boolean isAuthorized(String boName, DataAuthPrivilege privilege, Long rowId) {
		return mgmt().isAuthorized(DataAuthMgmtImpl.appId(), boName, currentUser(), privilege, rowId);
	}

	@Override
	public Boolean isAuthorizedInsert(String boName) {
		return mgmt().isAuthorizedInsert(DataAuthMgmtImpl.appId(), boName, currentUser());
	}

	@Override
	public List<Long> isAuthorizedList(String boName, DataAuthPrivilege privilege, String objIds) {
		return mgmt().authorizedIds(DataAuthMgmtImpl.appId(), boName, currentUser(), privilege, parseIds(objIds));
	}

	@Override
	public boolean isAuthorized(String entityName, Long userId, DataAuthPrivilege privilege, Long rowId) {
		return mgmt().isAuthorized(DataAuthMgmtImpl.appId(), entityName, userId, privilege, rowId);
	}

	@Override
	public boolean isAuthorizedInsert(String entityName, Long userId) {
		return mgmt().isAuthorizedInsert(DataAuthMgmtImpl.appId(), entityName, userId);
	}

	@Override
	public List<Long> isAuthorizedList(String entityName, Long userId, DataAuthPrivilege privilege, List<Long> rowIds) {
		return mgmt().authorizedIds(DataAuthMgmtImpl.appId(), entityName, userId, privilege, rowIds);
	}

	@Override
	public Long entityPK2Id(String appId, String entityName, String permanentKey) {
		return mgmt().entityPK2Id(appId, entityName, permanentKey);
	}

	@Override
	public List<Long> entityPKs2Ids(String appId, String entityName, List<String> permanentKeys) {
		List<Long> ids = new ArrayList<Long>();
		for (String permanentKey : permanentKeys == null ? new ArrayList<String>() : permanentKeys) {
			ids.add(entityPK2Id(appId, entityName, permanentKey));
		}
		return ids;
	}

	/** Exposes each object once to another app of the platform; returns the exposures of the objects. */
	@Override
	public Collection<AppVisibility> createExposeAppVisibility(String exposeToAppId, String entityName,
			List<Long> objectIds) {
		String appId = DataAuthMgmtImpl.appId();
		if (appId.equals(exposeToAppId) || !PlatformData.get().getJSONArray("applications").contains(exposeToAppId)) {
			throw new ServiceAppException(RestMessageIdEnum.INVALID_PARAMETER, new Object[] { "exposeToAppId", exposeToAppId });
		}
		if (entityName == null || objectIds == null || objectIds.isEmpty()) {
			throw new ServiceAppException(RestMessageIdEnum.DATA_AUTH_CREATION_ERROR,
					new Object[] { "an entity name and objects to expose are required" });
		}
		List<AppVisibility> created = new ArrayList<AppVisibility>();
		for (Long objectId : objectIds) {
			Collection<AppVisibility> existing = listExposeAppVisibilities(exposeToAppId, entityName, objectId);
			if (!existing.isEmpty()) {
				created.addAll(existing);
				continue;
			}
			AppVisibility v = new AppVisibility();
			v.setId(lastVisibilityId.incrementAndGet());
			v.setAppId(appId);
			v.setExposeToAppId(exposeToAppId);
			v.setEntityName(entityName);
			v.setObjectId(objectId);
			visibilities.put(v.getId(), v);
			created.add(v);
		}
		return created;
	}

	@Override
	public void removeExposeAppVisibility(String exposeToAppId, String entityName, List<Long> objectIds,
			List<String> objectPKs) {
		List<Long> ids = objectIds != null ? objectIds : entityPKs2Ids(DataAuthMgmtImpl.appId(), entityName, objectPKs);
		visibilities.values().removeIf(v -> v.getExposeToAppId().equals(exposeToAppId)
				&& v.getEntityName().equals(entityName) && ids.contains(v.getObjectId()));
	}

	/** A null exposeToAppId or objectId matches any. */
	@Override
	public Collection<AppVisibility> listExposeAppVisibilities(String exposeToAppId, String entityName, Long objectId) {
		List<AppVisibility> found = new ArrayList<AppVisibility>();
		for (AppVisibility v : visibilities.values()) {
			if (v.getEntityName().equals(entityName) && (exposeToAppId == null || exposeToAppId.equals(v.getExposeToAppId()))
					&& (objectId == null || objectId.equals(v.getObjectId()))) {
				found.add(v);
			}
		}
		return found;
	}

	@Override
	public Map<String, AppVisibilityStatus> listAccessEntitiesOfObject(String entityName, Long objectId,
			String exposeToAppId) {
		Map<String, AppVisibilityStatus> apps = new TreeMap<String, AppVisibilityStatus>();
		for (AppVisibility v : listExposeAppVisibilities(exposeToAppId, entityName, objectId)) {
			apps.put(v.getExposeToAppId(), AppVisibilityStatus.ALL);
		}
		return apps;
	}

	/** ALL for an app that sees every row of the entity's BO, PARTIAL for one that sees some objects. */
	@Override
	public Map<String, AppVisibilityStatus> listAccessEntities(String entityName) {
		Set<Long> rows = DataAuthMgmtImpl.rowIds(DataAuthMgmtImpl.appId(), entityName, null);
		Map<String, Set<Long>> exposed = new TreeMap<String, Set<Long>>();
		for (AppVisibility v : listExposeAppVisibilities(null, entityName, null)) {
			exposed.computeIfAbsent(v.getExposeToAppId(), k -> new HashSet<Long>()).add(v.getObjectId());
		}
		Map<String, AppVisibilityStatus> apps = new TreeMap<String, AppVisibilityStatus>();
		for (Map.Entry<String, Set<Long>> e : exposed.entrySet()) {
			apps.put(e.getKey(), !rows.isEmpty() && e.getValue().containsAll(rows) ? AppVisibilityStatus.ALL : AppVisibilityStatus.PARTIAL);
		}
		return apps;
	}
}
