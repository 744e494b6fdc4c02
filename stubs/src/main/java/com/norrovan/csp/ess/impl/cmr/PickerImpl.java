// Stand-in for the platform: a picker of an app (the rows of a BO to choose from), from platform-data.json.
package com.norrovan.csp.ess.impl.cmr;

import com.norrovan.csp.cmr.api.metadata.userschema.type.picker.IPicker;
import com.norrovan.csp.cmr.api.metadata.userschema.type.picker.IPickerField;

import java.util.Map;

public class PickerImpl extends MetadataObjectImpl implements IPicker {

	private final String refBOName;
	private final String jsonQuerySpec;
	private final Map<String, IPickerField> fields;

	public PickerImpl(String name, String applicationId, String refBOName, String jsonQuerySpec,
			Map<String, IPickerField> fields) {
		super(applicationId + ".picker." + name, name, applicationId);
		this.refBOName = refBOName;
		this.jsonQuerySpec = jsonQuerySpec;
		this.fields = fields;
	}

	@Override
	public String getRefBOName() {
		return refBOName;
	}

	@Override
	public String getJsonQuerySpec() {
		return jsonQuerySpec;
	}

	@Override
	public Map<String, IPickerField> getFields() {
		return fields;
	}
}
