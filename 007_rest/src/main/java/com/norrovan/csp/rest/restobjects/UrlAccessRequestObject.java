/*
 * Request bean with an HTTP method string, a URL pattern and a URL rule id, exposed through plain
 * accessors and printed by toString.
 */
package com.norrovan.csp.rest.restobjects;

import com.norrovan.csp.common.base.util.ValidateAccess;

import java.io.Serializable;

@ValidateAccess
public class UrlAccessRequestObject implements Serializable {
	
	private static final long serialVersionUID = 2075045706068178424L;
	

	private String method;	
	private String urlPattern;
	private Long urlRuleId;
	
	public void setUrlPattern(String urlPattern) {
		this.urlPattern = urlPattern;
	}

	public String getUrlPattern() {
		return urlPattern;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public String getMethod() {
		return method;
	}

	public void setUrlRuleId(Long urlRuleId) {
		this.urlRuleId = urlRuleId;
	}

	public Long getUrlRuleId() {
		return urlRuleId;
	}

	/**
	 * Prints all three fields; a null value appears as the text null through string concatenation.
	 */
	@Override
	public String toString() {
		return ("Url Access Rerquest Object: " + "urlPattern=" + urlPattern + ", method=" + method + ", urlRuleId=" + this.urlRuleId);
	}
	
	
	
}
