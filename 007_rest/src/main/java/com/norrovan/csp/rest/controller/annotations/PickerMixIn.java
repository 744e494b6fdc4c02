package com.norrovan.csp.rest.controller.annotations;

import com.norrovan.csp.cmr.api.metadata.userschema.type.picker.IPickerField;
import com.norrovan.csp.common.base.util.ValidateAccess;

import java.util.Map;

import javax.xml.bind.annotation.XmlElement;

/**
 * Mix-in for the Picker XML resource, mapping the fields property to "fields"
 */
@ValidateAccess
public class PickerMixIn
{
	/**
	 * Only supplies the XML element name. This field is never assigned here.
	 */
	@XmlElement(name = "fields")
	protected Map<String, IPickerField> fields;
}
