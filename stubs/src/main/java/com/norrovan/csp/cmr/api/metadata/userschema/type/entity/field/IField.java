// Stand-in for the platform: a field of an entity.
package com.norrovan.csp.cmr.api.metadata.userschema.type.entity.field;

import com.norrovan.csp.cmr.api.metadata.IMetadataObject;
import com.norrovan.csp.cmr.api.metadata.base.field.generated.FieldTypeEnum;

public interface IField extends IMetadataObject {

	FieldTypeEnum getType();

	/**
	 * True when the field has no column.
	 */
	boolean isTransient();

	String getColumn();
}
