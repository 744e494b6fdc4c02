// Stand-in for the platform: the services behind the REST controllers (not served yet).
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

public class RestServiceManagerImpl implements RestServiceManager {

	private static UnsupportedOperationException notHere() {
		return new UnsupportedOperationException("not in the stand-in");
	}

	@Override
	public IBusinessObjectRowSet query(BoSession session, String boName, String jsonQuerySpec) {
		throw notHere();
	}

	@Override
	public IBusinessObjectRow query(BoSession session, String homeAppId, String boName, String appId, long id) {
		throw notHere();
	}

	@Override
	public IBusinessObjectRow query(BoSession session, String homeAppId, String boName, String appId,
			String targetBoName, long id) {
		throw notHere();
	}

	@Override
	public Integer rowCountQuery(BoSession session, IBusinessObjectHome boHome, String jsonQuerySpec) {
		throw notHere();
	}

	@Override
	public boolean rowExists(BoSession session, String boName, Long id) {
		throw notHere();
	}

	@Override
	public List<BORowRestObject> getExpandedBORowSet(IBusinessObjectRowSet rowSet, ExpandMode expandMode,
			String boName, String expandBONames, BoSession session, String childQuerySpec) {
		throw notHere();
	}

	@Override
	public BORowRestObject getExpandedBORow(IBusinessObjectRow row, ExpandMode expandMode, String boName,
			String expandBONames, String childQuerySpec, BoSession session) {
		throw notHere();
	}

	@Override
	public ReportingResult getReportData(BoSession session, String boName, String jsonQuerySpec,
			String jsonReportSpec) {
		throw notHere();
	}

	@Override
	public Map<String, Object> getStats(BoSession session, String boName, String jsonQuerySpec) {
		throw notHere();
	}

	@Override
	public List<IBusinessObjectRow> getPickerRowSetFromPickerName(BoSession session, String pickerName,
			String jsonQuerySpec, boolean overwrite) {
		throw notHere();
	}

	@Override
	public Object getNamedQueryRowSet(BoSession session, String queryName, Map<String, String> params) {
		throw notHere();
	}

	@Override
	public BORowRestObject insertBORow(String boName, Map<String, Object> boData) {
		throw notHere();
	}

	@Override
	public BORowRestObject insertMobileBORow(String boName, Map<String, Object> boData) {
		throw notHere();
	}

	@Override
	public BORowRestObject updateBORow(String boName, long boId, Map<String, Object> boData) {
		throw notHere();
	}

	@Override
	public void deleteBORow(String boName, long boId) {
		throw notHere();
	}

	@Override
	public List<Map<String, String>> getBOHomeList() {
		throw notHere();
	}

	@Override
	public LinkedHashMap<String, Object> getBOByName(String boName) {
		throw notHere();
	}

	@Override
	public Class<?> getJavaClass(String boName) {
		throw notHere();
	}

	@Override
	public Map<String, IPicker> getAllPickers() {
		throw notHere();
	}

	@Override
	public IPicker getPickerByName(String pickerName) {
		throw notHere();
	}

	@Override
	public Map<String, IQuery> getAllQueries() {
		throw notHere();
	}

	@Override
	public Map<String, IQuery> getQueriesByBOName(String boName) {
		throw notHere();
	}

	@Override
	public IQuery getQueryByName(String queryName) {
		throw notHere();
	}

	@Override
	public String getEtag(String ifNoneMatch, Timestamp latestCustomization) throws ResponseNoChangeException {
		throw notHere();
	}

	@Override
	public Object getApplication(String expandMode, String expand) {
		throw notHere();
	}

	@Override
	public ApplicationRestObject getMobileApplication() {
		throw notHere();
	}

	@Override
	public ICSPEnum getEnumByNameOrId(String nameOrId) {
		throw notHere();
	}

	@Override
	public ICSPEnum addEnumByEnumName(ICustomizationSession session, EnumRequestObject enumRequest) {
		throw notHere();
	}

	@Override
	public void deleteEnumValue(ICustomizationSession session, String enumName, String enumValue) {
		throw notHere();
	}

	@Override
	public void disableEnumValue(ICustomizationSession session, String enumName, String enumValue) {
		throw notHere();
	}

	@Override
	public void enableEnumValue(ICustomizationSession session, String enumName, String enumValue) {
		throw notHere();
	}

	@Override
	public Map<String, ICascadeEnum> getCascadeEnums() {
		throw notHere();
	}

	@Override
	public ICascadeEnum getCascadeEnumByNameOrId(String nameOrId) {
		throw notHere();
	}

	@Override
	public ICascadeEnum addCascadeEnumByEnumName(ICustomizationSession session, CascadeEnumRequestObject enumRequest) {
		throw notHere();
	}

	@Override
	public void deleteCascadeEnumValue(ICustomizationSession session, String enumName, String enumValue) {
		throw notHere();
	}

	@Override
	public void disableCascadeEnumValue(ICustomizationSession session, String enumName, String enumValue) {
		throw notHere();
	}

	@Override
	public void enableCascadeEnumValue(ICustomizationSession session, String enumName, String enumValue) {
		throw notHere();
	}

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

	@Override
	public String localizedErrorToString(LocalizedErrorMessage message) {
		throw notHere();
	}

	@Override
	public String localizedExceptionToString(Localized exception) {
		throw notHere();
	}

	@Override
	public String getJMXBeanInfoWithInAllScope(String objectName, String attribute,
			String queryStr) throws NotFoundException {
		throw notHere();
	}

	@Override
	public String getJMXBeanInfoWithInDomain(String domainName, String attribute,
			String queryStr) throws NotFoundException {
		throw notHere();
	}

	@Override
	public String listJMXBeanObjectNames(String domainName, String queryStr) {
		throw notHere();
	}

	@Override
	public Boolean checkDBConnectionStatus() {
		throw notHere();
	}
}
