/*
 * Request bean that pairs an Assignment with an entity name, a DataAuthPrivilege and a condition
 * string. The privilege can be set either as the enum itself or by its constant name through the
 * Str accessors, which write the same field, so whichever setter runs last wins.
 */
package com.norrovan.csp.rest.restobjects;

import com.norrovan.csp.common.base.dataauth.Assignment;
import com.norrovan.csp.common.base.dataauth.DataAuthPrivilege;
import com.norrovan.csp.common.base.util.ValidateAccess;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;

@ValidateAccess
public class AssignmentDataRestRequest implements Serializable {
	private static final long serialVersionUID = -3425749527766783065L;
	private Assignment assignment;

	/**
	 * Left out of Jackson output when null, as is condition.
	 */
	@JsonInclude(value = JsonInclude.Include.NON_NULL)
	private String entityName;

	private DataAuthPrivilege privilege;

    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    private String condition;

	//getters and setters

	public Assignment getAssignmentRestObject() {
		return assignment;
	}

	/**
	 * The field has no getter or setter named after it, so under Jackson's default naming the
	 * assignment is bound from this accessor pair as assignmentRestObject.
	 */
	public void setAssignmentRestObject(Assignment assignment) {
		this.assignment = assignment;
	}

    public String getEntityName() {
        return entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    public DataAuthPrivilege getPrivilege() {
        return privilege;
    }

    public void setPrivilege(DataAuthPrivilege privilege) {
        this.privilege = privilege;
    }

    /**
     * Returns the enum constant's name, or null when no privilege is set, in which case the
     * NON_NULL rule drops the property.
     */
    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    public String getPrivilegeStr(){
		return privilege == null ? null : privilege.name();
	}

    /**
     * Parses the name with Enum.valueOf, which is case-sensitive and throws
     * IllegalArgumentException for an unknown name and NullPointerException for null, so a bad
     * privilegeStr makes binding fail instead of leaving privilege unset.
     */
    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    public void setPrivilegeStr(String privilege){
		this.privilege = DataAuthPrivilege.valueOf(privilege);
	}

	public String getCondition() {
		return this.condition;
	}

	public void setCondition(String condition) {
		this.condition = condition;
	}

    @Override
    public String toString() {
        return "AssignmentDataRestRequest{" +
                "assignment=" + assignment +
                ", entityName='" + entityName + '\'' +
                ", privilege=" + privilege +
                ", condition='" + condition + '\'' +
                '}';
    }
}
