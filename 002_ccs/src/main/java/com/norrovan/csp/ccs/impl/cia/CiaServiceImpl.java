/*
 * Wraps a remote user and organization identity service over HTTP. Nearly every public method
 * builds a string parameter map from EnterpriseContext values (client id and secret, app key, app
 * secret, current token) plus its arguments, then sends it through HttpUtil as a GET or POST. The
 * JSON reply is then parsed with fastjson into a Result. A reply carrying an error key becomes a
 * code plus a message from ServiceError; otherwise the info is built by shared helpers
 * (getStringResult, getMapResult, getRequstResult) or by the mappers _getUser, _getOrganization,
 * _getOrgUser and _getOrgSubscription. The class keeps no state besides its logger and reads
 * EnterpriseContext on every call, so the context must already be filled for the current request.
 */
package com.norrovan.csp.ccs.impl.cia;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.norrovan.csp.ccs.api.cia.AppInfo;
import com.norrovan.csp.ccs.api.cia.CiaService;
import com.norrovan.csp.ccs.api.cia.OrgSubscription;
import com.norrovan.csp.ccs.api.cia.OrgUserInfo;
import com.norrovan.csp.ccs.api.cia.Organization;
import com.norrovan.csp.ccs.api.cia.TokenInfo;
import com.norrovan.csp.ccs.api.cia.UserInfo;
import com.norrovan.csp.ccs.api.cia.UserInfoWithAuth;
import com.norrovan.csp.ccs.api.common.EnterpriseContext;
import com.norrovan.csp.ccs.api.common.Result;
import com.norrovan.csp.ccs.impl.common.Constants;
import com.norrovan.csp.ccs.impl.common.HttpUtil;
import com.norrovan.csp.ccs.impl.common.Md5;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 用户内部体系
 */
public class CiaServiceImpl implements CiaService {

    /**
     * Used only by the subscription methods, to record raw replies and subscription numbers that
     * fail to parse.
     */
    final Logger logger = LoggerFactory.getLogger(CiaServiceImpl.class);

    public CiaServiceImpl() {

    }

    @Override
    public Result<String> clientAuth(String username, String password) {
        // Delegates with a null endpoint id, so no entpoint_id parameter is sent.
        return this.clientAuth(username, password, null);
    }

    @Override
    public Result<String> clientAuth(String username, String password, String entpointId) {
        // Client credentials and app key are read from EnterpriseContext at call time, so they
        // follow whatever context the calling thread has set.
        Map<String, String> authMap = new HashMap<String, String>();
        authMap.put("client_id", EnterpriseContext.getClientId());
        authMap.put("client_secret", EnterpriseContext.getClientSecret());
        authMap.put("appKey", EnterpriseContext.getAppKey());
        authMap.put("auth_username", username);
        // The password goes out as the Md5.getMD5 digest rather than as typed.
        authMap.put("password", Md5.getMD5(password));
        // Null and empty ids behave the same: the parameter is left out entirely.
        if (entpointId != null && !entpointId.isEmpty()) {
            authMap.put("entpoint_id", entpointId);
        }

        String resultJson = HttpUtil.HttpGetAction(Constants.URL_CLIENTAUTH, authMap);
        // Only the access_token field of a successful reply is returned and every other field is
        // dropped; clientAuth2 hits the same URL but keeps the whole reply.
        return this.getStringResult(resultJson, "access_token");
    }

    @Override
    public Result<Map<String, String>> clientAuth2(String username, String password) {
        // Delegates with a null endpoint id, so no entpoint_id parameter is sent.
        return this.clientAuth2(username, password, null);
    }

    @Override
    public Result<Map<String, String>> clientAuth2(String username, String password, String entpointId) {

        Map<String, String> authMap = new HashMap<String, String>();
        authMap.put("client_id", EnterpriseContext.getClientId());
        authMap.put("client_secret", EnterpriseContext.getClientSecret());
        authMap.put("appKey", EnterpriseContext.getAppKey());
        authMap.put("auth_username", username);
        authMap.put("password", Md5.getMD5(password));
        if (entpointId != null && !entpointId.isEmpty()) {
            authMap.put("entpoint_id", entpointId);
        }

        String resultJson = HttpUtil.HttpGetAction(Constants.URL_CLIENTAUTH, authMap);
        // Returns every top-level field of the reply as text, not just the token.
        return this.getMapResult(resultJson);
    }

