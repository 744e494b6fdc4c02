// Stand-in for the platform: a relationship between two entities defined in an app's metadata.
package com.norrovan.csp.cmr.api.metadata.userschema.type.relationship;

import com.norrovan.csp.cmr.api.metadata.IMetadataObject;

public interface IRelationship extends IMetadataObject {
}
