// Stand-in for the platform: a named query over a business object.
package com.norrovan.csp.cmr.api.metadata.userschema.type.query;

import com.norrovan.csp.cmr.api.metadata.IMetadataObject;

import java.util.Collection;

public interface IQuery extends IMetadataObject {

	String getRefBOName();

	String getJsonQuerySpec();

	String getJsonReportSpec();

	Collection<String> getFieldNames();
}
