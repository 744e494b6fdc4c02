// Stand-in for the platform: a message (named text) defined in an app's metadata.
package com.norrovan.csp.cmr.api.metadata.userschema.type.message;

import com.norrovan.csp.cmr.api.metadata.IMetadataObject;

public interface IMessage extends IMetadataObject {
}