    @Override
    public Result<String> sigin(String username, String password, String authCode) {
        // Unlike clientAuth this posts instead of getting, sends no appKey and adds auth_code;
        // authCode is put even when it is null.
        Map<String, String> authMap = new HashMap<String, String>();
        authMap.put("client_id", EnterpriseContext.getClientId());
        authMap.put("client_secret", EnterpriseContext.getClientSecret());
        authMap.put("auth_username", username);
        authMap.put("password", Md5.getMD5(password));
        authMap.put("auth_code", authCode);

        String resultJson = HttpUtil.HttpPostAction(Constants.URL_SINGIN, authMap);
        return this.getStringResult(resultJson, "access_token");
    }

    @Override
    public Result<Map<String, String>> sigin2(String username, String password, String authCode) {
        Map<String, String> authMap = new HashMap<String, String>();
        authMap.put("client_id", EnterpriseContext.getClientId());
        authMap.put("client_secret", EnterpriseContext.getClientSecret());
        authMap.put("auth_username", username);
        authMap.put("password", Md5.getMD5(password));
        authMap.put("auth_code", authCode);

        String resultJson = HttpUtil.HttpPostAction(Constants.URL_SINGIN, authMap);
        // Returns the whole reply flattened to strings, same as clientAuth2.
        return this.getMapResult(resultJson);
    }

    @Override
    public Result<UserInfo> getUserInfoByToken(String accessToken) {

        Result<UserInfo> result = new Result<UserInfo>();

        Map<String, String> authMap = new HashMap<String, String>();
        authMap.put("appKey", EnterpriseContext.getAppKey());
        authMap.put("access_token", accessToken);

        // This variant sends no needOrgLists parameter, so whether orgListInfo comes back is left
        // to the server.
        String resultJson = HttpUtil.HttpGetAction(Constants.URL_USERINFO, authMap);
        JSONObject jsonObj = JSON.parseObject(resultJson);
        // The mere presence of an errorCode key marks failure, even if user fields are also
        // present.
        if (jsonObj.containsKey("errorCode")) {
            result.setCode(jsonObj.getString("errorCode"));
            result.setMsg(this.getErrorMessageByCode(result.getCode()));
        } else {
            UserInfo user = new UserInfo();
            _getUser(user, jsonObj);
            result.setInfo(user);
        }

        return result;
    }

    /**
     * Fills a caller-supplied UserInfo in place so that _getOrgUser can pass a UserInfoWithAuth
     * and then add app data to the same object.
     */
    private void _getUser(UserInfo user, JSONObject jsObj) {
        user.setAddress(jsObj.getString("address"));
        user.setBirthday(jsObj.getString("birthday"));
        user.setCreateTime(jsObj.getString("createTime"));
        user.setDefaultOrganization(jsObj.getString("defaultOrganization"));
        // The department comes from the departmentName key, and the head picture further down
        // comes from the key spelled headPictrue.
        user.setDepartment(jsObj.getString("departmentName"));
        user.setEducation(jsObj.getString("education"));
        user.setEmail(jsObj.getString("email"));
        user.setFax(jsObj.getString("fax"));
        user.setGraduateSchool(jsObj.getString("graduateSchool"));
        user.setGraduationYear(jsObj.getString("graduationYear"));
        user.setHeadPicture(jsObj.getString("headPictrue"));
        user.setHobby(jsObj.getString("hobby"));
        user.setIdCard(jsObj.getString("idCard"));
        user.setInstitute(jsObj.getString("institute"));
        user.setJointime(jsObj.getString("jointime"));
        user.setMajor(jsObj.getString("major"));
        user.setMobile(jsObj.getString("mobile"));
        user.setModifyTime(jsObj.getString("modifyTime"));
        user.setMsn(jsObj.getString("msn"));
        user.setName(jsObj.getString("name"));
        user.setNickName(jsObj.getString("nickName"));
        user.setOfficePhone(jsObj.getString("officePhone"));
        user.setOrgId(jsObj.getString("orgId"));
        user.setOrgName(jsObj.getString("orgName"));
        // Integer.parseInt throws NumberFormatException for null as well as for non-digits, so a
        // missing or odd orgType leaves the field at its default; "3" sets 3.
        try {
            user.setOrgType(Integer.parseInt(jsObj.getString("orgType")));
        } catch (NumberFormatException ex) {
        }

        try {
            // The same userId text is parsed to a long here and stored raw as a string below, so
            // an id like "u42" leaves the long unset while the string id is still filled.
            user.setUserLongId(Long.parseLong(jsObj.getString("userId")));
        } catch (NumberFormatException ex) {
        }

        user.setOrigin(jsObj.getString("origin"));
        user.setPosition(jsObj.getString("position"));
        user.setQq(jsObj.getString("qq"));
        user.setReceiveAddress(jsObj.getString("receiveAddress"));
        user.setRemark(jsObj.getString("remark"));
        user.setSex(jsObj.getString("sex"));
        user.setSignature(jsObj.getString("signature"));
        user.setUserNorrovanId(jsObj.getString("userNorrovanId"));
        user.setUserId(jsObj.getString("userId"));
        user.setUsername(jsObj.getString("username"));
        user.setWebsite(jsObj.getString("website"));
        user.setZipCode(jsObj.getString("zipCode"));
        user.setWorkEmail(jsObj.getString("workEmail"));
        
		try {
			// getBooleanValue yields false when the key is absent; the catch turns a value
			// fastjson cannot convert into false as well.
			user.setOrgManager(jsObj.getBooleanValue("isOrgManager"));		 
		} catch (JSONException ex) {
			user.setOrgManager(false);
		}
 
		try {
			// A missing or non-numeric userVersion leaves the version at its default.
			user.setUserVersion(Long.parseLong(jsObj.getString("userVersion")));
		} catch (NumberFormatException ex) {
		}
		// The organization list sits two levels down, under orgListInfo then orgList; if either
		// level is missing, setOrgList is not called at all, rather than being given an empty
		// list.
		JSONObject orgListObj = jsObj.getJSONObject("orgListInfo");
		if (orgListObj != null) {
			JSONArray arr = orgListObj.getJSONArray("orgList");
			if (arr != null) {
				List<Organization> list = new ArrayList<Organization>();
				// Each array element is mapped in order, so the list keeps the server's order.
				for (int i = 0; i < arr.size(); i++) {
					JSONObject orgJsonObj = arr.getJSONObject(i);
					Organization orgObj = _getOrganization(orgJsonObj);

					list.add(orgObj);
				}
				user.setOrgList(list);
			}
		}
    }
    
