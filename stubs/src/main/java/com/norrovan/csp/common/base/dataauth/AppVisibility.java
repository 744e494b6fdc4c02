// Stand-in for the platform: an object of an entity exposed by this app to another app (bean, also read and written as JSON).
package com.norrovan.csp.common.base.dataauth;

import java.io.Serializable;

public class AppVisibility implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long id;
	private String appId;
	private String exposeToAppId;
	private String entityName;
	private Long objectId;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getExposeToAppId() {
		return exposeToAppId;
	}

	public void setExposeToAppId(String exposeToAppId) {
		this.exposeToAppId = exposeToAppId;
	}

	public String getEntityName() {
		return entityName;
	}

	public void setEntityName(String entityName) {
		this.entityName = entityName;
	}

	public Long getObjectId() {
		return objectId;
	}

	public void setObjectId(Long objectId) {
		this.objectId = objectId;
	}
}
