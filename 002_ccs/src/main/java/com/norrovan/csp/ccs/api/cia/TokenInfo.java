package com.norrovan.csp.ccs.api.cia;

/**
 * Access token and login key issued for an authorisation code.
 */
public class TokenInfo {

	private String token;
	private String loginKey;

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getLoginKey() {
		return loginKey;
	}

	public void setLoginKey(String loginKey) {
		this.loginKey = loginKey;
	}
}