	/**
	 * Maps one organization JSON object; used for each entry of a user's org list and for the
	 * top-level reply of getOrganization.
	 */
	private Organization _getOrganization(JSONObject orgJsonObj) {
		Organization orgObj = new Organization();
        orgObj.setAddress(orgJsonObj.getString("address"));
        orgObj.setEmail(orgJsonObj.getString("email"));
        // Each numeric field is parsed in its own try so that one bad value does not stop the
        // rest; a bad value leaves only that field at its default.
        try {
        	orgObj.setEmailBinding(Integer.parseInt(orgJsonObj.getString("emailBinding")));
        } catch (NumberFormatException ex) {
        }
        orgObj.setEnterpriseType(orgJsonObj.getString("enterpriseType"));
        orgObj.setFax(orgJsonObj.getString("fax"));
        orgObj.setMobile(orgJsonObj.getString("mobile"));
        try {
        	// mobileBinding is parsed as a long, while emailBinding above is parsed as an int.
        	orgObj.setMobileBinding(Long.parseLong(orgJsonObj.getString("mobileBinding")));
        } catch (NumberFormatException ex) {
        }
        orgObj.setOrgAccount(orgJsonObj.getString("orgAccount"));
        orgObj.setOrgNorrovanId(orgJsonObj.getString("orgNorrovanId"));
        orgObj.setOrgDomain(orgJsonObj.getString("orgDomain"));
        orgObj.setOrgId(orgJsonObj.getString("orgId"));
        orgObj.setOrgLogo(orgJsonObj.getString("orgLogo"));
        orgObj.setOrgName(orgJsonObj.getString("orgName"));
        orgObj.setOrgFullName(orgJsonObj.getString("orgFullName"));
        orgObj.setMobile(orgJsonObj.getString("mobile"));
        try {
        	orgObj.setOrgType(Integer.parseInt(orgJsonObj.getString("orgType")));
        } catch (NumberFormatException ex) {
        }
        orgObj.setAgentId(orgJsonObj.getString("agentId"));
        orgObj.setAreaName(orgJsonObj.getString("areaName"));
        orgObj.setCityName(orgJsonObj.getString("cityName"));
		return orgObj;
	}
    
    @Override
    public Result<Boolean> checkAppAuthorization(String token) {

        Result<Boolean> result = new Result<Boolean>();

        Map<String, String> authMap = new HashMap<String, String>();
        // The app id is wrapped in a one-key JSON object and sent as text under
        // userSubscribeAppInfo.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("appId", EnterpriseContext.getAppId());
        authMap.put("appKey", EnterpriseContext.getAppKey());
        authMap.put("userSubscribeAppInfo", jsonObject.toJSONString());

        // The token travels in the query string, while the app key and app info go in the POST
        // body.
        String resultJson = HttpUtil.HttpPostAction(Constants.URL_CHECKAPP + "?access_token=" + token, authMap);
        JSONObject jsonObj = JSON.parseObject(resultJson);
        if (jsonObj.containsKey("errorCode")) {
            result.setCode(jsonObj.getString("errorCode"));
            result.setMsg(this.getErrorMessageByCode(result.getCode()));
        } else {
            // getBoolean returns null when result is absent, so a reply without errorCode or
            // result gives a null info.
            result.setInfo(jsonObj.getBoolean("result"));
        }

        return result;
    }

