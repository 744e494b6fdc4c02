// Stand-in for the platform: an enterprise-wide data rule on an entity, which can be switched on and off (bean, also read and written as JSON).
package com.norrovan.csp.common.base.dataauth;

import java.io.Serializable;

public class EnterpriseRule implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long id;
	private String appId;
	private String entityName;
	private DataAuthPrivilege privilege;
	private String condition;
	private Boolean enable;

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

	public String getEntityName() {
		return entityName;
	}

	public void setEntityName(String entityName) {
		this.entityName = entityName;
	}

	public DataAuthPrivilege getPrivilege() {
		return privilege;
	}

	public void setPrivilege(DataAuthPrivilege privilege) {
		this.privilege = privilege;
	}

	public String getCondition() {
		return condition;
	}

	public void setCondition(String condition) {
		this.condition = condition;
	}

	public Boolean getEnable() {
		return enable;
	}

	public void setEnable(Boolean enable) {
		this.enable = enable;
	}
}
