/*
 * Groups an organization's id and version with its users and their app authorisations, as the
 * org_user lookup fills it; orgId is a Long here while Organization keeps it as text.
 */
package com.norrovan.csp.ccs.api.cia;

import java.util.List;

/**
 * The users of one organization with the organization's version.
 */
public class OrgUserInfo {

	private Long orgId;
	private Integer version;
	private List<UserInfoWithAuth> users;

	public Long getOrgId() {
		return orgId;
	}

	public void setOrgId(Long orgId) {
		this.orgId = orgId;
	}

	public Integer getVersion() {
		return version;
	}

	public void setVersion(Integer version) {
		this.version = version;
	}

	public List<UserInfoWithAuth> getUsers() {
		return users;
	}

	public void setUsers(List<UserInfoWithAuth> users) {
		this.users = users;
	}
}
