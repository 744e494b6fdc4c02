/*
 * Builds service endpoint URLs and the HTTP timeout once, when the class is first loaded, by
 * reading common.properties through PropertiesUtil. Each CIA path is prefixed with the
 * url.cia.host value. All values are static final and the file is cached, so editing the file
 * later has no effect on a running class. A missing file makes class initialization fail.
 */
package com.norrovan.csp.ccs.impl.common;

public class Constants {

	public static final String path="common.properties";

	/**
	 * The OSS hosts are taken as written, with no prefix added.
	 */
	public static final String URL_OSS_HOST = PropertiesUtil.getString(path, "url.oss.host");
	
	public static final String URL_OSS_STATIC_HOST = PropertiesUtil.getString(path, "url.oss.static.host");
	
	public static final String URLCIA_HOST=PropertiesUtil.getString(path, "url.cia.host");
	
	/**
	 * Parsed at class load; a missing or non-numeric value throws here. HttpUtil uses it as both
	 * connect and socket timeout, in milliseconds.
	 */
	public static final Integer CONNECTION_TIMEOUT=Integer.valueOf(PropertiesUtil.getString(path, "http.connection.timeout"));

	/**
	 * Plain string concatenation with no separator added: a host value H and a path value /p give
	 * H/p, so the slash must be in one of the two values.
	 */
	public static final String URL_TOKEN=URLCIA_HOST+PropertiesUtil.getString(path, "url.token");

	public static final String URL_USERINFO=URLCIA_HOST+PropertiesUtil.getString(path, "url.userinfo");

	public static final String URL_CLIENTAUTH=URLCIA_HOST+PropertiesUtil.getString(path, "url.clientauth");
	
	public static final String URL_SINGIN=URLCIA_HOST+PropertiesUtil.getString(path, "url.singin");
	
	public static final String URL_LOGOUT=URLCIA_HOST+PropertiesUtil.getString(path, "url.logout");
	
	/**
	 * Reads the same key as CIA_OGR below, so both hold the same URL.
	 */
	public static final String URL_ORG=URLCIA_HOST+PropertiesUtil.getString(path, "url.organization");
	
	public static final String URL_CHECKAPP=URLCIA_HOST+PropertiesUtil.getString(path, "url.checkapp");
	
	public static final String URL_ORG_USER=URLCIA_HOST+PropertiesUtil.getString(path, "url.org_user");
	
	public static final String CIA_EXTEND_TOKEN=URLCIA_HOST+PropertiesUtil.getString(path, "url.extendtokenvaliditytime");
	
	public static final String CIA_ORG_SUBSCRIPTION=URLCIA_HOST+PropertiesUtil.getString(path, "url.orgsubscrible");
	
	public static final String CIA_ORG_SUBSCRIPTION_BYID=URLCIA_HOST+PropertiesUtil.getString(path, "url.orgsubscrible_byid");
	
	public static final String URL_AUTH_JSONP=URLCIA_HOST + PropertiesUtil.getString(path, "url.auth_jsonp");

	public static final String URL_CHANGE_TOKEN_ORG=URLCIA_HOST + PropertiesUtil.getString(path, "url.change_token_org");
	
	/**
	 * Unlike the others, a fixed literal that is not read from the file.
	 */
	public static final String EXCEPTION_CODE = "-9999";
	
	public static final String ORGUSER = URLCIA_HOST + PropertiesUtil.getString(path, "url.orguser");
	
	public static final String APPAUTHFORENTUSER = URLCIA_HOST + PropertiesUtil.getString(path, "url.appauthforentuser");
	
	public static final String ORGINVITATIONLIST = URLCIA_HOST + PropertiesUtil.getString(path, "url.orginvitationlist");
	
	public static final String ORGAUDITEXISTSUSERAPPLY = URLCIA_HOST + PropertiesUtil.getString(path, "url.orgauditexistsuserapply");
	
	public static final String AUTHUSER = URLCIA_HOST + PropertiesUtil.getString(path, "url.authuser");
	
	public static final String UNAUTHUSER = URLCIA_HOST + PropertiesUtil.getString(path, "url.unauthuser");
	
	public static final String INVITEUSER = URLCIA_HOST + PropertiesUtil.getString(path, "url.inviteuser");
	
	public static final String CHANGEPASS = URLCIA_HOST + PropertiesUtil.getString(path, "url.changepass");
	
	public static final String CIA_OGR = URLCIA_HOST + PropertiesUtil.getString(path, "url.organization");

	public static final String CIA_CANCLE = URLCIA_HOST + PropertiesUtil.getString(path, "url.cancle");

	/**
	 * The manager endpoints follow the same host-plus-path pattern, one key each for setting and
	 * cancelling org and app managers.
	 */
	public static final String CIA_ORG_MANAGER = URLCIA_HOST + PropertiesUtil.getString(path, "url.orgmanager");

	public static final String CIA_APP_MANAGER = URLCIA_HOST + PropertiesUtil.getString(path, "url.appmanager");

	public static final String CIA_CANCEL_ORG_MANAGER = URLCIA_HOST + PropertiesUtil.getString(path, "url.cancelorgmanager");

	public static final String CIA_CANCEL_APP_MANAGER = URLCIA_HOST + PropertiesUtil.getString(path, "url.cancelappmanager");
}
