// Stand-in for the platform: what every metadata object (application, entity, field, event...) has.
package com.norrovan.csp.cmr.api.metadata;

public interface IMetadataObject {

	String getId();

	String getName();

	/**
	 * The app that defines the object.
	 */
	String getApplicationId();
}
