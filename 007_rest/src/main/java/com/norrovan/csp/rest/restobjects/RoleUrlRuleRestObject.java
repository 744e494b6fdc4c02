/*
 * REST view of a RoleUrlRule that links a role id to a URL rule id. It is built empty for binding,
 * or from the entity, where each id comes from the entity's property accessor first and from the
 * nested object's id only if that gave null.
 */
package com.norrovan.csp.rest.restobjects;

import com.norrovan.csp.common.base.util.ValidateAccess;
import com.norrovan.system.systemapp.entity.RoleUrlRule;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@ValidateAccess
public class RoleUrlRuleRestObject implements Serializable {
	
	private static final long serialVersionUID = -6477690816809910909L;

	public RoleUrlRuleRestObject() {

	}
	
	public RoleUrlRuleRestObject(RoleUrlRule roleUrlRule) {
		this.setId(roleUrlRule.getId());
		this.setRoleId(roleUrlRule.getRoleAsProperty());
		this.setUrlRuleId(roleUrlRule.getUrlRuleAsProperty());
		
		// Runs after the property read so the nested object acts as a fallback: for example,
		// getRoleAsProperty() returning null and getRole() holding id 7 gives roleId 7, and if
		// both are null, roleId stays null.
		if(this.roleId == null && roleUrlRule.getRole() != null)
			this.setRoleId(roleUrlRule.getRole().getId());
		
		if(this.urlRuleId == null && roleUrlRule.getUrlRule() != null)
			this.setUrlRuleId(roleUrlRule.getUrlRule().getId());
	}

	@JsonProperty("id")
	private Long id;
	
	@JsonProperty("roleId")
	private Long roleId;
	
	@JsonProperty("urlRuleId")
	private Long urlRuleId;
	
	public void setId(Long id) {
		this.id = id;
	}

	public Long getId() {
		return id;
	}
	
	public void setRoleId(Long roleId) {
		this.roleId = roleId;
	}

	public Long getRoleId() {
		return roleId;
	}
	
	public void setUrlRuleId(Long urlRuleId) {
		this.urlRuleId = urlRuleId;
	}

	public Long getUrlRuleId() {
		return urlRuleId;
	}

}
