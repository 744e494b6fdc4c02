// Stand-in for the platform: a user of the enterprise (system entity).
package com.norrovan.system.systemapp.entity;

import com.norrovan.csp.common.base.usertype.AppBaseEntity;

import java.util.HashSet;
import java.util.Set;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.OneToMany;
import javax.persistence.Table;

@Entity
@Table(name = "sys_user")
public class User extends AppBaseEntity {

	private static final long serialVersionUID = 1L;

	/**
	 * The login name.
	 */
	private String name;

	/**
	 * The id of the user's organisation (enterprise).
	 */
	private String orgId;

	private Boolean superUser;

	@OneToMany(mappedBy = "user", fetch = FetchType.EAGER)
	private Set<UserRole> userRoles = new HashSet<UserRole>();

	@OneToMany(mappedBy = "user", fetch = FetchType.EAGER)
	private Set<UserUrlRule> userUrlRules = new HashSet<UserUrlRule>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getOrgId() {
		return orgId;
	}

	public Boolean getSuperUser() {
		return superUser;
	}

	public Set<UserRole> getUserRoles() {
		return userRoles;
	}

	public Set<UserUrlRule> getUserUrlRules() {
		return userUrlRules;
	}
}
