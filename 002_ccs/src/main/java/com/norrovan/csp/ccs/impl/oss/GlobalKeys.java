/*
 * String constants naming the JSON keys of the signed Authorization value. The first three label
 * the outer object, which holds the app key, the hex signature and the signed parameter JSON. The
 * rest name the request, identity and conversion entries put into that parameter map.
 */
package com.norrovan.csp.ccs.impl.oss;

public class GlobalKeys {
    /**
     * authorization
     */
    public static final String auAppKey = "appKey"; //应用生成的密钥
    public static final String auParamInfo = "paramInfo"; //请求的JSON字符串
    public static final String auAuthInfo = "authInfo"; //生成的签名


    public static final String auAppId = "appId";
    public static final String auOrgId = "orgId";
    public static final String auUserId = "userId";
    public static final String auReferer = "referer";
    public static final String auToken = "access_token";
    public static final String auDate = "date";
    public static final String auURI = "uri";
    public static final String auMethod = "method";
    public static final String auConvertType="convertType";
    public static final String auConvertHomePage="convertHomePage";
    public static final String auHomePageWeight="homePageWeight";
    public static final String auHomePageHigh="homePageHigh";
    public static final String auWidth="width";
    public static final String auHeight="height";
    public static final String auImageQuality="imageQuality";
}
