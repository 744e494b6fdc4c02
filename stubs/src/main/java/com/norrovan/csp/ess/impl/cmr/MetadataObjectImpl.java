// Stand-in for the platform: the id, name and app that every metadata object of the stand-in holds.
package com.norrovan.csp.ess.impl.cmr;

import com.norrovan.csp.cmr.api.metadata.IMetadataObject;

public abstract class MetadataObjectImpl implements IMetadataObject {

	private final String id;
	private final String name;
	private final String applicationId;

	protected MetadataObjectImpl(String id, String name, String applicationId) {
		this.id = id;
		this.name = name;
		this.applicationId = applicationId;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getApplicationId() {
		return applicationId;
	}
}
