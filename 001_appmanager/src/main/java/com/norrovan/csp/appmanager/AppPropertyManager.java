/*
 * Reads application settings once, when the singleton is first built by getInstance. Construction
 * first loads transformer key/value pairs, trying a file in the working directory and then the
 * classpath. It then loads the app properties file through Commons Configuration and keeps a
 * lowercased app id. The getters read the static appConfigProp, which stays null if that load
 * failed with no server present. The constructor does not load authorization URLs:
 * loadAuthUrlConfig must be called separately before isAuthUrlPattern or getAuthUrls give a usable
 * set.
 */
package com.norrovan.csp.appmanager;

import com.norrovan.csp.common.base.util.CheckGeronimo;
import com.norrovan.csp.common.base.util.ValidateAccess;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @descr CSP-SDK：应用属性管理器，提取应用属性和配置
 */
@ValidateAccess
public class AppPropertyManager {
	public final static String DefaultConfigFile = "cspapp.properties"; //缺省的应用属性描述文件名
	public final static String transformerConfigFile = "csp_transformer.properties"; //缺省的转化器配置文件
	public final static String authUrlConfigFile = "authorization_url_patterns.txt"; //缺省的授权地址配置文件
	
	public static Map<String,String> transformerConfig; //转化器配置集合
	public static Set<String> authUrls = null; //缺省，加载当前应用 authorization_url_patterns.txt 集合
	public static String ConfigFile = null; //当前应用属性文件名
	public final static String PROP_APP_ID_KEY 	 	= "com.norrovan.csp.ApplicationId";
	public final static String PROP_WEB_APP_VERSION_KEY = "com.norrovan.csp.WebAppVersion";
	public final static String PROP_WELCOME_FILE  	= "welcomeFile";
	public final static String PROP_APP_URL_PATTERN = "authenticationProtectedUrlPattern";
	public final static String PROP_SKIP_URL_PATTERN = "skipAuthenticationUrlPattern";
	public final static String PROP_ERROR_401_PAGE = "error401Url";
	public final static String PROP_ERROR_403_PAGE = "error403Url";
	public final static String PROP_ERROR_404_PAGE = "error404Url";	
	public final static String PROP_ERROR_PAGE     = "errorUrl";
	public final static String PROP_APP_CHECKSUM   = "cspAppCheckSum";		
	
	private static boolean LoadFromResource   = true;
	private static PropertiesConfiguration appConfigProp = null; //缺省app属性文件获取器
	private final static Object lock = new Object();
	private static AppPropertyManager appPropertyManager = null;
	private String cspAppId = null; //当前应用的appid，表示为命名域
	private static Logger logger = LoggerFactory.getLogger(AppPropertyManager.class);
	
	/**
	 * Every call takes the lock, so only one instance is ever built, even when first callers race.
	 */
	public static final AppPropertyManager getInstance() {
		synchronized (lock) {
			if (appPropertyManager == null)
				appPropertyManager = new AppPropertyManager();
		}
		return appPropertyManager;
	}
	
	/**
	 * 功能： 设置应用属性文件名
	 * @param configFile 属性文件名
	 */
	public static synchronized void setConfigFile(String configFile){
		//如果文件名不为空，表示已经设置过了不在设置
		if(ConfigFile!=null)
			return;
		//如果文件名为空表示未设置，根据参数重新设置
		if(configFile!=null){
			ConfigFile = configFile;
			LoadFromResource = false;
		}else{
			ConfigFile = DefaultConfigFile;
			LoadFromResource = true;
		}
	}
	
