// Stand-in for the platform: the services behind the REST controllers; its data-auth members here, the others in the classes it extends.
package com.norrovan.csp.ess.impl.rest;

import com.norrovan.csp.bo.api.BoSession;
import com.norrovan.csp.bo.api.IBusinessObjectHome;
import com.norrovan.csp.bo.api.IBusinessObjectRow;
import com.norrovan.csp.bo.api.IBusinessObjectRowSet;
import com.norrovan.csp.bo.api.ReportingResult;
import com.norrovan.csp.cmr.api.metadata.customization.ICustomizationSession;
import com.norrovan.csp.cmr.api.metadata.userschema.type.appCSPEnums.ICSPEnum;
import com.norrovan.csp.cmr.api.metadata.userschema.type.appCSPEnums.ICascadeEnum;
import com.norrovan.csp.cmr.api.metadata.userschema.type.picker.IPicker;
import com.norrovan.csp.cmr.api.metadata.userschema.type.query.IQuery;
import com.norrovan.csp.common.base.dataauth.AppVisibility;
import com.norrovan.csp.common.base.dataauth.AppVisibilityStatus;
import com.norrovan.csp.common.base.dataauth.DataAuthCommonProcessor;
import com.norrovan.csp.common.base.dataauth.DataAuthMgmtMethod;
import com.norrovan.csp.common.base.dataauth.DataAuthPrivilege;
import com.norrovan.csp.common.base.exception.LocalizedErrorMessage;
import com.norrovan.csp.common.base.exception.intf.Localized;
import com.norrovan.csp.rest.api.RestServiceManager;
import com.norrovan.csp.rest.api.common.ExpandMode;
import com.norrovan.csp.rest.api.exceptions.NotFoundException;
import com.norrovan.csp.rest.api.exceptions.ResponseNoChangeException;
import com.norrovan.csp.rest.api.restobjects.ApplicationRestObject;
import com.norrovan.csp.rest.api.restobjects.BORowRestObject;
import com.norrovan.csp.rest.api.restobjects.CascadeEnumRequestObject;
import com.norrovan.csp.rest.api.restobjects.EnumRequestObject;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RestServiceManagerImpl extends MetadataRestServices implements RestServiceManager {

	@Override
	public Object process(DataAuthMgmtMethod method, List<Object> params) {
		throw notHere();
	}

	@Override
	public void processBatch(List<DataAuthCommonProcessor> processors) {
		throw notHere();
	}

	@Override
	public Map<String, Object> queryStatus() {
		throw notHere();
	}

	@Override
	public Map<Long, Boolean> getUsersPrivilegeStatus(List<String> userIds) {
		throw notHere();
	}

	@Override
	public Map<String, Boolean> getEntitiesPrivilegeStatus(List<String> entityNames) {
		throw notHere();
	}

	@Override
	public Map<String, Boolean> getSubordinatePrivilegeStatus(Long userId, List<String> entityNames) {
		throw notHere();
	}

	@Override
	public Boolean isAuthorized(String boName, DataAuthPrivilege privilege, Long rowId) {
		throw notHere();
	}

	@Override
	public Boolean isAuthorizedInsert(String boName) {
		throw notHere();
	}

	@Override
	public List<Long> isAuthorizedList(String boName, DataAuthPrivilege privilege, String objIds) {
		throw notHere();
	}

	@Override
	public boolean isAuthorized(String entityName, Long userId, DataAuthPrivilege privilege, Long rowId) {
		throw notHere();
	}

	@Override
	public boolean isAuthorizedInsert(String entityName, Long userId) {
		throw notHere();
	}

	@Override
	public List<Long> isAuthorizedList(String entityName, Long userId, DataAuthPrivilege privilege, List<Long> rowIds) {
		throw notHere();
	}

	@Override
	public Long entityPK2Id(String appId, String entityName, String permanentKey) {
		throw notHere();
	}

	@Override
	public List<Long> entityPKs2Ids(String appId, String entityName, List<String> permanentKeys) {
		throw notHere();
	}

	@Override
	public Collection<AppVisibility> createExposeAppVisibility(String exposeToAppId, String entityName,
			List<Long> objectIds) {
		throw notHere();
	}

	@Override
	public void removeExposeAppVisibility(String exposeToAppId, String entityName, List<Long> objectIds,
			List<String> objectPKs) {
		throw notHere();
	}

	@Override
	public Collection<AppVisibility> listExposeAppVisibilities(String exposeToAppId, String entityName, Long objectId) {
		throw notHere();
	}

	@Override
	public Map<String, AppVisibilityStatus> listAccessEntitiesOfObject(String entityName, Long objectId,
			String exposeToAppId) {
		throw notHere();
	}

	@Override
	public Map<String, AppVisibilityStatus> listAccessEntities(String entityName) {
		throw notHere();
	}
}
