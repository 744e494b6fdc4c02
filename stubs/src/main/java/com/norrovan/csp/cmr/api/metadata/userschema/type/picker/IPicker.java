// Stand-in for the platform: a picker (a list to choose rows from) defined in an app's metadata.
package com.norrovan.csp.cmr.api.metadata.userschema.type.picker;

import com.norrovan.csp.cmr.api.metadata.IMetadataObject;

import java.util.Map;

public interface IPicker extends IMetadataObject {

	/**
	 * The BO whose rows the picker lists.
	 */
	String getRefBOName();

	/**
	 * Narrows the rows; null for all rows.
	 */
	String getJsonQuerySpec();

	/**
	 * Keyed by field name.
	 */
	Map<String, IPickerField> getFields();
}
