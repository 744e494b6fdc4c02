// Stand-in for the platform: a BO report, rows grouped by fields with measures over each group.
package com.norrovan.csp.ess.impl.bo;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.norrovan.csp.bo.api.IBusinessObjectRow;
import com.norrovan.csp.bo.api.ReportingResult;
import com.norrovan.csp.bo.api.exception.BOApplicationException;
import com.norrovan.csp.common.base.exception.RestMessageIdEnum;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The report spec: {"GroupBy": [field, ...], "Measures": [{"FieldName": field, "Function": count|sum|min|max|avg}]}.
 * Written as {"columns": [group fields, then "function(field)"], "rows": [[values], ...]}, one row per
 * group in the order groups first appear.
 */
public class BoReport implements ReportingResult {

	private final List<String> columns = new ArrayList<String>();

	private final List<List<Object>> rows = new ArrayList<List<Object>>();

	public BoReport(BoHomeImpl home, List<IBusinessObjectRow> boRows, String jsonReportSpec) {
		JSONArray groupBy;
		JSONArray measures;
		try {
			JSONObject spec = JSON.parseObject(jsonReportSpec);
			groupBy = spec.getJSONArray("GroupBy") == null ? new JSONArray() : spec.getJSONArray("GroupBy");
			measures = spec.getJSONArray("Measures") == null ? new JSONArray() : spec.getJSONArray("Measures");
		} catch (RuntimeException e) {
			throw error("not a report spec: " + jsonReportSpec);
		}
		for (Object field : groupBy) {
			columns.add(checked(home, String.valueOf(field)));
		}
		for (int i = 0; i < measures.size(); i++) {
			JSONObject measure = measures.getJSONObject(i);
			String function = measure.getString("Function");
			if (!Arrays.asList("count", "sum", "min", "max", "avg").contains(function)) {
				throw error("unknown function " + function);
			}
			columns.add(function + "(" + checked(home, measure.getString("FieldName")) + ")");
		}
		Map<List<Object>, List<Map<String, Object>>> groups = new LinkedHashMap<List<Object>, List<Map<String, Object>>>();
		for (IBusinessObjectRow row : boRows) {
			Map<String, Object> values = ((BoRowImpl) row).getValues();
			List<Object> key = new ArrayList<Object>();
			for (Object field : groupBy) {
				key.add(values.get(field));
			}
			groups.computeIfAbsent(key, k -> new ArrayList<Map<String, Object>>()).add(values);
		}
		for (Map.Entry<List<Object>, List<Map<String, Object>>> group : groups.entrySet()) {
			List<Object> row = new ArrayList<Object>(group.getKey());
			for (int i = 0; i < measures.size(); i++) {
				row.add(measure(measures.getJSONObject(i).getString("Function"), measures.getJSONObject(i).getString("FieldName"),
						group.getValue()));
			}
			rows.add(row);
		}
	}

	public List<String> getColumns() {
		return columns;
	}

	public List<List<Object>> getRows() {
		return rows;
	}

	/**
	 * count counts the non-null values; the others skip nulls and give null when none is left. Also
	 * used for the BO stats.
	 */
	public static Object measure(String function, String field, List<Map<String, Object>> rows) {
		BigDecimal result = null;
		int count = 0;
		for (Map<String, Object> row : rows) {
			Object value = row.get(field);
			if (value == null) {
				continue;
			}
			count++;
			if (function.equals("count")) {
				continue;
			}
			BigDecimal number;
			try {
				number = new BigDecimal(value.toString());
			} catch (NumberFormatException e) {
				throw error(function + " of " + field + ", which is not a number");
			}
			if (result == null) {
				result = number;
			} else if (function.equals("min")) {
				result = result.min(number);
			} else if (function.equals("max")) {
				result = result.max(number);
			} else {
				result = result.add(number);
			}
		}
		if (function.equals("count")) {
			return count;
		}
		return function.equals("avg") && result != null ? result.divide(BigDecimal.valueOf(count), MathContext.DECIMAL64) : result;
	}

	private static String checked(BoHomeImpl home, String field) {
		if (!home.hasField(field)) {
			throw error("no field " + field + " in BO " + home.getName());
		}
		return field;
	}

	private static BOApplicationException error(String text) {
		return new BOApplicationException(RestMessageIdEnum.BO_REPORT_SPEC_ERROR.getMessageId(), new Object[] { text });
	}
}
