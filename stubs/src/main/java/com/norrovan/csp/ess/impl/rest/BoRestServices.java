// Stand-in for the platform: the REST services' business-object members (part of RestServiceManagerImpl).
package com.norrovan.csp.ess.impl.rest;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.norrovan.csp.apprequest.api.AppRequestContext;
import com.norrovan.csp.bo.api.BoDataAccessManager;
import com.norrovan.csp.bo.api.BoSession;
import com.norrovan.csp.bo.api.BoTransactionManager;
import com.norrovan.csp.bo.api.IBusinessObjectHome;
import com.norrovan.csp.bo.api.IBusinessObjectRow;
import com.norrovan.csp.bo.api.IBusinessObjectRowSet;
import com.norrovan.csp.bo.api.ReportingResult;
import com.norrovan.csp.cmr.api.metadata.userschema.type.picker.IPicker;
import com.norrovan.csp.cmr.api.metadata.userschema.type.query.IQuery;
import com.norrovan.csp.common.base.dataauth.DataAuthPrivilege;
import com.norrovan.csp.common.base.exception.RestMessageIdEnum;
import com.norrovan.csp.common.base.exception.ServiceAppException;
import com.norrovan.csp.common.base.util.TransactionTracker;
import com.norrovan.csp.ess.impl.bo.BoHomeImpl;
import com.norrovan.csp.ess.impl.bo.BoReport;
import com.norrovan.csp.ess.impl.bo.BoRowImpl;
import com.norrovan.csp.ess.impl.bo.BoRowSetImpl;
import com.norrovan.csp.ess.impl.manager.EssManagerImpl;
import com.norrovan.csp.rest.api.common.ExpandMode;
import com.norrovan.csp.rest.api.restobjects.BORowRestObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Works on the BOs of the current app (of the request context) for the current user; rows a user
 * may not read are left out of every query, and writes need the user's data authorization.
 */
public abstract class BoRestServices extends InfraRestServices {

	// data authorization of the current user is in RestServiceManagerImpl, the BO, picker and query metadata in
	// MetadataRestServices

	public IBusinessObjectRowSet query(BoSession session, String boName, String jsonQuerySpec) {
		return readable(boName, home(currentAppId(), boName).find(session, jsonQuerySpec));
	}

	public IBusinessObjectRow query(BoSession session, String homeAppId, String boName, String appId, long id) {
		return home(appId, boName).query(session, id);
	}

	/**
	 * The row of targetBoName in the app appId, boName being a BO of that app too.
	 */
	public IBusinessObjectRow query(BoSession session, String homeAppId, String boName, String appId,
			String targetBoName, long id) {
		home(appId, boName);
		return home(appId, targetBoName).query(session, id);
	}

	public Integer rowCountQuery(BoSession session, IBusinessObjectHome boHome, String jsonQuerySpec) {
		BoHomeImpl home = (BoHomeImpl) boHome;
		return readable(home.getName(), home.find(session, jsonQuerySpec)).size();
	}

	public boolean rowExists(BoSession session, String boName, Long id) {
		return home(currentAppId(), boName).query(session, id) != null;
	}

	public List<BORowRestObject> getExpandedBORowSet(IBusinessObjectRowSet rowSet, ExpandMode expandMode,
			String boName, String expandBONames, BoSession session, String childQuerySpec) {
		List<BORowRestObject> rows = new ArrayList<BORowRestObject>();
		for (int i = 0; i < rowSet.size(); i++) {
			rows.add(getExpandedBORow(rowSet.getRow(i), expandMode, boName, expandBONames, childQuerySpec, session));
		}
		return rows;
	}

