// Stand-in for the platform: the application record of an app.
package com.norrovan.csp.cmr.api.metadata.userschema.type.application;

import com.norrovan.csp.cmr.api.metadata.IMetadataObject;

public interface IApplication extends IMetadataObject {

	String getVendor();

	String getVersion();

	/**
	 * Checksum of the deployed app, compared with the one packed in the app.
	 */
	String getChecksum();

	/**
	 * The app's id at the identity service (CIA).
	 */
	String getCcsAppId();

	IClientCache getClientCache();
}
