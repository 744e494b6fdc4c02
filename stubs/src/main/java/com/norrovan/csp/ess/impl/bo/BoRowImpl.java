// Stand-in for the platform: one row of a business object (field name to value).
package com.norrovan.csp.ess.impl.bo;

import com.norrovan.csp.bo.api.BoSession;
import com.norrovan.csp.bo.api.IBusinessObjectRow;
import com.norrovan.csp.bo.api.IBusinessObjectRowSet;
import com.norrovan.csp.ess.api.messageBus.IMessage.MessageType;

import java.util.Map;

public class BoRowImpl implements IBusinessObjectRow {

	private final BoHomeImpl home;

	private final Long id;

	private final Map<String, Object> values;

	BoRowImpl(BoHomeImpl home, Long id, Map<String, Object> values) {
		this.home = home;
		this.id = id;
		this.values = values;
	}

	@Override
	public IBusinessObjectRowSet getChildRowSet(BoSession session, String childBOName) {
		return home.findChildren(session, id, childBOName, null);
	}

	@Override
	public IBusinessObjectRowSet getChildRowSet(BoSession session, String childBOName, String jsonQuerySpec) {
		return home.findChildren(session, id, childBOName, jsonQuerySpec);
	}

	public Long getId() {
		return id;
	}

	public BoHomeImpl getHome() {
		return home;
	}

	/**
	 * The row's values, "id" included.
	 */
	public Map<String, Object> getValues() {
		return values;
	}

	@Override
	public Object getFieldValue(BoSession session, String fieldName) {
		return values.get(fieldName);
	}

	/**
	 * Writes the row through the session (kept until commit inside a transaction).
	 */
	@Override
	public void setFieldValue(BoSession session, String fieldName, Object value) {
		if ("id".equals(fieldName)) {
			throw new IllegalArgumentException("the id of a row cannot change");
		}
		values.put(fieldName, value);
		home.write(session, id, values, MessageType.BO_UPDATE);
	}
}