	/**
	 * The row's fields, then with All every child BO of the row's BO, with Selected those named
	 * (comma-separated) in expandBONames, each as the list of its readable rows. childQuerySpec maps
	 * child BO name to the query spec its rows must match.
	 */
	public BORowRestObject getExpandedBORow(IBusinessObjectRow row, ExpandMode expandMode, String boName,
			String expandBONames, String childQuerySpec, BoSession session) {
		BoRowImpl boRow = (BoRowImpl) row;
		BORowRestObject restRow = new BORowRestObject();
		for (Map.Entry<String, Object> e : boRow.getValues().entrySet()) {
			restRow.setField(e.getKey(), e.getValue());
		}
		Collection<String> children = Collections.emptyList();
		if (expandMode == ExpandMode.All) {
			children = boRow.getHome().getChildren().keySet();
		} else if (expandMode == ExpandMode.Selected && expandBONames != null) {
			children = Arrays.asList(expandBONames.split(","));
		}
		JSONObject childSpecs = null;
		if (childQuerySpec != null && !children.isEmpty()) {
			try {
				childSpecs = JSON.parseObject(childQuerySpec);
			} catch (RuntimeException e) {
				throw new ServiceAppException(RestMessageIdEnum.BO_QUERY_SPEC_ERROR, new Object[] { childQuerySpec });
			}
		}
		for (String child : children) {
			String spec = childSpecs == null || childSpecs.get(child) == null ? null : childSpecs.get(child).toString();
			IBusinessObjectRowSet childRows = readable(child.trim(), (BoRowSetImpl) row.getChildRowSet(session, child.trim(), spec));
			restRow.setField(child.trim(), getExpandedBORowSet(childRows, ExpandMode.None, child.trim(), null, session, null));
		}
		return restRow;
	}

	public ReportingResult getReportData(BoSession session, String boName, String jsonQuerySpec,
			String jsonReportSpec) {
		BoRowSetImpl rows = (BoRowSetImpl) query(session, boName, jsonQuerySpec);
		return new BoReport(home(currentAppId(), boName), rows.getRows(), jsonReportSpec);
	}

	/**
	 * {"count": rows matched, and for each number field {"sum", "min", "max", "avg"} over them}.
	 */
	public Map<String, Object> getStats(BoSession session, String boName, String jsonQuerySpec) {
		BoHomeImpl home = home(currentAppId(), boName);
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (IBusinessObjectRow row : ((BoRowSetImpl) query(session, boName, jsonQuerySpec)).getRows()) {
			rows.add(((BoRowImpl) row).getValues());
		}
		Map<String, Object> stats = new LinkedHashMap<String, Object>();
		stats.put("count", rows.size());
		for (Map.Entry<String, String> field : home.getFields().entrySet()) {
			if (field.getValue().equals("decimal") || field.getValue().equals("integer")) {
				Map<String, Object> measures = new LinkedHashMap<String, Object>();
				for (String function : new String[] { "sum", "min", "max", "avg" }) {
					measures.put(function, BoReport.measure(function, field.getKey(), rows));
				}
				stats.put(field.getKey(), measures);
			}
		}
		return stats;
	}

	/**
	 * The readable rows of the picker's BO that match its own query spec and jsonQuerySpec, or only
	 * jsonQuerySpec when overwrite is set; null when there is no such picker.
	 */
	public List<IBusinessObjectRow> getPickerRowSetFromPickerName(BoSession session, String pickerName,
			String jsonQuerySpec, boolean overwrite) {
		IPicker picker = getPickerByName(pickerName);
		if (picker == null) {
			return null;
		}
		BoRowSetImpl rows = (BoRowSetImpl) query(session, picker.getRefBOName(), jsonQuerySpec);
		if (overwrite || picker.getJsonQuerySpec() == null) {
			return rows.getRows();
		}
		List<Long> ids = new ArrayList<Long>();
		for (IBusinessObjectRow row : rows.getRows()) {
			ids.add(((BoRowImpl) row).getId());
		}
		List<IBusinessObjectRow> picked = new ArrayList<IBusinessObjectRow>();
		for (IBusinessObjectRow row : ((BoRowSetImpl) query(session, picker.getRefBOName(), picker.getJsonQuerySpec())).getRows()) {
			if (ids.contains(((BoRowImpl) row).getId())) {
				picked.add(row);
			}
		}
		return picked;
	}

