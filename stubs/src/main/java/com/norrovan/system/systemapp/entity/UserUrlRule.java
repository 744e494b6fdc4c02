// Stand-in for the platform: a URL rule granted to, or disabled for, a user (system entity).
package com.norrovan.system.systemapp.entity;

import com.norrovan.csp.common.base.usertype.AppBaseEntity;

import javax.persistence.Entity;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(name = "sys_user_url_rule")
public class UserUrlRule extends AppBaseEntity {

	private static final long serialVersionUID = 1L;

	@ManyToOne(optional = false)
	private User user;

	@ManyToOne(optional = false)
	private UrlRule urlRule;

	/**
	 * False disables the rule for the user, also where a role grants it.
	 */
	private Boolean enable;

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public UrlRule getUrlRule() {
		return urlRule;
	}

	public void setUrlRule(UrlRule urlRule) {
		this.urlRule = urlRule;
	}

	public Boolean getEnable() {
		return enable;
	}

	public void setEnable(Boolean enable) {
		this.enable = enable;
	}

	/**
	 * The user's id, or null without a user.
	 */
	public Long getUserAsProperty() {
		return user == null ? null : user.getId();
	}

	public Long getUrlRuleAsProperty() {
		return urlRule == null ? null : urlRule.getId();
	}
}
