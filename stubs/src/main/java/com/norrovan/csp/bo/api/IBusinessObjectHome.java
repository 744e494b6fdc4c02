// Stand-in for the platform: creates and finds the rows of one business object.
package com.norrovan.csp.bo.api;

public interface IBusinessObjectHome {

	IBusinessObjectRow createRow(BoSession session);

	/**
	 * Null when no row has that id.
	 */
	IBusinessObjectRow query(BoSession session, Long rowId);
}
