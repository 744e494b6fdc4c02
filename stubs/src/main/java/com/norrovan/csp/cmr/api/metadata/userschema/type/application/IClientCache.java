// Stand-in for the platform: an application's client-cache setting (which metadata a mobile client keeps).
package com.norrovan.csp.cmr.api.metadata.userschema.type.application;

public interface IClientCache {

	String getValue();
}
