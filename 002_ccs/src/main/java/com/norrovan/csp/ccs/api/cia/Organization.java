/*
 * Describes one organization as a bean of identity, naming, contact and location fields, all
 * settable without checks. UserInfo keeps a list of these in orgList, and the organization lookup
 * by token returns one. Every id here is text, so comparing against the Long org ids taken by
 * OrgUserInfo and the service calls needs a conversion.
 */
package com.norrovan.csp.ccs.api.cia;

/**
 * A CIA organization (enterprise).
 */
public class Organization {

	/**
	 * Text id such as "90001", the same form UserInfo.orgId uses; calls such as getOrgUserInfoById
	 * and changeTokenOrg take it as a Long instead.
	 */
	private String orgId;
	private String orgName;
	private String orgFullName;
	/**
	 * Boxed, so it is null rather than zero when the reply leaves it out; unboxing it without a
	 * check would throw.
	 */
	private Integer orgType;
	private String orgAccount;
	private String orgNorrovanId;
	private String orgDomain;
	private String orgLogo;
	private String enterpriseType;
	private String email;
	/**
	 * emailBinding is an Integer while mobileBinding is a Long, so code reading both flags has to
	 * handle the two types, and null, separately.
	 */
	private Integer emailBinding;
	private String mobile;
	private Long mobileBinding;
	private String fax;
	private String address;
	private String agentId;
	private String areaName;
	private String cityName;

	public String getOrgId() {
		return orgId;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}

	public String getOrgName() {
		return orgName;
	}

	public void setOrgName(String orgName) {
		this.orgName = orgName;
	}

	public String getOrgFullName() {
		return orgFullName;
	}

	public void setOrgFullName(String orgFullName) {
		this.orgFullName = orgFullName;
	}

	public Integer getOrgType() {
		return orgType;
	}

	public void setOrgType(Integer orgType) {
		this.orgType = orgType;
	}

	public String getOrgAccount() {
		return orgAccount;
	}

	public void setOrgAccount(String orgAccount) {
		this.orgAccount = orgAccount;
	}

	public String getOrgNorrovanId() {
		return orgNorrovanId;
	}

	public void setOrgNorrovanId(String orgNorrovanId) {
		this.orgNorrovanId = orgNorrovanId;
	}

	public String getOrgDomain() {
		return orgDomain;
	}

	public void setOrgDomain(String orgDomain) {
		this.orgDomain = orgDomain;
	}

	public String getOrgLogo() {
		return orgLogo;
	}

	public void setOrgLogo(String orgLogo) {
		this.orgLogo = orgLogo;
	}

	public String getEnterpriseType() {
		return enterpriseType;
	}

	public void setEnterpriseType(String enterpriseType) {
		this.enterpriseType = enterpriseType;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public Integer getEmailBinding() {
		return emailBinding;
	}

	public void setEmailBinding(Integer emailBinding) {
		this.emailBinding = emailBinding;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public Long getMobileBinding() {
		return mobileBinding;
	}

	public void setMobileBinding(Long mobileBinding) {
		this.mobileBinding = mobileBinding;
	}

	public String getFax() {
		return fax;
	}

	public void setFax(String fax) {
		this.fax = fax;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getAgentId() {
		return agentId;
	}

	public void setAgentId(String agentId) {
		this.agentId = agentId;
	}

	public String getAreaName() {
		return areaName;
	}

	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}
}
