// Stand-in for the platform: a virtual schema configured for an app (system entity).
package com.norrovan.system.systemapp.entity;

import com.norrovan.csp.common.base.usertype.AppBaseEntity;

import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "sys_virtual_schema_config")
public class VirtualSchemaConfigEO extends AppBaseEntity {

	private static final long serialVersionUID = 1L;

	private String appId;

	private Long vsId;

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public Long getVsId() {
		return vsId;
	}

	public void setVsId(Long vsId) {
		this.vsId = vsId;
	}
}
