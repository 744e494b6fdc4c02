// Stand-in for the platform: a business object of an app, over one entity, from the "bos" of platform-data.json.
package com.norrovan.csp.ess.impl.cmr;

import com.norrovan.csp.cmr.api.metadata.userschema.type.businessObject.IBusinessObject;
import com.norrovan.csp.cmr.api.metadata.userschema.type.businessObject.field.IBOField;
import com.norrovan.csp.cmr.api.metadata.userschema.type.entity.field.IField;

import java.util.Map;

public class BusinessObjectImpl extends MetadataObjectImpl implements IBusinessObject {

	private final String entityName;
	private final Map<String, IBOField> fields;
	private final Map<String, String> children;

	/**
	 * children: child BO name to the child's field holding this BO's row id.
	 */
	public BusinessObjectImpl(String name, String applicationId, String entityName, Map<String, IBOField> fields,
			Map<String, String> children) {
		super(applicationId + ".bo." + name, name, applicationId);
		this.entityName = entityName;
		this.fields = fields;
		this.children = children;
	}

	/** The name of the BO's primary entity. */
	public String getEntityName() {
		return entityName;
	}

	@Override
	public Map<String, IBOField> getFields() {
		return fields;
	}

	public Map<String, String> getChildren() {
		return children;
	}

	public static class Field extends MetadataObjectImpl implements IBOField {

		private final String type;
		private final IField referencedEntityField;

		/** type as the BO data names it; referencedEntityField null when the entity has no such field. */
		public Field(String boId, String name, String applicationId, String type, IField referencedEntityField) {
			super(boId + "." + name, name, applicationId);
			this.type = type;
			this.referencedEntityField = referencedEntityField;
		}

		public String getType() {
			return type;
		}

		/** A stand-in BO has one entity: its fields that the entity has come from it. */
		@Override
		public boolean isPrimaryEOField() {
			return referencedEntityField != null;
		}

		@Override
		public IField getReferencedEntityField() {
			return referencedEntityField;
		}
	}
}
