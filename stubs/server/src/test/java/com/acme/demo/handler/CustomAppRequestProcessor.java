package com.acme.demo.handler;

import com.alibaba.fastjson.JSONObject;
import com.norrovan.csp.appmanager.AppPropertyManager;
import com.norrovan.csp.appmanager.AppWorkManager;
import com.norrovan.csp.common.base.rest.RestRequest;
import com.norrovan.csp.common.base.rest.RestResponse;
import com.norrovan.csp.enterprise.ext.AppRequestHandler;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Collections;

import javax.servlet.http.HttpServletRequest;

/**
 * The demo app's request hook. A request with the header X-Demo-Probe: KEY is answered here with what
 * the app API reports (user, app, request and session cache under KEY, app properties); its "set"
 * parameter, when given, is then stored in the session cache under KEY. Other requests pass.
 */
public class CustomAppRequestProcessor implements AppRequestHandler {

	public static final String PROBE = "X-Demo-Probe";

	@Override
	public void init() {
	}

	@Override
	public boolean process(RestRequest request, RestResponse response) {
		HttpServletRequest http = request.getHttpServletRequest();
		String key = http.getHeader(PROBE);
		if (key == null) {
			return true;
		}
		AppPropertyManager props = AppPropertyManager.getInstance();
		JSONObject probe = new JSONObject(true);
		probe.put("user", AppWorkManager.getCurrAppUserId());
		probe.put("app", AppWorkManager.getCurrentAppId());
		probe.put("requestCache", AppWorkManager.getRequestCacheValue(key));
		AppWorkManager.setRequestCache(key, http.getRequestURI());
		probe.put("requestCacheAfterSet", AppWorkManager.getRequestCacheValue(key));
		probe.put("sessionCache", AppWorkManager.getSessionCacheValue(key));
		probe.put("sessionCacheJson", AppWorkManager.getSessionCacheValueAsJsonString(key));
		probe.put("firstLogin", AppWorkManager.getSessionCacheValue("demo.firstLogin"));
		probe.put("welcomeFiles", props.getWelcomeFileList());
		probe.put("protectedUrls", props.getAuthenticationProtectedUrlPatternList());
		probe.put("skipUrls", props.getSkipAuthenticationUrlPatternList());
		probe.put("errorUrls", new Object[] { props.get401ErrorUrl(), props.get403ErrorUrl(), props.get404ErrorUrl(),
				props.getErrorUrl() });
		probe.put("version", AppWorkManager.getWebAppVersion());
		probe.put("checksum", AppWorkManager.getAppCheckSum());
		if (http.getParameter("set") != null) {
			AppWorkManager.setSessionCache(key, Collections.singletonMap("v", http.getParameter("set")));
		}
		response.getHttpServletResponse().setContentType("application/json;charset=UTF-8");
		try {
			response.getHttpServletResponse().getWriter().write(probe.toJSONString());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return false;
	}

	@Override
	public boolean finish(RestRequest request, RestResponse response) {
		return true;
	}
}
