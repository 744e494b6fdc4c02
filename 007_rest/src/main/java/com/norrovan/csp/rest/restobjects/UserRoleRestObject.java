/*
 * Carries a user-role link as three plain ids (its own, its user's and its role's) under the JSON
 * keys id, userId and roleId, with no nested user or role object. It is filled from a loaded
 * UserRole by the copying constructor, or field by field through the setters.
 */
package com.norrovan.csp.rest.restobjects;

import com.norrovan.csp.common.base.util.ValidateAccess;
import com.norrovan.system.systemapp.entity.UserRole;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@ValidateAccess
public class UserRoleRestObject implements Serializable {

	private static final long serialVersionUID = 5820719346610248173L;

	public UserRoleRestObject() {

	}

	/**
	 * The user and role ids are read from the loaded user and role; a missing one stays null.
	 */
	public UserRoleRestObject(UserRole userRole) {
		// The UserRole argument must not be null, because its id is read before any check.
		this.setId(userRole.getId());
		if(userRole.getUser() != null)
			this.setUserId(userRole.getUser().getId());
		if(userRole.getRole() != null)
			this.setRoleId(userRole.getRole().getId());
	}

	@JsonProperty("id")
	private Long id;

	@JsonProperty("userId")
	private Long userId;

	@JsonProperty("roleId")
	private Long roleId;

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

	public void setRoleId(Long roleId) {
		this.roleId = roleId;
	}

	public Long getRoleId() {
		return roleId;
	}

}
