// Stand-in for the platform: the row behind a permanent key in a BO delete vote.
package com.norrovan.csp.common.base.util;

import java.io.Serializable;

public class RowIdInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private final Long rowId;

	public RowIdInfo(Long rowId) {
		this.rowId = rowId;
	}

	public Long getRowId() {
		return rowId;
	}
}
