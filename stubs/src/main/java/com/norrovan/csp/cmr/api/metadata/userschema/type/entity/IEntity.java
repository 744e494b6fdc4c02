// Stand-in for the platform: an entity (stored table) defined in an app's metadata.
package com.norrovan.csp.cmr.api.metadata.userschema.type.entity;

import com.norrovan.csp.cmr.api.metadata.IMetadataObject;
import com.norrovan.csp.cmr.api.metadata.userschema.type.entity.field.IField;

import java.util.Map;

public interface IEntity extends IMetadataObject {

	boolean isPrimaryEntity();

	/**
	 * Keyed by field name.
	 */
	Map<String, IField> getFields();
}