    @Override
    public Result<Boolean> logout() {

        Result<Boolean> result = new Result<Boolean>();

        Map<String, String> authMap = new HashMap<String, String>();
        authMap.put("client_id", EnterpriseContext.getClientId());
        // Logs out the token held in EnterpriseContext; this method takes no token argument.
        authMap.put("access_token", EnterpriseContext.getToken());

        String resultJson = HttpUtil.HttpGetAction(Constants.URL_LOGOUT, authMap);
        JSONObject jsonObj = JSON.parseObject(resultJson);
        if (jsonObj.containsKey("errorCode")) {
            result.setCode(jsonObj.getString("errorCode"));
            result.setMsg(this.getErrorMessageByCode(result.getCode()));
        } else {
            // Any reply without errorCode counts as success, and the rest of the body is ignored.
            result.setInfo(true);
        }

        return result;
    }


    @Override
    public Result<UserInfo> getUserInfoByToken(String token, boolean withOrgs) {
        Result<UserInfo> result = new Result<UserInfo>();

        Map<String, String> authMap = new HashMap<String, String>();
        authMap.put("appKey", EnterpriseContext.getAppKey());
        authMap.put("access_token", token);
        // The flag becomes "1" or "0"; when the server includes orgListInfo, _getUser fills the
        // organization list.
        authMap.put("needOrgLists", withOrgs ? "1" : "0");

        String resultJson = HttpUtil.HttpGetAction(Constants.URL_USERINFO, authMap);
        JSONObject jsonObj = JSON.parseObject(resultJson);
        if (jsonObj.containsKey("errorCode")) {
            result.setCode(jsonObj.getString("errorCode"));
            result.setMsg(this.getErrorMessageByCode(result.getCode()));
        } else {
            UserInfo user = new UserInfo();
            _getUser(user, jsonObj);
            result.setInfo(user);
        }

        return result;
    }

    @Override
    public Result<TokenInfo> getTokenByCode(String code, Long orgId) {
        Result<TokenInfo> result = new Result<TokenInfo>();
        Map<String, String> authMap = new HashMap<String, String>();
        authMap.put("code", code);
        authMap.put("client_id", EnterpriseContext.getClientId());
        authMap.put("client_secret", EnterpriseContext.getClientSecret());
        // The grant type also comes from the context, not from the caller.
        authMap.put("grant_type", EnterpriseContext.getClientGrantType());
        // org_id is sent only when an organization is given.
        if (orgId != null)
            authMap.put("org_id", orgId.toString());

        String resultJson = HttpUtil.HttpPostAction(Constants.URL_TOKEN, authMap);
        JSONObject jsonObj = JSON.parseObject(resultJson);
        // The token endpoint can report failure under either "error" or "errorCode"; "error" is
        // checked first, so it wins if both are present.
        if (jsonObj.containsKey("error")) {
            result.setCode(jsonObj.getString("error"));
            result.setMsg(this.getErrorMessageByCode(result.getCode()));
        } else if (jsonObj.containsKey("errorCode")) {
            result.setCode(jsonObj.getString("errorCode"));
            result.setMsg(this.getErrorMessageByCode(result.getCode()));
        } else {
            TokenInfo tokenInfo = new TokenInfo();
            tokenInfo.setToken(jsonObj.getString("access_token"));

            String loginKey = jsonObj.getString("loginKey");
            // without a loginKey the token itself serves as the key
            if (loginKey == null) {
                loginKey = tokenInfo.getToken();
            }
            tokenInfo.setLoginKey(loginKey);

            // loginKey is always set on success, falling back to the token itself.
            result.setInfo(tokenInfo);
        }

        return result;
    }

