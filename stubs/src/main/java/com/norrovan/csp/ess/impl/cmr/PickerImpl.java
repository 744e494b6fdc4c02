// Stand-in for the platform: a picker of an app (the rows of a BO to choose from), from platform-data.json.
package com.norrovan.csp.ess.impl.cmr;

import com.norrovan.csp.cmr.api.metadata.userschema.type.picker.IPicker;
import com.norrovan.csp.cmr.api.metadata.userschema.type.picker.IPickerField;

import java.util.Map;

public class PickerImpl implements IPicker {

	private final String id;
	private final String name;
	private final String applicationId;
	private final String refBOName;
	private final String jsonQuerySpec;
	private final Map<String, IPickerField> fields;

	public PickerImpl(String name, String applicationId, String refBOName, String jsonQuerySpec,
			Map<String, IPickerField> fields) {
		this.id = applicationId + ".picker." + name;
		this.name = name;
		this.applicationId = applicationId;
		this.refBOName = refBOName;
		this.jsonQuerySpec = jsonQuerySpec;
		this.fields = fields;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getApplicationId() {
		return applicationId;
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
