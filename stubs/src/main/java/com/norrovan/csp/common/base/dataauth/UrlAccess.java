// Stand-in for the platform: a URL pattern and HTTP method opened by a URL rule (bean, also read and written as JSON).
package com.norrovan.csp.common.base.dataauth;

import java.io.Serializable;

public class UrlAccess implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long id;
	private String appId;
	private Long urlRuleId;
	private String urlPattern;
	private String method;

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

	public Long getUrlRuleId() {
		return urlRuleId;
	}

	public void setUrlRuleId(Long urlRuleId) {
		this.urlRuleId = urlRuleId;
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
