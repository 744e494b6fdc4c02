/*
 * Request bean that carries an entity name, a list of string keys, a list of numeric ids and one
 * target application id; these are filled through setters when a request body is bound and read
 * back through getters, and no method checks or changes them.
 */
package com.norrovan.csp.rest.restobjects;

import com.norrovan.csp.common.base.util.ValidateAccess;

import java.io.Serializable;
import java.util.List;

@ValidateAccess
public class AppVisibilityDataRestRequest implements Serializable {
	private static final long serialVersionUID = -4859365880303619716L;
	
	private String exposeEntityName;
	private List<String> objectPKs;
	private List<Long> objectIds;
	private String exposeToAppId;
	
	public String getExposeEntityName() {
		return exposeEntityName;
	}
	public void setExposeEntityName(String entityName) {
		this.exposeEntityName = entityName;
	}

	public List<String> getObjectPKs() {
		return objectPKs;
	}
	/**
	 * Stores the caller's list itself without copying, so later changes to that list show through
	 * the getter; the same holds for setObjectIds.
	 */
	public void setObjectPKs(List<String> objectPKs) {
		this.objectPKs = objectPKs;
	}
	public List<Long> getObjectIds() {
		return objectIds;
	}
	public void setObjectIds(List<Long> objectIds) {
		this.objectIds = objectIds;
	}
	public String getExposeToAppId() {
		return exposeToAppId;
	}
	public void setExposeToAppId(String value) {
		this.exposeToAppId= value;
	}
	
}
