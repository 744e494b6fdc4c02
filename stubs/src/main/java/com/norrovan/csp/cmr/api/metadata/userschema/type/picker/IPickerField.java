// Stand-in for the platform: a field shown by a picker.
package com.norrovan.csp.cmr.api.metadata.userschema.type.picker;

import com.norrovan.csp.cmr.api.metadata.IMetadataObject;

public interface IPickerField extends IMetadataObject {
}
