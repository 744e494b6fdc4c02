// Stand-in for the platform: a privilege on an entity, under a condition, assigned to a user or a role (bean, also read and written as JSON).
package com.norrovan.csp.common.base.dataauth;

import java.io.Serializable;
import java.util.List;

public class Assignment implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long id;
	private String appId;
	private String entityName;
	private Long userId;
	private Long roleId;
	private DataAuthPrivilege privilege;
	private String condition;
	private Boolean enable;
	private Boolean isAssignment;
	private List<String> relationshipNames;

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

	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	public Long getRoleId() {
		return roleId;
	}

	public void setRoleId(Long roleId) {
		this.roleId = roleId;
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

	public Boolean getIsAssignment() {
		return isAssignment;
	}

	public void setIsAssignment(Boolean isAssignment) {
		this.isAssignment = isAssignment;
	}

	public List<String> getRelationshipNames() {
		return relationshipNames;
	}

	public void setRelationshipNames(List<String> relationshipNames) {
		this.relationshipNames = relationshipNames;
	}
}