	/**
	 * 功能：加载授权地址列表配置文件内容
	 */
	public void loadAuthUrlConfig(){
		try{
			// Lines are added into the set returned by AppWorkManager, not into a private copy, so
			// that cache sees every entry added here.
			authUrls = AppWorkManager.getEntAppUrlPatternCache();
            //加载授权地址授权
			File file = new File(authUrlConfigFile);
			InputStream input = null;
			// A file in the working directory takes precedence over the classpath resource. If
			// neither exists, input is null, the reader construction throws, and the catch below
			// logs it.
			if(file.exists())
				input = new FileInputStream(authUrlConfigFile);
			else
				input = this.getClass().getClassLoader().getResourceAsStream(authUrlConfigFile);
            try (BufferedReader in = new BufferedReader(new InputStreamReader(input))) {
            	String line;  
            	// Each line is added exactly as read, with no trimming. Repeated lines collapse to
            	// one entry because the target is a set.
            	while ((line = in.readLine()) != null){
            		authUrls.add(line);
            	}
            }
		}catch(Exception e){
			// Failures are only logged. Entries added before the failure stay in the set.
			logger.error("error loading authorization url patterns from " + authUrlConfigFile, e);
		}
	}
	/**
	 * 功能：判断 URL 是不是应用的授权地址管理配置
	 * @param url 地址，类似 /acejh/*
	 * @return boolean
	 */
	public boolean isAuthUrlPattern(String url){
		return authUrls.contains(url);
	}
	
	/**
	 * 功能：获取 authorization_url_patterns.txt 配置的授权地址列表
	 * @return 授权地址集合
	 */
	public Set<String> getAuthUrls(){
		return authUrls;
	}
		
	public List getWelcomeFileList(){
		return appConfigProp.getList(PROP_WELCOME_FILE);
	}
	
	public List getAuthenticationProtectedUrlPatternList(){
		return appConfigProp.getList(PROP_APP_URL_PATTERN);
	}

	public List getSkipAuthenticationUrlPatternList(){
		return appConfigProp.getList(PROP_SKIP_URL_PATTERN);
	}

	public String get401ErrorUrl(){
		// A missing key yields null rather than an exception, and the other error and version
		// getters behave the same way.
		return appConfigProp.getString(PROP_ERROR_401_PAGE, null);
	}
	

	public String get403ErrorUrl(){
		return appConfigProp.getString(PROP_ERROR_403_PAGE, null);
	}	

	public String get404ErrorUrl(){
		return appConfigProp.getString(PROP_ERROR_404_PAGE, null);
	}		

	public String getErrorUrl(){
		return appConfigProp.getString(PROP_ERROR_PAGE, null);
	}
	
	public String getWebAppVersion(){
		return appConfigProp.getString(PROP_WEB_APP_VERSION_KEY, null);
	}
	
	public String getAppCheckSum(){
		return appConfigProp.getString(PROP_APP_CHECKSUM, null);		
	}	
	
	//加载应用转化器配置
	private void loadTransformerConfig(){
		// A failure at any step is swallowed, so transformerConfig keeps whatever was copied
		// before it. If opening fails, it stays the empty map created below.
		try{
			// A fresh map replaces the previous one, so a reload never mixes old and new keys.
			transformerConfig = new HashMap<String,String>();
	        Properties prop = new Properties();
			File file = new File(transformerConfigFile);
			InputStream input = null;
			if(file.exists())
				input = new FileInputStream(transformerConfigFile);
			else
				input = this.getClass().getClassLoader().getResourceAsStream(transformerConfigFile);
	        try (InputStream in = input) {
	        	prop.load(in);
	        }
	        for(String key : prop.stringPropertyNames()){
	        	transformerConfig.put(key,prop.getProperty(key));
			}
		}catch(Exception e){
		}
	}
	
	/**
	 * 功能：私有的构造函会自动加载以上相关配置
	 */
	private AppPropertyManager() {
		loadTransformerConfig();
		// The default file is used only if no earlier setConfigFile call chose one.
		setConfigFile(null);
		logger.info("start to get app id from " + ConfigFile);

		try {
			appConfigProp = new PropertiesConfiguration(ConfigFile);
			// The id is lowercased, so "Office" becomes "office"; without the key it stays null.
			String id = appConfigProp.getString(PROP_APP_ID_KEY, null);
			cspAppId = id == null ? null : id.toLowerCase();
			logger.debug("appid: {}", cspAppId);
		} catch (ConfigurationException e) {
			// Without the server, the failure is tolerated. In that case cspAppId and
			// appConfigProp both stay null.
			if (CheckGeronimo.isServerPresent()) {
				logger.error("error loading app configuration file " + ConfigFile);
				throw new RuntimeException("Cannot find " + ConfigFile);
			}
		}
	}
	
	/**
	 * 功能：获取当前应用的 appId
	 * @return appId ，如 smstyj,office
	 */
	public String getCurrentAppId(){
		return cspAppId;
	}
}
