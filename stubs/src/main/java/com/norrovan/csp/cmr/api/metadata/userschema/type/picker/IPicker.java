// Stand-in for the platform: a picker (a list to choose rows from) defined in an app's metadata.
package com.norrovan.csp.cmr.api.metadata.userschema.type.picker;

import com.norrovan.csp.cmr.api.metadata.IMetadataObject;

import java.util.Map;

public interface IPicker extends IMetadataObject {

	/**
	 * Keyed by field name.
	 */
	Map<String, IPickerField> getFields();
}
