// Stand-in for the platform: the rows of one business object of one app, kept in memory by Long id.
package com.norrovan.csp.ess.impl.bo;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.norrovan.csp.apprequest.api.AppRequestContext;
import com.norrovan.csp.bo.api.BoSession;
import com.norrovan.csp.bo.api.IBusinessObjectHome;
import com.norrovan.csp.bo.api.IBusinessObjectRow;
import com.norrovan.csp.bo.api.exception.BOApplicationException;
import com.norrovan.csp.cmr.api.IAppMetadataManager;
import com.norrovan.csp.cmr.api.metadata.userschema.type.businessObject.IBusinessObject;
import com.norrovan.csp.cmr.api.metadata.userschema.type.entity.IEntity;
import com.norrovan.csp.common.base.exception.RestMessageIdEnum;
import com.norrovan.csp.ess.api.messageBus.IMessage.MessageType;
import com.norrovan.csp.ess.impl.cmr.BusinessObjectImpl;
import com.norrovan.csp.ess.impl.manager.EssManagerImpl;
import com.norrovan.csp.ess.impl.messageBus.MessageBusImpl;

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
 * stay in that session until commit; other writes are stored at once. Each stored change is told
 * to every app on the message bus.
 */
public class BoHomeImpl implements IBusinessObjectHome {

	private final String appId;

	private final String name;

	/**
	 * Field name to its type as the platform data writes it ("string", "decimal", ...).
	 */
	private final Map<String, String> fields;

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

	BoHomeImpl(String appId, String name, Map<String, String> fields, Map<String, String> children,
			Map<String, BoHomeImpl> appHomes) {
		this.appId = appId;
		this.name = name;
		this.fields = fields;
		this.children = children;
		this.appHomes = appHomes;
	}

	@Override
	public IBusinessObjectRow createRow(BoSession session) {
		Long id = lastId.incrementAndGet();
		Map<String, Object> values = new LinkedHashMap<String, Object>();
		values.put("id", id);
		write(session, id, values, MessageType.BO_INSERT);
		return new BoRowImpl(this, id, values);
	}

	void seed(Map<String, Object> values) {
		Long id = lastId.incrementAndGet();
		Map<String, Object> row = new LinkedHashMap<String, Object>(values);
		row.put("id", id);
		rows.put(id, row);
	}

	public String getName() {
		return name;
	}

	/**
	 * Besides the BO's fields every row has "id" and may have "permanentKey".
	 */
	public boolean hasField(String field) {
		return "id".equals(field) || "permanentKey".equals(field) || fields.containsKey(field);
	}

	public Map<String, String> getFields() {
		return fields;
	}

	public Map<String, String> getChildren() {
		return children;
	}

	/**
	 * Deletes the row, if the session sees it.
	 */
	public void delete(BoSession session, Long rowId) {
		Map<String, Object> values = visibleRows(session).get(rowId);
		if (values != null) {
			write(session, rowId, values, MessageType.BO_DELETE);
		}
	}

	@Override
	public IBusinessObjectRow query(BoSession session, Long rowId) {
		Map<String, Object> values = visibleRows(session).get(rowId);
		return values == null ? null : new BoRowImpl(this, rowId, new LinkedHashMap<String, Object>(values));
	}

	/**
	 * The rows the session sees that match the query spec's Criteria (all rows for a null spec or
	 * no Criteria), in id order. A spec that is not JSON, or names an unknown field or operator, is
	 * a BO_QUERY_SPEC_ERROR.
	 */
	public BoRowSetImpl find(BoSession session, String jsonQuerySpec) {
		JSONObject criterion = null;
		if (jsonQuerySpec != null && !jsonQuerySpec.trim().isEmpty()) {
			try {
				criterion = JSON.parseObject(jsonQuerySpec).getJSONObject("Criteria");
			} catch (RuntimeException e) {
				throw specError("not a JSON query spec: " + jsonQuerySpec);
			}
			String field = criterion == null ? null : criterion.getString("FieldName");
			if (criterion != null && !hasField(field)) {
				throw specError("no field " + field + " in BO " + name);
			}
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
			throw new BOApplicationException(RestMessageIdEnum.BO_NAME_INVALID.getMessageId(),
					new Object[] { childBOName + " is not a child BO of " + name });
		}
		List<IBusinessObjectRow> found = new ArrayList<IBusinessObjectRow>();
		for (IBusinessObjectRow row : child.find(session, jsonQuerySpec).getRows()) {
			if (compare(row.getFieldValue(session, linkField), parentId) == 0) {
				found.add(row);
			}
		}
		return new BoRowSetImpl(found);
	}

