// Stand-in for the platform: a grant of one privilege on one object from a granter to a grantee (bean, also read and written as JSON).
package com.norrovan.csp.common.base.dataauth;

import java.io.Serializable;

public class Grant implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long id;
	private String appId;
	private String entityName;
	private Long granteeId;
	private Long granterId;
	private DataAuthPrivilege privilege;
	private Long objectId;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getEntityName() {
		return entityName;
	}

	public void setEntityName(String entityName) {
		this.entityName = entityName;
	}

	public Long getGranteeId() {
		return granteeId;
	}

	public void setGranteeId(Long granteeId) {
		this.granteeId = granteeId;
	}

	public Long getGranterId() {
		return granterId;
	}

	public void setGranterId(Long granterId) {
		this.granterId = granterId;
	}

	public DataAuthPrivilege getPrivilege() {
		return privilege;
	}

	public void setPrivilege(DataAuthPrivilege privilege) {
		this.privilege = privilege;
	}

	public Long getObjectId() {
		return objectId;
	}

	public void setObjectId(Long objectId) {
		this.objectId = objectId;
	}
}
