// Stand-in for the platform: metadata changes held until commit, dropped on rollBack.
package com.norrovan.csp.cmr.api.metadata.customization;

import com.norrovan.csp.cmr.api.metadata.base.field.generated.FieldTypeEnum;
import com.norrovan.csp.cmr.api.metadata.userschema.type.entity.field.IField;

public interface ICustomizationSession {

	/**
	 * Adds a field to the named entity; enumName names the enum of an enum field, else null.
	 */
	IField addField(String entityName, String fieldName, String fieldLabel, FieldTypeEnum fieldType,
			String enumName, Boolean multiSelect);

	void commit();

	void rollBack();
}
