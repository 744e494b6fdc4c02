// Stand-in for the platform: the rows a BO query returned.
package com.norrovan.csp.bo.api;

public interface IBusinessObjectRowSet {

	int size();

	IBusinessObjectRow getRow(int index);
}
