// Stand-in for the platform: one management operation with its positional parameters, for processBatch.
package com.norrovan.csp.common.base.dataauth;

import java.util.List;

public class DataAuthCommonProcessor {

	private final DataAuthMgmtMethod method;
	private final List<Object> params;

	public DataAuthCommonProcessor(DataAuthMgmtMethod method, List<Object> params) {
		this.method = method;
		this.params = params;
	}

	public DataAuthMgmtMethod getMethod() {
		return method;
	}

	public List<Object> getParams() {
		return params;
	}
}
