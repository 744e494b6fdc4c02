// Stand-in for the platform: the services behind the REST controllers (BO data, metadata, data auth, JMX).
package com.norrovan.csp.rest.api;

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

/**
 * Works for the current app and user, taken from the request context.
 */
public interface RestServiceManager {

	// BO data

	/**
	 * The rows of the BO matching the JSON query spec (all rows when it is null), filtered by the
	 * user's data authorization.
	 */
	IBusinessObjectRowSet query(BoSession session, String boName, String jsonQuerySpec);

	/**
	 * A row of a BO of another app, read for the home app; null when there is none.
	 */
	IBusinessObjectRow query(BoSession session, String homeAppId, String boName, String appId, long id);

	/**
	 * As above, reached through the BO targetBoName of the other app.
	 */
	IBusinessObjectRow query(BoSession session, String homeAppId, String boName, String appId, String targetBoName,
			long id);

	Integer rowCountQuery(BoSession session, IBusinessObjectHome boHome, String jsonQuerySpec);

	/**
	 * Whether the row exists, whatever the user's data authorization.
	 */
	boolean rowExists(BoSession session, String boName, Long id);

	List<BORowRestObject> getExpandedBORowSet(IBusinessObjectRowSet rowSet, ExpandMode expandMode, String boName,
			String expandBONames, BoSession session, String childQuerySpec);

	BORowRestObject getExpandedBORow(IBusinessObjectRow row, ExpandMode expandMode, String boName,
			String expandBONames, String childQuerySpec, BoSession session);

	ReportingResult getReportData(BoSession session, String boName, String jsonQuerySpec, String jsonReportSpec);

	Map<String, Object> getStats(BoSession session, String boName, String jsonQuerySpec);

	List<IBusinessObjectRow> getPickerRowSetFromPickerName(BoSession session, String pickerName,
			String jsonQuerySpec, boolean overwrite);

	/**
	 * An IBusinessObjectRowSet, or a ReportingResult when the query has a report spec; null when
	 * there is no such query.
	 */
	Object getNamedQueryRowSet(BoSession session, String queryName, Map<String, String> params);

	BORowRestObject insertBORow(String boName, Map<String, Object> boData);

	BORowRestObject insertMobileBORow(String boName, Map<String, Object> boData);

	BORowRestObject updateBORow(String boName, long boId, Map<String, Object> boData);

	void deleteBORow(String boName, long boId);

	// BO and picker metadata, named queries

	List<Map<String, String>> getBOHomeList();

	LinkedHashMap<String, Object> getBOByName(String boName);

	Class<?> getJavaClass(String boName);

	Map<String, IPicker> getAllPickers();

	IPicker getPickerByName(String pickerName);

	Map<String, IQuery> getAllQueries();

	Map<String, IQuery> getQueriesByBOName(String boName);

	IQuery getQueryByName(String queryName);

	// application metadata

	/**
	 * The ETag for the given customization time.
	 *
	 * @throws ResponseNoChangeException when the last token of ifNoneMatch equals it
	 */
	String getEtag(String ifNoneMatch, Timestamp latestCustomization) throws ResponseNoChangeException;

	Object getApplication(String expandMode, String expand);

	ApplicationRestObject getMobileApplication();

	// enums, staged in the customization session until it commits

	ICSPEnum getEnumByNameOrId(String nameOrId);

	/**
	 * Adds the enum, or its values when it exists.
	 */
	ICSPEnum addEnumByEnumName(ICustomizationSession session, EnumRequestObject enumRequest);

	void deleteEnumValue(ICustomizationSession session, String enumName, String enumValue);

	void disableEnumValue(ICustomizationSession session, String enumName, String enumValue);

	void enableEnumValue(ICustomizationSession session, String enumName, String enumValue);

	Map<String, ICascadeEnum> getCascadeEnums();

	ICascadeEnum getCascadeEnumByNameOrId(String nameOrId);

	ICascadeEnum addCascadeEnumByEnumName(ICustomizationSession session, CascadeEnumRequestObject enumRequest);

	void deleteCascadeEnumValue(ICustomizationSession session, String enumName, String enumValue);

	void disableCascadeEnumValue(ICustomizationSession session, String enumName, String enumValue);

	void enableCascadeEnumValue(ICustomizationSession session, String enumName, String enumValue);

	// data authorization

	/**
	 * Runs one data-auth management method with its parameters in order; returns its result.
	 */
	Object process(DataAuthMgmtMethod method, List<Object> params);

	void processBatch(List<DataAuthCommonProcessor> processors);

	Map<String, Object> queryStatus();

	Map<Long, Boolean> getUsersPrivilegeStatus(List<String> userIds);

	Map<String, Boolean> getEntitiesPrivilegeStatus(List<String> entityNames);

	Map<String, Boolean> getSubordinatePrivilegeStatus(Long userId, List<String> entityNames);

	/**
	 * For the current user.
	 */
	Boolean isAuthorized(String boName, DataAuthPrivilege privilege, Long rowId);

	Boolean isAuthorizedInsert(String boName);

	/**
	 * The ids, of the comma-separated objIds, that the current user holds the privilege on.
	 */
	List<Long> isAuthorizedList(String boName, DataAuthPrivilege privilege, String objIds);

	boolean isAuthorized(String entityName, Long userId, DataAuthPrivilege privilege, Long rowId);

	boolean isAuthorizedInsert(String entityName, Long userId);

	List<Long> isAuthorizedList(String entityName, Long userId, DataAuthPrivilege privilege, List<Long> rowIds);

	Long entityPK2Id(String appId, String entityName, String permanentKey);

	List<Long> entityPKs2Ids(String appId, String entityName, List<String> permanentKeys);

	Collection<AppVisibility> createExposeAppVisibility(String exposeToAppId, String entityName, List<Long> objectIds);

	/**
	 * Removes by objectIds, or by objectPKs when objectIds is null.
	 */
	void removeExposeAppVisibility(String exposeToAppId, String entityName, List<Long> objectIds,
			List<String> objectPKs);

	Collection<AppVisibility> listExposeAppVisibilities(String exposeToAppId, String entityName, Long objectId);

	/**
	 * By app id; a null exposeToAppId means every app.
	 */
	Map<String, AppVisibilityStatus> listAccessEntitiesOfObject(String entityName, Long objectId,
			String exposeToAppId);

	Map<String, AppVisibilityStatus> listAccessEntities(String entityName);

	// error texts

	/**
	 * The MessageFormat pattern for the message id, or null when there is none.
	 */
	String localizedErrorToString(LocalizedErrorMessage message);

	String localizedExceptionToString(Localized exception);

	// JMX

	/**
	 * JSON of the matching MBean attributes.
	 */
	String getJMXBeanInfoWithInAllScope(String objectName, String attribute, String queryStr) throws NotFoundException;

	String getJMXBeanInfoWithInDomain(String domainName, String attribute, String queryStr) throws NotFoundException;

	String listJMXBeanObjectNames(String domainName, String queryStr);

	Boolean checkDBConnectionStatus();
}
