// Stand-in for the platform: the rows a BO query returned.
package com.norrovan.csp.ess.impl.bo;

import com.norrovan.csp.bo.api.IBusinessObjectRow;
import com.norrovan.csp.bo.api.IBusinessObjectRowSet;

import java.util.List;

public class BoRowSetImpl implements IBusinessObjectRowSet {

	private final List<IBusinessObjectRow> rows;

	public BoRowSetImpl(List<IBusinessObjectRow> rows) {
		this.rows = rows;
	}

	public List<IBusinessObjectRow> getRows() {
		return rows;
	}

	@Override
	public int size() {
		return rows.size();
	}

	@Override
	public IBusinessObjectRow getRow(int index) {
		return rows.get(index);
	}
}
