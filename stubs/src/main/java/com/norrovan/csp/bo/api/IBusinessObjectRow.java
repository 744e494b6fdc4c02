// Stand-in for the platform: one row of a business object.
package com.norrovan.csp.bo.api;

public interface IBusinessObjectRow {

	IBusinessObjectRowSet getChildRowSet(BoSession session, String childBOName);

	/**
	 * The child rows that also match the query spec; a null spec matches all of them.
	 */
	IBusinessObjectRowSet getChildRowSet(BoSession session, String childBOName, String jsonQuerySpec);

	Object getFieldValue(BoSession session, String fieldName);

	void setFieldValue(BoSession session, String fieldName, Object value);
}
