// Stand-in for the platform: a CSP event defined in an app's metadata.
package com.norrovan.csp.cmr.api.metadata.userschema.type.event;

import com.norrovan.csp.cmr.api.metadata.IMetadataObject;

public interface IEvent extends IMetadataObject {
}
