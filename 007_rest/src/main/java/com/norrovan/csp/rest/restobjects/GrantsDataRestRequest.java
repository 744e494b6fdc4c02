/*
 * Request bean holding an entity name, a DataAuthPrivilege, a grantee and a granter as Long ids,
 * and one object reference given both as a string key and as a numeric id. Every accessor only
 * stores or returns its field, so nothing here checks that either reference is set or that the two
 * agree.
 */
package com.norrovan.csp.rest.restobjects;

import com.norrovan.csp.common.base.dataauth.DataAuthPrivilege;
import com.norrovan.csp.common.base.util.ValidateAccess;

import java.io.Serializable;

@ValidateAccess
public class GrantsDataRestRequest implements Serializable{
		
	private static final long serialVersionUID = 4445537433694850861L;

	private String entityName;
	private DataAuthPrivilege dataAuthPrivilege;
	/**
	 * Boxed ids stay null when the request omits them.
	 */
	private Long granteeId;
	private Long granterId;
	private String objectPK;
	private Long objectId;
	
    public String getObjectPK() {
        return objectPK;
    }
    
    public void setObjectPK(String objectPK) {
        this.objectPK = objectPK;
    }

    public Long getObjectId() {
        return objectId;
    }
    
    public void setObjectId(Long objectId) {
        this.objectId = objectId;
    }

    public String getEntityName() {
		return entityName;
	}
	public void setEntityName(String entityName) {
		this.entityName = entityName;
	}
	public DataAuthPrivilege getDataAuthPrivilege() {
		return dataAuthPrivilege;
	}
	public void setDataAuthPrivilege(DataAuthPrivilege dataAuthPrivilege) {
		this.dataAuthPrivilege = dataAuthPrivilege;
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
}
