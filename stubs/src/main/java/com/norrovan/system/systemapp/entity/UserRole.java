// Stand-in for the platform: a role held by a user (system entity).
package com.norrovan.system.systemapp.entity;

import com.norrovan.csp.common.base.usertype.AppBaseEntity;

import javax.persistence.Entity;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(name = "sys_user_role")
public class UserRole extends AppBaseEntity {

	private static final long serialVersionUID = 1L;

	@ManyToOne(optional = false)
	private User user;

	@ManyToOne(optional = false)
	private Role role;

	/**
	 * Null for an enterprise-wide grant, else the only app the grant holds in.
	 */
	private String appId;

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public Role getRole() {
		return role;
	}

	public void setRole(Role role) {
		this.role = role;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}
}