	/**
	 * Runs the query's spec on its BO with each value ":name" replaced by the request parameter
	 * name; a report when the query has a report spec. Null when there is no such query.
	 */
	public Object getNamedQueryRowSet(BoSession session, String queryName, Map<String, String> params) {
		IQuery namedQuery = getQueryByName(queryName);
		if (namedQuery == null) {
			return null;
		}
		String spec = namedQuery.getJsonQuerySpec();
		if (spec != null) {
			JSONObject json = JSON.parseObject(spec);
			JSONObject criteria = json.getJSONObject("Criteria");
			JSONArray values = criteria == null ? null : criteria.getJSONArray("Values");
			for (int i = 0; values != null && i < values.size(); i++) {
				String value = values.getString(i);
				if (value != null && value.startsWith(":")) {
					if (!params.containsKey(value.substring(1))) {
						throw new ServiceAppException(RestMessageIdEnum.INVALID_PARAMETER, new Object[] { value.substring(1) });
					}
					values.set(i, params.get(value.substring(1)));
				}
			}
			spec = json.toJSONString();
		}
		if (namedQuery.getJsonReportSpec() != null) {
			return getReportData(session, namedQuery.getRefBOName(), spec, namedQuery.getJsonReportSpec());
		}
		return query(session, namedQuery.getRefBOName(), spec);
	}

	public BORowRestObject insertBORow(String boName, Map<String, Object> boData) {
		BoHomeImpl home = home(currentAppId(), boName);
		Map<String, Object> values = converted(home, boData);
		if (!Boolean.TRUE.equals(isAuthorizedInsert(boName))) {
			throw new ServiceAppException(RestMessageIdEnum.DATA_AUTH_PERMISSION_DENIED);
		}
		return write(home, null, values);
	}

	/**
	 * As insertBORow.
	 */
	public BORowRestObject insertMobileBORow(String boName, Map<String, Object> boData) {
		return insertBORow(boName, boData);
	}

	public BORowRestObject updateBORow(String boName, long boId, Map<String, Object> boData) {
		BoHomeImpl home = home(currentAppId(), boName);
		Map<String, Object> values = converted(home, boData);
		checkRow(home, boId, DataAuthPrivilege.UPDATE);
		return write(home, boId, values);
	}

	public void deleteBORow(String boName, long boId) {
		BoHomeImpl home = home(currentAppId(), boName);
		checkRow(home, boId, DataAuthPrivilege.DELETE);
		BoDataAccessManager dal = EssManagerImpl.getInstance().getBoDataAccessManager();
		BoTransactionManager transactions = EssManagerImpl.getInstance().getBoTransactionManager();
		BoSession session = dal.getBoSession();
		TransactionTracker tracker = transactions.beginTransaction(session);
		try {
			home.delete(session, boId);
			transactions.commitTransaction(session, tracker);
		} catch (RuntimeException e) {
			transactions.rollbackTransaction(session);
			throw e;
		} finally {
			dal.closeBoSession(session);
		}
	}

	private static String currentAppId() {
		return AppRequestContext.getAppRequestContext().getCurrAppId();
	}

	private static BoHomeImpl home(String appId, String boName) {
		BoHomeImpl home = (BoHomeImpl) EssManagerImpl.getInstance().getBusinessObjectManager(appId)
				.getPrimaryBusinessObjectHome(boName);
		if (home == null) {
			throw new ServiceAppException(RestMessageIdEnum.BO_NAME_INVALID, new Object[] { boName });
		}
		return home;
	}

