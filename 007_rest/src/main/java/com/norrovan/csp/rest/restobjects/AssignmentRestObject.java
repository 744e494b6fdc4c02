/*
 * Subclass of Assignment built as a field-by-field copy of another Assignment: the constructor
 * reads ten properties from origin through its getters and writes them through the inherited
 * setters.
 */
package com.norrovan.csp.rest.restobjects;

import com.norrovan.csp.common.base.dataauth.Assignment;
import com.norrovan.csp.common.base.util.ValidateAccess;

import java.io.Serializable;

@ValidateAccess
public class AssignmentRestObject extends Assignment implements Serializable {
	private static final long serialVersionUID = 4405227012577286483L;
	/**
	 * origin must not be null; any state of origin beyond these ten properties is not carried
	 * over.
	 */
	public AssignmentRestObject(Assignment origin){
		this.setAppId(origin.getAppId());
		this.setCondition(origin.getCondition());
		this.setEnable(origin.getEnable());
		this.setEntityName(origin.getEntityName());
		this.setId(origin.getId());
		this.setIsAssignment(origin.getIsAssignment());
		this.setPrivilege(origin.getPrivilege());
		this.setRelationshipNames(origin.getRelationshipNames());
		this.setUserId(origin.getUserId());
		this.setRoleId(origin.getRoleId());
	}
}
