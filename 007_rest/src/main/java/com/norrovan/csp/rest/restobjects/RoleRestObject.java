/*
 * Carries a role's id and name as a serializable object that Jackson writes and reads under the
 * keys "id" and "name". It is filled either by a JSON mapper through the setters or from a Role
 * entity.
 */
package com.norrovan.csp.rest.restobjects;

import com.norrovan.csp.common.base.util.ValidateAccess;
import com.norrovan.system.systemapp.entity.Role;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@ValidateAccess
public class RoleRestObject implements Serializable {

	private static final long serialVersionUID = 3164720385517709741L;

	/**
	 * Needed so a JSON mapper can create the object before setting fields.
	 */
	public RoleRestObject() {

	}

	/**
	 * role must not be null, since its getters are called without a check.
	 */
	public RoleRestObject(Role role) {
		this.setId(role.getId());
		this.setName(role.getName());
	}

	@JsonProperty("id")
	private Long id;

	@JsonProperty("name")
	private String name;

	public void setId(Long id) {
		this.id = id;
	}

	public Long getId() {
		return id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

}
