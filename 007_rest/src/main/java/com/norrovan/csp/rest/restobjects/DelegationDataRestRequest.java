/*
 * Request bean naming a delegator and a delegatee by Long id, with a start and an end time. The
 * time setters take strings and store the Timestamp that DateTimeUtil.getValueFromDateString
 * returns, so the getters hand back converted values rather than the text that was set.
 */
package com.norrovan.csp.rest.restobjects;

import com.norrovan.csp.common.base.util.ValidateAccess;
import com.norrovan.csp.rest.api.marshalling.DateTimeUtil;

import java.io.Serializable;
import java.sql.Timestamp;

@ValidateAccess
public class DelegationDataRestRequest implements Serializable {
	private static final long serialVersionUID = -3123280080797238792L;
	private Long delegator;
	private Long delegatee;
	private Timestamp startTimeStamp;
	private Timestamp endTimeStamp;
	
	
	public Long getDelegator() {
		return delegator;
	}
	public void setDelegator(Long delegator) {
		this.delegator = delegator;
	}
	public Long getDelegatee() {
		return delegatee;
	}
	public void setDelegatee(Long delegatee) {
		this.delegatee = delegatee;
	}
	public Timestamp getStartTimeStamp() {
		return startTimeStamp;
	}
	/**
	 * The setter's String parameter differs from the getter's Timestamp type, so writes and reads
	 * of this property use different types.
	 */
	public void setStartTimeStamp(String startTimeStamp) {
		this.startTimeStamp = DateTimeUtil.getValueFromDateString(startTimeStamp);
	}
	public Timestamp getEndTimeStamp() {
		return endTimeStamp;
	}
	public void setEndTimeStamp(String endTimeStamp) {
		this.endTimeStamp = DateTimeUtil.getValueFromDateString(endTimeStamp);
	}
	
	
	
}
