// Stand-in for the platform: a URL pattern (and HTTP method) that a URL rule opens in an app (system entity).
package com.norrovan.system.systemapp.entity;

import com.norrovan.csp.common.base.usertype.AppBaseEntity;

import javax.persistence.Entity;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(name = "sys_url_access")
public class UrlAccessEO extends AppBaseEntity {

	private static final long serialVersionUID = 1L;

	@ManyToOne(optional = false)
	private UrlRule urlRule;

	private String appId;

	private String urlPattern;

	/**
	 * Null means every HTTP method.
	 */
	private String method;

	public UrlRule getUrlRule() {
		return urlRule;
	}

	public void setUrlRule(UrlRule urlRule) {
		this.urlRule = urlRule;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getUrlPattern() {
		return urlPattern;
	}

	public void setUrlPattern(String urlPattern) {
		this.urlPattern = urlPattern;
	}

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}
}
