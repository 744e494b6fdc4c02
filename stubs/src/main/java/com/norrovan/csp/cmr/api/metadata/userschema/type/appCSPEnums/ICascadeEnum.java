// Stand-in for the platform: a cascade enum (values that depend on a parent value) in an app's metadata.
package com.norrovan.csp.cmr.api.metadata.userschema.type.appCSPEnums;

import com.norrovan.csp.cmr.api.metadata.IMetadataObject;

public interface ICascadeEnum extends IMetadataObject {
}
