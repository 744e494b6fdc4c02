/*
 * Holds one CIA user as a bean: ids, names, the organization the user is in with its manager flag,
 * a list of organizations, and many profile fields kept as plain text. The user lookup by token
 * fills it, and UserInfoWithAuth extends it with the user's apps for the org_user reply. Since
 * only getters and setters are present, any JSON mapping goes by these property names, so renaming
 * a property changes the JSON it reads and writes. A SessionInfo is built from one of these in the
 * tests, so the session's view of the user is whatever this object holds.
 */
package com.norrovan.csp.ccs.api.cia;

import java.util.List;

/**
 * A CIA user, filled from the user JSON of the userinfo and org_user replies. Kept in the session
 * as JSON.
 */
public class UserInfo {

	/**
	 * The same user has a text id here and a Long id in userLongId; the service calls differ, with
	 * unAuthUser taking "1003" as text and setAppManager taking 1003L, so callers pick the field
	 * that matches the call.
	 */
	private String userId;
	private Long userLongId;
	private String username;
	private String name;
	private String nickName;
	private String userNorrovanId;
	/**
	 * The organization the user currently acts in; the tests read "90002" here after
	 * changeTokenOrg(90002L) on the same token, so it follows the token's organization rather than
	 * staying fixed.
	 */
	private String orgId;
	private String orgName;
	private Integer orgType;
	/**
	 * Primitive boolean, so a reply without the flag reads as false; setOrgManager and
	 * cancelOrgManager change what the next lookup puts here.
	 */
	private boolean orgManager;
	/**
	 * Kept apart from orgId and orgList; nothing in this class keeps the three in agreement.
	 */
	private String defaultOrganization;
	/**
	 * Null until set; the tests get it filled by passing true as the second argument of
	 * getUserInfoByToken, so readers should expect null otherwise.
	 */
	private List<Organization> orgList;
	private String department;
	private String position;
	private String email;
	private String workEmail;
	private String mobile;
	private String officePhone;
	private String fax;
	private String msn;
	private String qq;
	private String address;
	private String receiveAddress;
	private String zipCode;
	private String website;
	private String sex;
	/**
	 * Birthday and the other date-like fields (jointime, createTime, modifyTime) stay unparsed
	 * text in whatever form the service sends.
	 */
	private String birthday;
	private String idCard;
	private String headPicture;
	private String hobby;
	private String signature;
	private String remark;
	private String origin;
	private String education;
	private String graduateSchool;
	private String graduationYear;
	private String institute;
	private String major;
	private String jointime;
	private String createTime;
	private String modifyTime;
	/**
	 * A Long, while OrgUserInfo carries the organization's version as an Integer; the two are not
	 * interchangeable without a conversion.
	 */
	private Long userVersion;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public Long getUserLongId() {
		return userLongId;
	}

	public void setUserLongId(Long userLongId) {
		this.userLongId = userLongId;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getUserNorrovanId() {
		return userNorrovanId;
	}

	public void setUserNorrovanId(String userNorrovanId) {
		this.userNorrovanId = userNorrovanId;
	}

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

	public Integer getOrgType() {
		return orgType;
	}

	public void setOrgType(Integer orgType) {
		this.orgType = orgType;
	}

	public boolean isOrgManager() {
		return orgManager;
	}

	public void setOrgManager(boolean orgManager) {
		this.orgManager = orgManager;
	}

	public String getDefaultOrganization() {
		return defaultOrganization;
	}

	public void setDefaultOrganization(String defaultOrganization) {
		this.defaultOrganization = defaultOrganization;
	}

	public List<Organization> getOrgList() {
		return orgList;
	}

	public void setOrgList(List<Organization> orgList) {
		this.orgList = orgList;
	}

	public String getDepartment() {
		return department;
	}

	public void setDepartment(String department) {
		this.department = department;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getWorkEmail() {
		return workEmail;
	}

	public void setWorkEmail(String workEmail) {
		this.workEmail = workEmail;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getOfficePhone() {
		return officePhone;
	}

	public void setOfficePhone(String officePhone) {
		this.officePhone = officePhone;
	}

	public String getFax() {
		return fax;
	}

	public void setFax(String fax) {
		this.fax = fax;
	}

	public String getMsn() {
		return msn;
	}

	public void setMsn(String msn) {
		this.msn = msn;
	}

	public String getQq() {
		return qq;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getReceiveAddress() {
		return receiveAddress;
	}

	public void setReceiveAddress(String receiveAddress) {
		this.receiveAddress = receiveAddress;
	}

	public String getZipCode() {
		return zipCode;
	}

	public void setZipCode(String zipCode) {
		this.zipCode = zipCode;
	}

	public String getWebsite() {
		return website;
	}

	public void setWebsite(String website) {
		this.website = website;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getIdCard() {
		return idCard;
	}

	public void setIdCard(String idCard) {
		this.idCard = idCard;
	}

	public String getHeadPicture() {
		return headPicture;
	}

	public void setHeadPicture(String headPicture) {
		this.headPicture = headPicture;
	}

	public String getHobby() {
		return hobby;
	}

	public void setHobby(String hobby) {
		this.hobby = hobby;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getOrigin() {
		return origin;
	}

	public void setOrigin(String origin) {
		this.origin = origin;
	}

	public String getEducation() {
		return education;
	}

	public void setEducation(String education) {
		this.education = education;
	}

	public String getGraduateSchool() {
		return graduateSchool;
	}

	public void setGraduateSchool(String graduateSchool) {
		this.graduateSchool = graduateSchool;
	}

	public String getGraduationYear() {
		return graduationYear;
	}

	public void setGraduationYear(String graduationYear) {
		this.graduationYear = graduationYear;
	}

	public String getInstitute() {
		return institute;
	}

	public void setInstitute(String institute) {
		this.institute = institute;
	}

	public String getMajor() {
		return major;
	}

	public void setMajor(String major) {
		this.major = major;
	}

	public String getJointime() {
		return jointime;
	}

	public void setJointime(String jointime) {
		this.jointime = jointime;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getModifyTime() {
		return modifyTime;
	}

	public void setModifyTime(String modifyTime) {
		this.modifyTime = modifyTime;
	}

	public Long getUserVersion() {
		return userVersion;
	}

	public void setUserVersion(Long userVersion) {
		this.userVersion = userVersion;
	}
}