    @Override
    public Result<OrgUserInfo> getOrgUserInfoById(Long orgId, Long userId) {
        Result<OrgUserInfo> result = new Result<OrgUserInfo>();

        Map<String, String> authMap = new HashMap<String, String>();
        authMap.put("appKey", EnterpriseContext.getAppKey());
        authMap.put("access_token", EnterpriseContext.getToken());
        // The user id is sent only when it is positive, so null or 0 leaves the choice of user to
        // the server.
        if (null != userId && userId > 0) {
            authMap.put("userId", userId.toString());
        }

        String resultJson = HttpUtil.HttpGetAction(Constants.URL_ORG_USER, authMap);
        JSONObject jsonObj = JSON.parseObject(resultJson);
        if (jsonObj.containsKey("errorCode")) {
            result.setCode(jsonObj.getString("errorCode"));
            String errInfo = jsonObj.getString("error_info");
            // When the reply has error_info, it is appended after a colon, giving text such as the
            // mapped message followed by ": " and the detail.
            result.setMsg(this.getErrorMessageByCode(result.getCode()) + (errInfo == null ? "" : ": " + errInfo));
        } else {
            // orgId is never sent to the server; it is used only to check the reply, compared as
            // text. For example, orgId 42 against "42" passes, while against "43" the call returns
            // code 403.
            if (!orgId.toString().equals(jsonObj.getString("orgId"))) {
                result.setCode("403");
                result.setMsg("The user token not belong to current enterprise: "
                        + "orgId of userInfo is " + jsonObj.getString("orgId")
                        + ", orgId of parameter is :" + orgId.toString());
                // Returns early with code and message set but no info.
                return result;
            }
            result.setInfo(_getOrgUser(jsonObj));
        }

        return result;
    }

    /**
     * 输入：组织用户接口的返回结果
     *
     * @param jsonObject
     */
    private OrgUserInfo _getOrgUser(JSONObject jsonObject) {
        OrgUserInfo orgUser = new OrgUserInfo();
        // orgVersion is read separately; a parse failure of the kind caught below sets the version
        // to 0.
        orgUser.setOrgId(jsonObject.getLong("orgId"));

        try {
            orgUser.setVersion(jsonObject.getInteger("orgVersion"));
        } catch (NumberFormatException ex) {
            orgUser.setVersion(0);
        }

        List<UserInfoWithAuth> users = new ArrayList<UserInfoWithAuth>();
        JSONArray jsArr = jsonObject.getJSONArray("users");
        if (jsArr != null) {
            for (int i = 0; i < jsArr.size(); i++) {
                JSONObject jsObj = jsArr.getJSONObject(i);
                UserInfoWithAuth userInfo = new UserInfoWithAuth();
                _getUser(userInfo, jsObj);

                // The list is attached before it is filled, so every user ends up with a non-null
                // app list, empty when appInfos is missing.
                List<AppInfo> list = new ArrayList<AppInfo>();
                userInfo.setAppInfos(list);
                JSONArray appArr = jsObj.getJSONArray("appInfos");
                if (appArr != null) {
                    for (int j = 0; j < appArr.size(); j++) {
                        JSONObject appJsObj = appArr.getJSONObject(j);
                        AppInfo appInfo = new AppInfo();
                        // appId is parsed outside any try, so a missing or non-numeric appId
                        // throws NumberFormatException out of the whole call rather than skipping
                        // that app.
                        appInfo.setAppId(Long.parseLong(appJsObj.getString("appId")));
                        appInfo.setAppName(appJsObj.getString("appName"));
                        
                        try {
                			// A missing isAppManager reads as false, and one that fastjson cannot
                			// convert is also set to false.
                			appInfo.setAppManager(appJsObj.getBooleanValue("isAppManager"));		 
                		} catch (JSONException ex) {
                			appInfo.setAppManager(false);
                		}
                        list.add(appInfo);
                    }
                }

                users.add(userInfo);
            }
        }

        // The users list is always set, and is empty when the reply has no users array.
        orgUser.setUsers(users);
        return orgUser;
    }

    @Override
    public Result<Map<String, String>> extendToken(String token) {
        // Authenticates with the app key and app secret alongside the token; the reply is returned
        // with every top-level field as text.
        Map<String, String> authMap = new HashMap<String, String>();
        authMap.put("appKey", EnterpriseContext.getAppKey());
        authMap.put("appSecret", EnterpriseContext.getAppSecret());
        authMap.put("access_token", token);

        String resultJson = HttpUtil.HttpPostAction(Constants.CIA_EXTEND_TOKEN, authMap);
        return this.getMapResult(resultJson);
    }

