/*
 * Holds one app subscription of an organization as a plain bean: the subscription lookups of the
 * tests return lists of these, and no value is checked or converted here.
 */
package com.norrovan.csp.ccs.api.cia;

/**
 * One app subscription of an organization.
 */
public class OrgSubscription {

	private String subscribeId;
	/**
	 * Kept as text, unlike the Long appId of AppInfo, so matching a subscription to an authorised
	 * app needs a conversion; the tests read it as "10001".
	 */
	private String appId;
	private String appName;
	/**
	 * Start and end dates stay as the text the service sends; comparing subscription periods means
	 * parsing them first.
	 */
	private String startDate;
	private String endDate;
	private Integer license;
	private Integer subscribeStatus;
	private Integer subscribleType;

	public String getSubscribeId() {
		return subscribeId;
	}

	public void setSubscribeId(String subscribeId) {
		this.subscribeId = subscribeId;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public Integer getLicense() {
		return license;
	}

	public void setLicense(Integer license) {
		this.license = license;
	}

	public Integer getSubscribeStatus() {
		return subscribeStatus;
	}

	public void setSubscribeStatus(Integer subscribeStatus) {
		this.subscribeStatus = subscribeStatus;
	}

	public Integer getSubscribleType() {
		return subscribleType;
	}

	public void setSubscribleType(Integer subscribleType) {
		this.subscribleType = subscribleType;
	}
}
