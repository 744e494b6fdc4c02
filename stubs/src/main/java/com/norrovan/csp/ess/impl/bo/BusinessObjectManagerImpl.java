// Stand-in for the platform: the business objects of one app (from the platform data's "bos") and their query specs.
package com.norrovan.csp.ess.impl.bo;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.norrovan.csp.bo.api.IBindVariable;
import com.norrovan.csp.bo.api.IBusinessObjectHome;
import com.norrovan.csp.bo.api.IBusinessObjectManager;
import com.norrovan.csp.bo.api.IQueryCriteria;
import com.norrovan.csp.bo.api.ISimpleCriterion;
import com.norrovan.csp.bo.api.OperatorEnum;
import com.norrovan.csp.cmr.api.metadata.base.field.generated.FieldTypeEnum;
import com.norrovan.csp.cmr.api.metadata.userschema.type.businessObject.field.IBOField;
import com.norrovan.csp.ess.impl.PlatformData;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The platform data's "bos" maps app id to BO name to {"fields": {name: type}, "children": {child BO:
 * the child's field holding this BO's row id}}; its "boRows" maps app id to BO name to the rows
 * stored at start (ids 1, 2, ...). The rows live as long as the JVM, shared by every manager of
 * the same app.
 */
public class BusinessObjectManagerImpl implements IBusinessObjectManager {

	private static final Map<String, Map<String, BoHomeImpl>> homesByApp = new ConcurrentHashMap<String, Map<String, BoHomeImpl>>();

	private final Map<String, BoHomeImpl> homes;

	public BusinessObjectManagerImpl(String appId) {
		homes = homesByApp.computeIfAbsent(appId, BusinessObjectManagerImpl::loadHomes);
	}

	private static Map<String, BoHomeImpl> loadHomes(String appId) {
		Map<String, BoHomeImpl> homes = new LinkedHashMap<String, BoHomeImpl>();
		JSONObject bos = PlatformData.get().getJSONObject("bos");
		JSONObject appBos = bos == null ? null : bos.getJSONObject(appId);
		if (appBos != null) {
			for (String boName : appBos.keySet()) {
				JSONObject bo = appBos.getJSONObject(boName);
				homes.put(boName, new BoHomeImpl(appId, boName, strings(bo.getJSONObject("fields")),
						strings(bo.getJSONObject("children")), homes));
			}
		}
		JSONObject rows = PlatformData.get().getJSONObject("boRows");
		JSONObject appRows = rows == null ? null : rows.getJSONObject(appId);
		for (String boName : appRows == null ? new JSONObject().keySet() : appRows.keySet()) {
			for (Object row : appRows.getJSONArray(boName)) {
				homes.get(boName).seed((JSONObject) row);
			}
		}
		return homes;
	}

	private static Map<String, String> strings(JSONObject json) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		if (json != null) {
			for (String key : json.keySet()) {
				map.put(key, json.getString(key));
			}
		}
		return map;
	}

	@Override
	public IBusinessObjectHome getPrimaryBusinessObjectHome(String boName) {
		return homes.get(boName);
	}

	@Override
	public IBindVariable createBindVariable(String name, Object value) {
		return new BindVariable(value);
	}

	@Override
	public ISimpleCriterion createSimpleCriterion(String name, String fieldName, OperatorEnum operator,
			List<IBindVariable> bindVariables) {
		return new SimpleCriterion(fieldName, operator, bindVariables);
	}

	@Override
	public IQueryCriteria createQueryCriteria(String name, ISimpleCriterion criterion) {
		return new QueryCriteria((SimpleCriterion) criterion);
	}

	/**
	 * {"Criteria":{"FieldName":..,"Operator":..,"Values":[..]}}, the values written as strings.
	 */
	@Override
	public String convertQuerySpecToJSON(IQueryCriteria criteria, List<IBindVariable> bindVariables) {
		SimpleCriterion criterion = ((QueryCriteria) criteria).criterion;
		JSONArray values = new JSONArray();
		for (IBindVariable variable : criterion.bindVariables) {
			Object value = ((BindVariable) variable).value;
			values.add(value == null ? null : value.toString());
		}
		JSONObject json = new JSONObject(true);
		json.put("FieldName", criterion.fieldName);
		json.put("Operator", criterion.operator.value());
		json.put("Values", values);
		JSONObject spec = new JSONObject();
		spec.put("Criteria", json);
		return spec.toJSONString();
	}

	/**
	 * Converts by the type of the entity field behind the BO field; a value without such a field
	 * is kept as it is.
	 */
	@Override
	public Object convertObjectToFieldValue(IBOField field, Object value) {
		FieldTypeEnum type = field.getReferencedEntityField() == null ? null : field.getReferencedEntityField().getType();
		if (type == null || value == null) {
			return value;
		}
		String text = value.toString().trim();
		try {
			switch (type) {
			case STRING:
			case ENUM:
				return value.toString();
			case INTEGER:
			case PRIMARY_KEY:
			case FOREIGN_KEY:
				return value instanceof Number ? ((Number) value).longValue() : Long.valueOf(text);
			case DECIMAL:
				return new BigDecimal(text);
			case BOOLEAN:
				if (value instanceof Boolean) {
					return value;
				}
				return "true".equalsIgnoreCase(text) ? Boolean.TRUE : ("false".equalsIgnoreCase(text) ? Boolean.FALSE : null);
			case DATE:
				if (value instanceof Date) {
					return new Timestamp(((Date) value).getTime());
				}
				return value instanceof Number ? new Timestamp(((Number) value).longValue()) : Timestamp.valueOf(text);
			default:
				return null;
			}
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	private static final class BindVariable implements IBindVariable {

		private final Object value;

		BindVariable(Object value) {
			this.value = value;
		}
	}

	private static final class SimpleCriterion implements ISimpleCriterion {

		private final String fieldName;

		private final OperatorEnum operator;

		private final List<IBindVariable> bindVariables;

		SimpleCriterion(String fieldName, OperatorEnum operator, List<IBindVariable> bindVariables) {
			this.fieldName = fieldName;
			this.operator = operator;
			this.bindVariables = bindVariables;
		}
	}

	private static final class QueryCriteria implements IQueryCriteria {

		private final SimpleCriterion criterion;

		QueryCriteria(SimpleCriterion criterion) {
			this.criterion = criterion;
		}
	}
}