    @Override
    public Result<List<OrgSubscription>> getOrgSubscription(String token) {
        Result<List<OrgSubscription>> result = new Result<List<OrgSubscription>>();

        Map<String, String> authMap = new HashMap<String, String>();
        authMap.put("appKey", EnterpriseContext.getAppKey());
        // The app key is serialized into entSubInfo before the map is cleared and reused, so only
        // access_token and entSubInfo are posted, and the app key travels only inside that JSON
        // text.
        String entSubInfo = JSON.toJSONString(authMap);

        authMap.clear();
        authMap.put("access_token", token);
        authMap.put("entSubInfo", entSubInfo);
        String resultJson = HttpUtil.HttpPostAction(Constants.CIA_ORG_SUBSCRIPTION, authMap);
        JSONObject jsonObj = JSON.parseObject(resultJson);
        if (jsonObj.containsKey("errorCode")) {
            result.setCode(jsonObj.getString("errorCode"));
            String errInfo = jsonObj.getString("error_info");
            result.setMsg(this.getErrorMessageByCode(result.getCode()) + (errInfo == null ? "" : ": " + errInfo));
        } else {
            // The raw reply is logged at info level before it is mapped.
            logger.info("Get org apps by token: {}", resultJson);
            result.setInfo(this._getOrgSubscription(jsonObj));
        }

        return result;
    }

    @Override
    public Result<List<OrgSubscription>> getOrgSubscriptionById(String orgId) {
        Result<List<OrgSubscription>> result = new Result<List<OrgSubscription>>();

        Map<String, String> authMap = new HashMap<String, String>();
        authMap.put("appKey", EnterpriseContext.getAppKey());
        authMap.put("appSecret", EnterpriseContext.getAppSecret());
        // The org id string is passed through as given; this call authenticates with the app
        // secret instead of a user token.
        authMap.put("orgId", orgId);

        String resultJson = HttpUtil.HttpPostAction(Constants.CIA_ORG_SUBSCRIPTION_BYID, authMap);
        JSONObject jsonObj = JSON.parseObject(resultJson);
        if (jsonObj.containsKey("errorCode")) {
            result.setCode(jsonObj.getString("errorCode"));
            result.setMsg(this.getErrorMessageByCode(result.getCode()));
        } else {
            logger.info("Get org apps by id {}: {}", orgId, resultJson);
            result.setInfo(this._getOrgSubscription(jsonObj));
        }

        return result;
    }

    /**
     * Takes a Map because the JSONObject reply is one; the entSubApps value is turned back into
     * text with toString and parsed again as an array.
     */
    private List<OrgSubscription> _getOrgSubscription(Map<String, Object> map) {
        List<OrgSubscription> list = new ArrayList<OrgSubscription>();

        JSONArray apps = JSON.parseArray(map.get("entSubApps").toString());
        for (int i = 0; i < apps.size(); i++) {
            JSONObject app = apps.getJSONObject(i);
            OrgSubscription os = new OrgSubscription();
            os.setAppId(app.getString("appId"));
            os.setAppName(app.getString("appName"));
            os.setEndDate(app.getString("endDate"));

            // An unparsable license is logged and left unset, and the subscription is still added
            // to the list.
            try {
                os.setLicense(Integer.parseInt(app.getString("license")));
            } catch (NumberFormatException ex) {
                logger.error("getOrgSubscription license invalid: " + app.getString("license"));
            }

            os.setStartDate(app.getString("startDate"));
            os.setSubscribeId(app.getString("subscribeId"));
            try {
                // The reply key status feeds subscribeStatus, and further down type feeds
                // subscribleType; each is parsed and logged independently.
                os.setSubscribeStatus(Integer.parseInt(app.getString("status")));
            } catch (NumberFormatException ex) {
                logger.error("getOrgSubscription subscribeStatus invalid: " + app.getString("status"));
            }

            try {
                os.setSubscribleType(Integer.parseInt(app.getString("type")));
            } catch (NumberFormatException ex) {
                logger.error("getOrgSubscription subscribleType invalid: " + app.getString("type"));
            }

            list.add(os);
        }

        return list;
    }

