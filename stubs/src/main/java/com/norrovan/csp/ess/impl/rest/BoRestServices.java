// Stand-in for the platform: the REST services' business-object members (part of RestServiceManagerImpl).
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

public abstract class BoRestServices extends InfraRestServices {

	public IBusinessObjectRowSet query(BoSession session, String boName, String jsonQuerySpec) {
		throw notHere();
	}

	public IBusinessObjectRow query(BoSession session, String homeAppId, String boName, String appId, long id) {
		throw notHere();
	}

	public IBusinessObjectRow query(BoSession session, String homeAppId, String boName, String appId,
			String targetBoName, long id) {
		throw notHere();
	}

	public Integer rowCountQuery(BoSession session, IBusinessObjectHome boHome, String jsonQuerySpec) {
		throw notHere();
	}

	public boolean rowExists(BoSession session, String boName, Long id) {
		throw notHere();
	}

	public List<BORowRestObject> getExpandedBORowSet(IBusinessObjectRowSet rowSet, ExpandMode expandMode,
			String boName, String expandBONames, BoSession session, String childQuerySpec) {
		throw notHere();
	}

	public BORowRestObject getExpandedBORow(IBusinessObjectRow row, ExpandMode expandMode, String boName,
			String expandBONames, String childQuerySpec, BoSession session) {
		throw notHere();
	}

	public ReportingResult getReportData(BoSession session, String boName, String jsonQuerySpec,
			String jsonReportSpec) {
		throw notHere();
	}

	public Map<String, Object> getStats(BoSession session, String boName, String jsonQuerySpec) {
		throw notHere();
	}

	public List<IBusinessObjectRow> getPickerRowSetFromPickerName(BoSession session, String pickerName,
			String jsonQuerySpec, boolean overwrite) {
		throw notHere();
	}

	public Object getNamedQueryRowSet(BoSession session, String queryName, Map<String, String> params) {
		throw notHere();
	}

	public BORowRestObject insertBORow(String boName, Map<String, Object> boData) {
		throw notHere();
	}

	public BORowRestObject insertMobileBORow(String boName, Map<String, Object> boData) {
		throw notHere();
	}

	public BORowRestObject updateBORow(String boName, long boId, Map<String, Object> boData) {
		throw notHere();
	}

	public void deleteBORow(String boName, long boId) {
		throw notHere();
	}

	public List<Map<String, String>> getBOHomeList() {
		throw notHere();
	}

	public LinkedHashMap<String, Object> getBOByName(String boName) {
		throw notHere();
	}

	public Class<?> getJavaClass(String boName) {
		throw notHere();
	}

	public Map<String, IPicker> getAllPickers() {
		throw notHere();
	}

	public IPicker getPickerByName(String pickerName) {
		throw notHere();
	}

	public Map<String, IQuery> getAllQueries() {
		throw notHere();
	}

	public Map<String, IQuery> getQueriesByBOName(String boName) {
		throw notHere();
	}

	public IQuery getQueryByName(String queryName) {
		throw notHere();
	}
}
