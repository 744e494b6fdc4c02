/*
 * Holds per-thread state in two ThreadLocals: a SessionInfo placed by set, and a Properties object
 * with ccs settings. Session getters first call checkIsInitialized and throw when the current
 * thread has no initialized session. Property getters read from the thread's Properties. On a
 * thread's first read, ccs.properties is loaded from the classpath unless setCcsProperties already
 * supplied settings for that thread.
 */
package com.norrovan.csp.ccs.api.common;

import com.norrovan.csp.ccs.api.cia.UserInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

public class EnterpriseContext {

	/** 用户信息 */
	private static ThreadLocal<SessionInfo> sessionInfo = new ThreadLocal<SessionInfo>();

	/**
	 * Kept per thread, so properties set or loaded on one thread are not seen by another; each
	 * thread loads its own copy on first use.
	 */
	private static ThreadLocal<Properties> properties = new  ThreadLocal<Properties>();

	/**
	 * 内部属性，禁止外部调用
	 * 
	 * @param info
	 *            用户信息
	 */
	public static void set(SessionInfo info) {
		// The flag is set before the session is stored, so later getters on this thread pass
		// checkIsInitialized; info must not be null.
		info.setInitialized(true);
		sessionInfo.set(info);
	}

	public static void setCcsProperties(Properties prop) {
		properties.set(prop);
	}

	public static void setCcsProperties(String configFile) {
		loadProperties(configFile);
	}

	public static void setCcsProperties(File file) {
		loadProperties(file);
	}

	public static UserInfo getCurrentUser() {
		checkIsInitialized();
		return sessionInfo.get().getUserInfo();
	}

	public static DeviceInfo getRequestDeviceInfo() {
		checkIsInitialized();
		return sessionInfo.get().getDeviceInfo();
	}

	public static String getToken() {
		checkIsInitialized();
		return sessionInfo.get().getAccessToken();
	}

	public static String getLoginKey() {
		checkIsInitialized();
		return sessionInfo.get().getLoginKey();
	}

	public static String getCspAppId() {
		checkIsInitialized();
		return sessionInfo.get().getCspAppId();
	}

	public static String getOrgId() {
		checkIsInitialized();
		// Reads through the stored UserInfo, so the session must carry a user, not only a token.
		return sessionInfo.get().getUserInfo().getOrgId();
	}

	public static String getIsvOrgId() {
		return getProperties("isvOrgId");
	}
	
	public static String getAppId() {
		return getProperties("appId");
	}

	public static String getAppKey() {
		return getProperties("appKey");
	}

	public static String getAppSecret() {
		return getProperties("appSecret");
	}
	
	public static String getClientId() {
		return getProperties("clientId");
	}
	
	public static String getClientSecret() {
		return getProperties("clientSecret");
	}
	
	public static String getClientGrantType() {
		return getProperties("clientGrantType");
	}
	
	public static String getReferer() {
		return getProperties("referer");
	}

	public static Boolean getChargeIsv() {
		String value = getProperties("chargeIsv");
		// A missing key gives false; otherwise only "true" in any letter case gives true, so "yes"
		// or "1" give false.
		return (value == null? false : Boolean.valueOf(value));
	}
	
	private static void checkIsInitialized() {
		// Covers both a thread that never called set and a session whose flag is false.
		if (sessionInfo.get() == null || !sessionInfo.get().isInitialized()) {
			throw new RuntimeException("No login session info. access denied");
		}
	}

	private static String getProperties(String key) {
		// Lazy default: only the first read on a thread without properties loads
		// SessionConfig.CCS_FILE; later reads reuse that thread's copy.
		if (null == properties.get()) {
			loadProperties(SessionConfig.CCS_FILE);
		}
		return properties.get().getProperty(key);
	}

	private static void loadProperties(String configFile) {
		try {
			Properties prop = new Properties();
			// This class's loader is tried first, then the thread context loader. If neither finds
			// the file, loading fails and ends in the RuntimeException below.
			InputStream is = EnterpriseContext.class.getClassLoader().getResourceAsStream(configFile);
			if(null == is){
				is = Thread.currentThread().getContextClassLoader().getResourceAsStream(configFile);
			}
			// try-with-resources closes the stream even when load throws.
			try (InputStream in = is) {
				prop.load(in);
			}
			properties.set(prop);
		} catch (Exception e) {
			throw new RuntimeException("load properties file " + configFile + "failed:" + e.getMessage());
		}
	}

	/**
	 * Loads from a filesystem path instead of the classpath. Failures carry the absolute path in
	 * the message.
	 */
	private static void loadProperties(File propFile) {
		try {
			Properties prop = new Properties();
			try (FileInputStream is = new FileInputStream(propFile)) {
				prop.load(is);
			}
			properties.set(prop);
		} catch (Exception e) {
			throw new RuntimeException("load properties file " + propFile.getAbsolutePath() + "failed:" + e.getMessage());
		}
	}

}