	void write(BoSession session, Long id, Map<String, Object> values, MessageType type) {
		Map<String, Object> copy = new LinkedHashMap<String, Object>(values);
		if (session instanceof BoSessionImpl && ((BoSessionImpl) session).inTransaction()) {
			((BoSessionImpl) session).written(this).put(id, copy);
			((BoSessionImpl) session).changed(this, id, type);
		} else {
			apply(id, copy, type);
			broadcast(type, id, copy);
		}
	}

	/**
	 * Makes rows written in a committed transaction visible to all, then tells the apps.
	 */
	void store(Map<Long, Map<String, Object>> written, Map<Long, MessageType> changes) {
		for (Map.Entry<Long, MessageType> e : changes.entrySet()) {
			apply(e.getKey(), written.get(e.getKey()), e.getValue());
		}
		for (Map.Entry<Long, MessageType> e : changes.entrySet()) {
			broadcast(e.getValue(), e.getKey(), written.get(e.getKey()));
		}
	}

	private void apply(Long id, Map<String, Object> values, MessageType type) {
		if (type == MessageType.BO_DELETE) {
			rows.remove(id);
		} else {
			rows.put(id, values);
		}
	}

	/**
	 * The row goes as JSON with the ids of the BO and its entity from the app's metadata; the
	 * publisher is the user of the calling thread.
	 */
	private void broadcast(MessageType type, Long id, Map<String, Object> values) {
		IAppMetadataManager metadata = EssManagerImpl.getInstance().getCmrAppMetadataManagerFactory().getAppMetadataManager(appId);
		IBusinessObject bo = metadata.getBusinessObjectByName(name);
		IEntity entity = bo == null ? null : metadata.getEntityByName(((BusinessObjectImpl) bo).getEntityName());
		com.norrovan.csp.common.base.json.JSONObject json = new com.norrovan.csp.common.base.json.JSONObject();
		json.putAll(values);
		MessageBusImpl.getInstance().broadcastBOEvent(type, bo == null ? name : bo.getId(), entity == null ? null : entity.getId(),
				id, json, AppRequestContext.getAppRequestContext().getCurrUserId(), appId);
	}

	private Map<Long, Map<String, Object>> visibleRows(BoSession session) {
		if (!(session instanceof BoSessionImpl) || !((BoSessionImpl) session).inTransaction()) {
			return rows;
		}
		Map<Long, Map<String, Object>> visible = new TreeMap<Long, Map<String, Object>>(rows);
		Map<Long, Map<String, Object>> written = ((BoSessionImpl) session).written(this);
		for (Map.Entry<Long, MessageType> e : ((BoSessionImpl) session).changes(this).entrySet()) {
			if (e.getValue() == MessageType.BO_DELETE) {
				visible.remove(e.getKey());
			} else {
				visible.put(e.getKey(), written.get(e.getKey()));
			}
		}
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
		switch (String.valueOf(operator)) {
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
		case "like":
			return value != null && first != null
					&& value.toString().matches(java.util.regex.Pattern.quote(first.toString()).replace("%", "\\E.*\\Q"));
		default:
			throw specError("unknown operator " + operator);
		}
	}

	private static BOApplicationException specError(String text) {
		return new BOApplicationException(RestMessageIdEnum.BO_QUERY_SPEC_ERROR.getMessageId(), new Object[] { text });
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
