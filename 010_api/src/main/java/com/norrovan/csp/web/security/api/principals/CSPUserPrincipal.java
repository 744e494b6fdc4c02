/*
 * Geronimo user principal that also carries an application platform user id, copied from the
 * request context or left at 0. Equality and hashing combine the inherited identity with that id,
 * so principals that share a name but hold different ids are unequal.
 */
package com.norrovan.csp.web.security.api.principals;

import com.norrovan.csp.apprequest.api.AppRequestContext;
import com.norrovan.csp.common.base.util.ValidateAccess;

import java.io.Serializable;
import java.security.Principal;
import java.util.Objects;

import org.apache.geronimo.security.realm.providers.GeronimoUserPrincipal;

@ValidateAccess
public class CSPUserPrincipal extends GeronimoUserPrincipal implements Principal, Serializable, CSPPrincipal {

    private static final long serialVersionUID = 5489510519047514977L;

    /**
     * Stays 0 when the principal is built from a name alone.
     */
    private Long appPlatformUID = 0l;

    public CSPUserPrincipal(String name) {
      super(name);
    }

    public CSPUserPrincipal(AppRequestContext appRequestContext, String name) {
      super(name);
      this.appPlatformUID = appRequestContext.getCurrUserId();
    }

    /**
     * 获取应用平台用户ID
     */
    @Override
    public Long getPlatformUID() {
      return this.appPlatformUID;
    }

    
	@Override
	public int hashCode() {
		final int prime = 31;
		return prime * super.hashCode()
				+ Objects.hash(this.appPlatformUID);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// Uses an exact class match, so instances of a subclass never equal this class.
		if (obj == null || this.getClass() != obj.getClass())
			return false;
		if (!super.equals(obj))
			return false;
		CSPUserPrincipal other = (CSPUserPrincipal) obj;
		return Objects.equals(this.appPlatformUID, other.appPlatformUID);
	}

	@Override
	public String toString() {
		// The parts are joined without a separator: id 12 and name "ab" give "12ab".
		return String.valueOf(appPlatformUID) + this.getName();
	}
    
    
}
