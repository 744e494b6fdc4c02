// Stand-in for the platform: a URL rule granted to a role (system entity).
package com.norrovan.system.systemapp.entity;

import com.norrovan.csp.common.base.usertype.AppBaseEntity;

import javax.persistence.Entity;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(name = "sys_role_url_rule")
public class RoleUrlRule extends AppBaseEntity {

	private static final long serialVersionUID = 1L;

	@ManyToOne(optional = false)
	private Role role;

	@ManyToOne(optional = false)
	private UrlRule urlRule;

	public Role getRole() {
		return role;
	}

	public void setRole(Role role) {
		this.role = role;
	}

	public UrlRule getUrlRule() {
		return urlRule;
	}

	public void setUrlRule(UrlRule urlRule) {
		this.urlRule = urlRule;
	}

	/**
	 * The role's id, or null without a role.
	 */
	public Long getRoleAsProperty() {
		return role == null ? null : role.getId();
	}

	public Long getUrlRuleAsProperty() {
		return urlRule == null ? null : urlRule.getId();
	}
}
