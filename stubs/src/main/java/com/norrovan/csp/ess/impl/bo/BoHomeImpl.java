// Stand-in for the platform: the rows of one business object of one app, kept in memory by Long id.
package com.norrovan.csp.ess.impl.bo;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.norrovan.csp.bo.api.BoSession;
import com.norrovan.csp.bo.api.IBusinessObjectHome;
import com.norrovan.csp.bo.api.IBusinessObjectRow;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A row is a map of field name to value, including "id". Writes inside a session's transaction
 * stay in that session until commit; other writes are stored at once.
 */
public class BoHomeImpl implements IBusinessObjectHome {

	private final String name;

	/**
	 * Child BO name to the child's field that holds this BO's row id.
	 */
	private final Map<String, String> children;

	/**
	 * The app's BOs by name, this one included.
	 */
	private final Map<String, BoHomeImpl> appHomes;

	private final Map<Long, Map<String, Object>> rows = new ConcurrentSkipListMap<Long, Map<String, Object>>();

	private final AtomicLong lastId = new AtomicLong();

	BoHomeImpl(String name, Map<String, String> children, Map<String, BoHomeImpl> appHomes) {
		this.name = name;
		this.children = children;
		this.appHomes = appHomes;
	}

	@Override
	public IBusinessObjectRow createRow(BoSession session) {
		Long id = lastId.incrementAndGet();
		Map<String, Object> values = new LinkedHashMap<String, Object>();
		values.put("id", id);
		write(session, id, values);
		return new BoRowImpl(this, id, values);
	}

	@Override
	public IBusinessObjectRow query(BoSession session, Long rowId) {
		Map<String, Object> values = visibleRows(session).get(rowId);
		return values == null ? null : new BoRowImpl(this, rowId, new LinkedHashMap<String, Object>(values));
	}

	/**
	 * The rows the session sees that match the query spec's Criteria (all rows for a null spec or
	 * no Criteria), in id order.
	 */
	public BoRowSetImpl find(BoSession session, String jsonQuerySpec) {
		JSONObject criterion = null;
		if (jsonQuerySpec != null && !jsonQuerySpec.trim().isEmpty()) {
			criterion = JSON.parseObject(jsonQuerySpec).getJSONObject("Criteria");
		}
		List<IBusinessObjectRow> found = new ArrayList<IBusinessObjectRow>();
		for (Map.Entry<Long, Map<String, Object>> e : visibleRows(session).entrySet()) {
			if (criterion == null || matches(e.getValue(), criterion)) {
				found.add(new BoRowImpl(this, e.getKey(), new LinkedHashMap<String, Object>(e.getValue())));
			}
		}
		return new BoRowSetImpl(found);
	}

	/**
	 * The child BO's rows whose link field holds the parent row's id, matching the spec.
	 */
	BoRowSetImpl findChildren(BoSession session, Long parentId, String childBOName, String jsonQuerySpec) {
		String linkField = children.get(childBOName);
		BoHomeImpl child = appHomes.get(childBOName);
		if (linkField == null || child == null) {
			throw new IllegalArgumentException(childBOName + " is not a child BO of " + name);
		}
		List<IBusinessObjectRow> found = new ArrayList<IBusinessObjectRow>();
		for (IBusinessObjectRow row : child.find(session, jsonQuerySpec).getRows()) {
			if (compare(row.getFieldValue(session, linkField), parentId) == 0) {
				found.add(row);
			}
		}
		return new BoRowSetImpl(found);
	}

	void write(BoSession session, Long id, Map<String, Object> values) {
		Map<String, Object> copy = new LinkedHashMap<String, Object>(values);
		if (session instanceof BoSessionImpl && ((BoSessionImpl) session).inTransaction()) {
			((BoSessionImpl) session).written(this).put(id, copy);
		} else {
			rows.put(id, copy);
		}
	}

	/**
	 * Makes rows written in a committed transaction visible to all.
	 */
	void store(Map<Long, Map<String, Object>> written) {
		rows.putAll(written);
	}

	private Map<Long, Map<String, Object>> visibleRows(BoSession session) {
		if (!(session instanceof BoSessionImpl) || !((BoSessionImpl) session).inTransaction()) {
			return rows;
		}
		Map<Long, Map<String, Object>> visible = new TreeMap<Long, Map<String, Object>>(rows);
		visible.putAll(((BoSessionImpl) session).written(this));
		return visible;
	}

	/**
	 * One criterion {"FieldName", "Operator", "Values"}; eq and ne match any of the values.
	 */
	private static boolean matches(Map<String, Object> row, JSONObject criterion) {
		Object value = row.get(criterion.getString("FieldName"));
		String operator = criterion.getString("Operator");
		JSONArray values = criterion.getJSONArray("Values");
		Object first = values == null || values.isEmpty() ? null : values.get(0);
		switch (operator) {
		case "eq":
		case "ne":
			boolean any = false;
			for (int i = 0; values != null && i < values.size(); i++) {
				any |= compare(value, values.get(i)) == 0;
			}
			return operator.equals("eq") == any;
		case "gt":
			return value != null && compare(value, first) > 0;
		case "ge":
			return value != null && compare(value, first) >= 0;
		case "lt":
			return value != null && compare(value, first) < 0;
		case "le":
			return value != null && compare(value, first) <= 0;
		default:
			throw new UnsupportedOperationException("not in the stand-in: operator " + operator);
		}
	}

	/**
	 * Compares as numbers when both values are numeric, else as strings; null only equals null.
	 */
	static int compare(Object a, Object b) {
		if (a == null || b == null) {
			return a == b ? 0 : (a == null ? -1 : 1);
		}
		try {
			return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString()));
		} catch (NumberFormatException e) {
			return a.toString().compareTo(b.toString());
		}
	}
}