    @Override
    public Result<Map<String, String>> authorizedByJsonp(Map<String, String> headers) {
        // This result never carries an error code; info is always set, even when the map ends up
        // empty.
        Result<Map<String, String>> result = new Result<Map<String, String>>();

        Map<String, String> authMap = new HashMap<String, String>();
        authMap.put("client_id", EnterpriseContext.getClientId());
        // The JSONP callback name is the fixed literal "callback".
        authMap.put("callback", "callback");

        // The caller's headers are forwarded with the request, and the raw HttpResponse is
        // returned so that its headers can be copied.
        HttpResponse response = HttpUtil.HttpGetAction(Constants.URL_AUTH_JSONP, authMap, headers);
        Header[] responseHeaders = response.getAllHeaders();

        Map<String, String> map = new HashMap<String, String>();
        if (responseHeaders != null) {
            // Headers go into a map by name, so when a name repeats, the last header with that
            // name wins.
            for (int i = 0; i < responseHeaders.length; i++) {
                // 使用Cookie信息，需要过滤掉CIA下发的Cookie
                if (!"Set-Cookie".equals(responseHeaders[i].getName())
                        || (responseHeaders[i].getValue() != null && responseHeaders[i].getValue().indexOf("CIC=") >= 0)) {
                    // A header is kept when its name is not exactly "Set-Cookie" (a case-sensitive
                    // match), or when it is a Set-Cookie whose value contains "CIC="; every other
                    // Set-Cookie is dropped.
                    map.put(responseHeaders[i].getName(), responseHeaders[i].getValue());
                }
            }

            // The code is looked for in the kept entry named "body"; without that entry the map is
            // returned with headers only.
            String body = map.get("body");
            if (body != null) {
                // auth_code is searched first. The offset 13 is the length of the marker
                // quote-auth_code-quote-colon-quote, so the substring starts at the value; for
                // text containing "auth_code":"ab12", the code becomes ab12.
                int start = body.indexOf("\"auth_code\":\"");
                if (start >= 0) {
                    String code = body.substring(start + 13);
                    int end = code.indexOf("\"");
                    // Without a closing quote, the code is everything after the marker up to the
                    // end of the body.
                    if (end >= 0) {
                        code = code.substring(0, end);
                    }
                    map.put("auth_code", code);
                } else {
                    // This is the fallback only when no auth_code marker exists. The offset 8 is
                    // the length of the marker quote-code-quote-colon-quote, and the value is cut
                    // at the next quote the same way.
                    start = body.indexOf("\"code\":\"");
                    if (start >= 0) {
                        String code = body.substring(start + 8);
                        int end = code.indexOf("\"");
                        if (end >= 0) {
                            code = code.substring(0, end);
                        }
                        map.put("code", code);
                    }
                }
            }
        }

        result.setInfo(map);

        return result;
    }

    @Override
    public Result<String> changeTokenOrg(Long orgId) {
        Result<String> result = new Result<String>();

        Map<String, String> authMap = new HashMap<String, String>();
        authMap.put("appKey", EnterpriseContext.getAppKey());
        authMap.put("access_token", EnterpriseContext.getToken());
        // Sends the token from the context together with the target organization id.
        authMap.put("orgId", orgId.toString());

        String resultJson = HttpUtil.HttpPostAction(Constants.URL_CHANGE_TOKEN_ORG, authMap);
        JSONObject jsonObj = JSON.parseObject(resultJson);
        if (jsonObj.containsKey("errorCode")) {
            result.setCode(jsonObj.getString("errorCode"));
            result.setMsg(this.getErrorMessageByCode(result.getCode()));
        } else {
            // On success this returns the token already in EnterpriseContext, not any value from
            // the reply.
            result.setInfo(EnterpriseContext.getToken());
        }

        return result;
    }

    @Override
    public Result<Boolean> authUser(String userId, String appId) {

        // The user and app ids are serialized together as JSON text under authroizeInfo by
        // getRequstResult.
        Map<String, String> paramJsonObject = new HashMap<String, String>();
        paramJsonObject.put("userId", userId);
        paramJsonObject.put("appId", appId);
        return getRequstResult(Constants.AUTHUSER, "authroizeInfo", paramJsonObject);
    }

    @Override
    public Result<Boolean> unAuthUser(String userId, String appId) {

        Map<String, String> paramJsonObject = new HashMap<String, String>();
        paramJsonObject.put("userId", userId);
        paramJsonObject.put("appId", appId);
        return getRequstResult(Constants.UNAUTHUSER, "unauthroizeInfo", paramJsonObject);
    }

    @Override
    public Result<Boolean> changePass(String oldPass, String newPass,
                                      String passwordLevel) {
        Map<String, String> paramJsonObject = new HashMap<String, String>();
        // Both old and new passwords are sent as Md5.getMD5 digests, while passwordLevel is sent
        // as given.
        paramJsonObject.put("oldPassword", Md5.getMD5(oldPass));
        paramJsonObject.put("newPassword", Md5.getMD5(newPass));
        paramJsonObject.put("passwordLevel", passwordLevel);

        return getRequstResult(Constants.CHANGEPASS, "passwordInfo", paramJsonObject);

    }

    @Override
    public Result<Organization> getOrganization(String token){
        Result<Organization> result = new Result<Organization>();

        Map<String, String> authMap = new HashMap<String, String>();
        authMap.put("appKey", EnterpriseContext.getAppKey());
        authMap.put("access_token", token);
        // The organization type is fixed to "1" for this lookup.
        authMap.put("orgType", "1");

        String resultJson = HttpUtil.HttpGetAction(Constants.CIA_OGR, authMap);
        JSONObject jsonObj = JSON.parseObject(resultJson);
        if (jsonObj.containsKey("errorCode")) {
            result.setCode(jsonObj.getString("errorCode"));
            result.setMsg(this.getErrorMessageByCode(result.getCode()));
        } else {
            // The top-level reply is mapped by the same helper that maps each entry of a user's
            // org list.
            result.setInfo(_getOrganization(jsonObj));
        }
        
        return result;
    }

