// Stand-in for the platform: the enterprise record the apps run for.
package com.norrovan.csp.cmr.api.metadata.userschema.type.enterprise;

import java.util.Locale;

public interface IEnterprise {

	String getId();

	Locale getLocale();

	String getCspVersion();

	String getGlobalSchemaVersion();
}
