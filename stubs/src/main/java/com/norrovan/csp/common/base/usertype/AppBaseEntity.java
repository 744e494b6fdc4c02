// Stand-in for the platform: base of the system entities, with a generated Long id.
package com.norrovan.csp.common.base.usertype;

import java.io.Serializable;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.MappedSuperclass;

@MappedSuperclass
public abstract class AppBaseEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	/**
	 * Same id and related classes (an entity equals its lazy proxy). Rows without an id are only
	 * equal to themselves.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof AppBaseEntity) || getId() == null) {
			return false;
		}
		AppBaseEntity other = (AppBaseEntity) o;
		boolean related = getClass().isAssignableFrom(other.getClass()) || other.getClass().isAssignableFrom(getClass());
		return related && getId().equals(other.getId());
	}

	@Override
	public int hashCode() {
		return getId() == null ? System.identityHashCode(this) : getId().hashCode();
	}
}
