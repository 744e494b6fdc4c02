// Stand-in for the platform: a field of a business object, backed by an entity field.
package com.norrovan.csp.cmr.api.metadata.userschema.type.businessObject.field;

import com.norrovan.csp.cmr.api.metadata.IMetadataObject;
import com.norrovan.csp.cmr.api.metadata.userschema.type.entity.field.IField;

public interface IBOField extends IMetadataObject {

	/**
	 * True when the field comes from the BO's primary entity.
	 */
	boolean isPrimaryEOField();

	IField getReferencedEntityField();
}
