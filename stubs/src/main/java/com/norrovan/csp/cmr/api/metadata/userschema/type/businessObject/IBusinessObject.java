// Stand-in for the platform: a business object (BO) defined over entities.
package com.norrovan.csp.cmr.api.metadata.userschema.type.businessObject;

import com.norrovan.csp.cmr.api.metadata.IMetadataObject;
import com.norrovan.csp.cmr.api.metadata.userschema.type.businessObject.field.IBOField;

import java.util.Map;

public interface IBusinessObject extends IMetadataObject {

	/**
	 * Keyed by field name.
	 */
	Map<String, IBOField> getFields();
}
