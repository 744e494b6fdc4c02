// Stand-in for the platform: a JSON array, kept as a list (serialises as a JSON array).
package com.norrovan.csp.common.base.json;

import java.util.ArrayList;

public class JSONArray extends ArrayList<Object> {

	private static final long serialVersionUID = 1L;

	/** Sets the value at index; when index is past the end, the gap is filled with nulls. */
	public void put(int index, Object value) {
		if (index < 0) {
			throw new JSONException("JSONArray[" + index + "] not found.");
		}
		while (size() <= index) {
			add(null);
		}
		set(index, value);
	}

	public int length() {
		return size();
	}
}
