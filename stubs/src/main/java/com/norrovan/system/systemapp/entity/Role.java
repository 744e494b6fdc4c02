// Stand-in for the platform: a role users can hold (system entity).
package com.norrovan.system.systemapp.entity;

import com.norrovan.csp.common.base.usertype.AppBaseEntity;

import java.util.HashSet;
import java.util.Set;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.OneToMany;
import javax.persistence.Table;

@Entity
@Table(name = "sys_role")
public class Role extends AppBaseEntity {

	private static final long serialVersionUID = 1L;

	private String name;

	@OneToMany(mappedBy = "role", fetch = FetchType.EAGER)
	private Set<RoleUrlRule> roleUrlRules = new HashSet<RoleUrlRule>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Set<RoleUrlRule> getRoleUrlRules() {
		return roleUrlRules;
	}
}