	/**
	 * The rows the current user holds the SELECT privilege on.
	 */
	private BoRowSetImpl readable(String boName, BoRowSetImpl rows) {
		if (rows.size() == 0) {
			return rows;
		}
		StringBuilder ids = new StringBuilder();
		for (IBusinessObjectRow row : rows.getRows()) {
			ids.append(ids.length() == 0 ? "" : ",").append(((BoRowImpl) row).getId());
		}
		List<Long> allowed = isAuthorizedList(boName, DataAuthPrivilege.SELECT, ids.toString());
		List<IBusinessObjectRow> readable = new ArrayList<IBusinessObjectRow>();
		for (IBusinessObjectRow row : rows.getRows()) {
			if (allowed.contains(((BoRowImpl) row).getId())) {
				readable.add(row);
			}
		}
		return new BoRowSetImpl(readable);
	}

	/**
	 * The row must exist and the user must hold the privilege on it.
	 */
	private void checkRow(BoHomeImpl home, long boId, DataAuthPrivilege privilege) {
		BoSession session = EssManagerImpl.getInstance().getBoDataAccessManager().getBoSession();
		if (home.query(session, boId) == null) {
			throw new ServiceAppException(RestMessageIdEnum.BO_ROW_NOT_FOUND, new Object[] { String.valueOf(boId) });
		}
		if (!Boolean.TRUE.equals(isAuthorized(home.getName(), privilege, boId))) {
			throw new ServiceAppException(RestMessageIdEnum.DATA_AUTH_PERMISSION_DENIED);
		}
	}

	/**
	 * The values by the types of the BO's fields ("permanentKey" a string); "id" is left out, an
	 * unknown field or a value that does not convert is an INVALID_PARAMETER.
	 */
	private static Map<String, Object> converted(BoHomeImpl home, Map<String, Object> boData) {
		Map<String, Object> values = new LinkedHashMap<String, Object>();
		if (boData == null) {
			return values;
		}
		for (Map.Entry<String, Object> e : boData.entrySet()) {
			String type = e.getKey().equals("permanentKey") ? "string" : home.getFields().get(e.getKey());
			Object value = e.getValue();
			if (e.getKey().equals("id")) {
				continue;
			}
			if (type == null) {
				throw new ServiceAppException(RestMessageIdEnum.INVALID_PARAMETER, new Object[] { e.getKey() });
			}
			try {
				if (value != null && type.equals("decimal")) {
					value = new BigDecimal(value.toString());
				} else if (value != null && (type.equals("integer") || type.equals("foreignKey"))) {
					value = new BigDecimal(value.toString()).longValueExact();
				} else if (value != null && type.equals("boolean") && !(value instanceof Boolean)) {
					throw new NumberFormatException(value + " is not a boolean");
				} else if (value != null && type.equals("string")) {
					value = value.toString();
				}
			} catch (ArithmeticException | NumberFormatException ex) {
				throw new ServiceAppException(RestMessageIdEnum.INVALID_PARAMETER, new Object[] { e.getKey() });
			}
			values.put(e.getKey(), value);
		}
		return values;
	}

	/**
	 * Inserts (a null id) or updates the row in a transaction of the current BO session.
	 */
	private static BORowRestObject write(BoHomeImpl home, Long id, Map<String, Object> values) {
		BoDataAccessManager dal = EssManagerImpl.getInstance().getBoDataAccessManager();
		BoTransactionManager transactions = EssManagerImpl.getInstance().getBoTransactionManager();
		BoSession session = dal.getBoSession();
		TransactionTracker tracker = transactions.beginTransaction(session);
		try {
			IBusinessObjectRow row = id == null ? home.createRow(session) : home.query(session, id);
			for (Map.Entry<String, Object> e : values.entrySet()) {
				row.setFieldValue(session, e.getKey(), e.getValue());
			}
			transactions.commitTransaction(session, tracker);
			BORowRestObject restRow = new BORowRestObject();
			for (Map.Entry<String, Object> e : ((BoRowImpl) row).getValues().entrySet()) {
				restRow.setField(e.getKey(), e.getValue());
			}
			return restRow;
		} catch (RuntimeException e) {
			transactions.rollbackTransaction(session);
			throw e;
		} finally {
			dal.closeBoSession(session);
		}
	}
}
