// Stand-in for the platform: per-thread context of the request (or job) being served.
package com.norrovan.csp.apprequest.api;

import com.norrovan.csp.ess.api.messageBus.EventTraceTreeNode;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class AppRequestContext {

	private static final ThreadLocal<AppRequestContext> CONTEXT = new ThreadLocal<AppRequestContext>();

	private String currAppId;
	private Long currUserId;
	private boolean webRequest;
	private HttpServletRequest httpServletRequest;
	private EventTraceTreeNode eventTraceTreeNode;
	private String handlerClassName;
	private String methodName;
	private Locale locale;
	private String restletRespType;
	private String restletDownloadFileName;
	private Object restletDownloadResponse;
	private final Map<String, Object> requestCache = new HashMap<String, Object>();

	public static AppRequestContext getAppRequestContext() {
		AppRequestContext context = CONTEXT.get();
		if (context == null) {
			context = new AppRequestContext();
			CONTEXT.set(context);
		}
		return context;
	}

	/** The current thread serves a web request of the given user. */
	public static AppRequestContext getAppRequestContextForWeb(Long userId) {
		AppRequestContext context = getAppRequestContext();
		context.currUserId = userId;
		context.webRequest = true;
		return context;
	}

	/** The current thread runs local (non-web) work as the given user. */
	public static AppRequestContext getLocalAppRequestContext(Long userId) {
		AppRequestContext context = getAppRequestContext();
		context.currUserId = userId;
		context.webRequest = false;
		return context;
	}

	public static void clear() {
		CONTEXT.remove();
	}

	public String getCurrAppId() {
		return currAppId;
	}

	public void setCurrAppId(String currAppId) {
		this.currAppId = currAppId;
	}

	public Long getCurrUserId() {
		return currUserId;
	}

	public void setCurrUserId(Long currUserId) {
		this.currUserId = currUserId;
	}

	public boolean isWebRequest() {
		return webRequest;
	}

	public HttpServletRequest getHttpServletRequest() {
		return httpServletRequest;
	}

	public void setHttpServletRequest(HttpServletRequest httpServletRequest) {
		this.httpServletRequest = httpServletRequest;
	}

	public EventTraceTreeNode getEventTraceTreeNode() {
		return eventTraceTreeNode;
	}

	/** The node records the handler and method set on this context, i.e. who handles its event. */
	public void setEventTraceTreeNode(EventTraceTreeNode eventTraceTreeNode) {
		this.eventTraceTreeNode = eventTraceTreeNode;
		if (eventTraceTreeNode != null && handlerClassName != null) {
			eventTraceTreeNode.setHandlerClassName(handlerClassName);
			eventTraceTreeNode.setMethodName(methodName);
		}
	}

	public void setHandlerClassName(String handlerClassName) {
		this.handlerClassName = handlerClassName;
	}

	public void setMethodName(String methodName) {
		this.methodName = methodName;
	}

	public Object getRequestCacheValue(String key) {
		return requestCache.get(key);
	}

	public void setRequestCache(String key, Object value) {
		requestCache.put(key, value);
	}

	public Locale getLocale() {
		return locale;
	}

	public void setLocale(Locale locale) {
		this.locale = locale;
	}

	public String getRestletRespType() {
		return restletRespType;
	}

	public void setRestletRespType(String restletRespType) {
		this.restletRespType = restletRespType;
	}

	public void clearRestletRespType() {
		restletRespType = null;
	}

	public String getRestletDownloadFileName() {
		return restletDownloadFileName;
	}

	public Object getRestletDownloadResponse() {
		return restletDownloadResponse;
	}

	public void setRestletDownloadFile(String fileName, Object response) {
		this.restletDownloadFileName = fileName;
		this.restletDownloadResponse = response;
	}

	public void clearRestletDownloadFile() {
		restletDownloadFileName = null;
		restletDownloadResponse = null;
	}
}