    @Override
    public Result<Boolean> setOrgManager(Long userId) {

        Map<String, String> paramJsonObject = new HashMap<String, String>();
        // The set and cancel organization-manager calls send the same orgManagerInfo shape and
        // differ only in URL.
        paramJsonObject.put("userId", userId.toString());

        return getRequstResult(Constants.CIA_ORG_MANAGER, "orgManagerInfo", paramJsonObject);
    }

    @Override
    public Result<Boolean> cancelOrgManager(Long userId) {

        Map<String, String> paramJsonObject = new HashMap<String, String>();
        paramJsonObject.put("userId", userId.toString());

        return getRequstResult(Constants.CIA_CANCEL_ORG_MANAGER, "orgManagerInfo", paramJsonObject);
    }

    @Override
    public Result<Boolean> setAppManager(Long appId, Long userId) {

        Map<String, String> paramJsonObject = new HashMap<String, String>();
        paramJsonObject.put("appId", appId.toString());
        paramJsonObject.put("userId", userId.toString());

        // The set and cancel app-manager calls share the appManagerInfo parameter name and differ
        // only in URL.
        return getRequstResult(Constants.CIA_APP_MANAGER, "appManagerInfo", paramJsonObject);
    }

    @Override
    public Result<Boolean> cancelAppManager(Long appId, Long userId) {

        Map<String, String> paramJsonObject = new HashMap<String, String>();
        paramJsonObject.put("appId", appId.toString());
        paramJsonObject.put("userId", userId.toString());

        return getRequstResult(Constants.CIA_CANCEL_APP_MANAGER, "appManagerInfo", paramJsonObject);
    }

    /**
     * Common path for the admin and authorization calls. It adds the context app key and token,
     * then serializes the given map as JSON text under paramName; for example, setOrgManager(7)
     * posts orgManagerInfo as {"userId":"7"}.
     */
    private Result<Boolean> getRequstResult(String url, String paramName, Map<String, String> paramJsonObject) {
        Result<Boolean> result = new Result<Boolean>();

        Map<String, String> datas = new HashMap<String, String>();
        datas.put("appKey", EnterpriseContext.getAppKey());
        datas.put("access_token", EnterpriseContext.getToken());
        datas.put(paramName, JSON.toJSONString(paramJsonObject));

        String resultJson = HttpUtil.HttpPostAction(url, datas);
        JSONObject resultObject = JSON.parseObject(resultJson);
        // an error object carries its errorCode and no result
        if (resultObject.getBooleanValue("result")) {
            result.setInfo(true);
        } else {
            // Any reply whose result is not true is a failure, including one with no result key at
            // all; the code is then taken from errorCode, which may itself be null.
            result.setCode(resultObject.getString("errorCode"));
            result.setMsg(this.getErrorMessageByCode(result.getCode()));
        }
        return result;
    }

    /**
     * Shared by the token calls that need one field: success returns just that field's text.
     */
    private Result<String> getStringResult(String resultJson, String fld) {
        Result<String> result = new Result<String>();

        JSONObject jsonObj = JSON.parseObject(resultJson);
        if (jsonObj.containsKey("errorCode")) {
            result.setCode(jsonObj.getString("errorCode"));
            result.setMsg(this.getErrorMessageByCode(result.getCode()));
        } else {
            // If the named field is absent, info is null while no code is set.
            result.setInfo(jsonObj.getString(fld));
        }

        return result;
    }

    private Result<Map<String, String>> getMapResult(String resultJson) {
        Result<Map<String, String>> result = new Result<Map<String, String>>();

        JSONObject jsonObj = JSON.parseObject(resultJson);
        if (jsonObj.containsKey("errorCode")) {
            result.setCode(jsonObj.getString("errorCode"));
            result.setMsg(this.getErrorMessageByCode(result.getCode()));
        } else {
            // Every top-level value is read with getString, so numbers and nested objects become
            // text; for example, a reply with access_token t and expires_in 3600 becomes a map
            // holding "t" and "3600".
            Map<String, String> info = new HashMap<String, String>(jsonObj.size());
            for (String key : jsonObj.keySet()) {
                info.put(key, jsonObj.getString(key));
            }

            result.setInfo(info);
        }

        return result;
    }

    /**
     * Single point where error codes are turned into messages, delegating to ServiceError.
     */
    private String getErrorMessageByCode(String code) {
        return ServiceError.getErrorMessageByCode(code);
    }


}
