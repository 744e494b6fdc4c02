// Stand-in for the platform: a delegation of a user's data rights to another user for a period (bean, also read and written as JSON).
package com.norrovan.csp.common.base.dataauth;

import java.io.Serializable;
import java.sql.Timestamp;

public class DataAuthDelegation implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long id;
	private String appId;
	private Long delegator;
	private Long delegatee;
	private Timestamp startTimeStamp;
	private Timestamp endTimeStamp;
	private Boolean enable;
	private Boolean active;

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

	public void setStartTimeStamp(Timestamp startTimeStamp) {
		this.startTimeStamp = startTimeStamp;
	}

	public Timestamp getEndTimeStamp() {
		return endTimeStamp;
	}

	public void setEndTimeStamp(Timestamp endTimeStamp) {
		this.endTimeStamp = endTimeStamp;
	}

	public Boolean getEnable() {
		return enable;
	}

	public void setEnable(Boolean enable) {
		this.enable = enable;
	}

	public Boolean getActive() {
		return active;
	}

	public void setActive(Boolean active) {
		this.active = active;
	}
}
