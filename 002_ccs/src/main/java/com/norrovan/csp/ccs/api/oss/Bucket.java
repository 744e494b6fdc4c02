/*
 * Plain data holder describing a storage bucket and its owning organisation, with getters and
 * setters only.
 */
package com.norrovan.csp.ccs.api.oss;

public class Bucket {
	//The container name.
	private String bucketName;
	private String orgId;
	/**
	 * Primitive, so it reads 0 until set, while isPublic is boxed and reads null until set.
	 */
	private int active;
	private Integer isPublic;
	//Date and time the bucket was created.
	private String createTime;
	/**
	 * Kept as text, like createTime, with no parsing done here.
	 */
	private String volumeTotal;

	public String getBucketName() {
		return bucketName;
	}

	public void setBucketName(String bucketName) {
		this.bucketName = bucketName;
	}

	public String getOrgId() {
		return orgId;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}

	public int getActive() {
		return active;
	}

	public void setActive(int active) {
		this.active = active;
	}

	public Integer getIsPublic() {
		return isPublic;
	}

	public void setIsPublic(Integer isPublic) {
		this.isPublic = isPublic;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getVolumeTotal() {
		return volumeTotal;
	}

	public void setVolumeTotal(String volumeTotal) {
		this.volumeTotal = volumeTotal;
	}
	
}
