// Stand-in for the platform: an enum (list of values) defined in an app's metadata.
package com.norrovan.csp.cmr.api.metadata.userschema.type.appCSPEnums;

import com.norrovan.csp.cmr.api.metadata.IMetadataObject;

public interface ICSPEnum extends IMetadataObject {
}
