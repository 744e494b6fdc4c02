// Stand-in for the platform: a metadata repository holding the apps of the enterprise.
package com.norrovan.csp.cmr.api.repository;

import com.norrovan.csp.cmr.api.metadata.IMetadataObject;

import java.util.Collection;

public interface IRepository {

	/**
	 * Each element is an IApplication.
	 */
	Collection<IMetadataObject> getApplications();
}
