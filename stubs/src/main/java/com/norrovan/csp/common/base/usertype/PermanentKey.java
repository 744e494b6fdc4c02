// Stand-in for the platform: the permanent (business) key of a row, compared by value.
package com.norrovan.csp.common.base.usertype;

import java.io.Serializable;

public class PermanentKey implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String value;

	public PermanentKey(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof PermanentKey)) {
			return false;
		}
		String other = ((PermanentKey) o).value;
		return value == null ? other == null : value.equals(other);
	}

	@Override
	public int hashCode() {
		return value == null ? 0 : value.hashCode();
	}

	@Override
	public String toString() {
		return value;
	}
}
