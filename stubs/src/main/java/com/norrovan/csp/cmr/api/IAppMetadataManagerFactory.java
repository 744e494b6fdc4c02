// Stand-in for the platform: hands out the metadata manager of one app.
package com.norrovan.csp.cmr.api;

public interface IAppMetadataManagerFactory {

	IAppMetadataManager getAppMetadataManager(String appId);
}
