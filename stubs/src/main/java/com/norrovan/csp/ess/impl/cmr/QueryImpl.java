// Stand-in for the platform: a named query of an app over one of its BOs, from platform-data.json.
package com.norrovan.csp.ess.impl.cmr;

import com.norrovan.csp.cmr.api.metadata.userschema.type.query.IQuery;

import java.util.Collection;

/**
 * In jsonQuerySpec a value written ":name" stands for the request parameter of that name.
 */
public class QueryImpl extends MetadataObjectImpl implements IQuery {

	private final String refBOName;
	private final String jsonQuerySpec;
	private final String jsonReportSpec;
	private final Collection<String> fieldNames;

	public QueryImpl(String name, String applicationId, String refBOName, String jsonQuerySpec, String jsonReportSpec,
			Collection<String> fieldNames) {
		super(applicationId + ".query." + name, name, applicationId);
		this.refBOName = refBOName;
		this.jsonQuerySpec = jsonQuerySpec;
		this.jsonReportSpec = jsonReportSpec;
		this.fieldNames = fieldNames;
	}

	@Override
	public String getRefBOName() {
		return refBOName;
	}

	@Override
	public String getJsonQuerySpec() {
		return jsonQuerySpec;
	}

	@Override
	public String getJsonReportSpec() {
		return jsonReportSpec;
	}

	@Override
	public Collection<String> getFieldNames() {
		return fieldNames;
	}
}
