/*
 * REST view of a UserUrlRule that links a user id to a URL rule id with an enable flag. The
 * no-argument constructor used for binding starts enable at true, while the entity constructor
 * copies id, enable, user and URL rule values from the entity's accessors.
 */
package com.norrovan.csp.rest.restobjects;

import com.norrovan.csp.common.base.util.ValidateAccess;
import com.norrovan.system.systemapp.entity.UserUrlRule;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@ValidateAccess
public class UserUrlRuleRestObject implements Serializable {
	
	private static final long serialVersionUID = -6477690816809910909L;

	/**
	 * Defaults to true so a request body without enable yields an enabled rule; an explicit enable
	 * value in the body replaces it.
	 */
	public UserUrlRuleRestObject() {
		enable = true;		
	}
	
	/**
	 * Ids come only from the entity's property accessors, with no fallback to nested objects, and
	 * enable is copied as is, even when null.
	 */
	public UserUrlRuleRestObject(UserUrlRule userUrlRule) {
		this.setId(userUrlRule.getId());
		this.setEnable(userUrlRule.getEnable());
		this.setUserId(userUrlRule.getUserAsProperty());
		this.setUrlRuleId(userUrlRule.getUrlRuleAsProperty());
	}

	@JsonProperty("id")
	private Long id;
	
	@JsonProperty("userId")
	private Long userId;
	
	@JsonProperty("urlRuleId")
	private Long urlRuleId;
	
	@JsonProperty("enable")
	private Boolean enable;
	
	
	public void setId(Long id) {
		this.id = id;
	}

	public Long getId() {
		return id;
	}
	
	public void setUserId(Long userId) {
		this.userId = userId;
	}

	public Long getUserId() {
		return userId;
	}
	
	public void setUrlRuleId(Long urlRuleId) {
		this.urlRuleId = urlRuleId;
	}

	public Long getUrlRuleId() {
		return urlRuleId;
	}
	
	public void setEnable(Boolean enable) {
		this.enable = enable;
	}

	public Boolean getEnable() {
		return enable;
	}

}
