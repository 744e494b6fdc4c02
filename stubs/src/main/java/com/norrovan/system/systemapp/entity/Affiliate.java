// Stand-in for the platform: a boss-to-subordinate link between two users (system entity).
package com.norrovan.system.systemapp.entity;

import com.norrovan.csp.common.base.usertype.AppBaseEntity;

import javax.persistence.Entity;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(name = "sys_affiliate")
public class Affiliate extends AppBaseEntity {

	private static final long serialVersionUID = 1L;

	/**
	 * The subordinate.
	 */
	@ManyToOne
	private User user;

	@ManyToOne
	private User boss;

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public User getBoss() {
		return boss;
	}

	public void setBoss(User boss) {
		this.boss = boss;
	}
}
