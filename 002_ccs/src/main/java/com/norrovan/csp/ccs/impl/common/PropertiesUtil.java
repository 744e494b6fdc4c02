/*
 * Loads .properties files from the filesystem or classpath and caches each loaded Properties
 * object in a static map keyed by path, so later reads of the same path skip I/O. The File
 * overload keys by absolute path. The String overload keys by resource name and tries this class's
 * loader, then the thread context loader. Both go through the private loader, which reads, closes
 * and caches the stream. A missing file or read error is logged and rethrown as RuntimeException.
 */
package com.norrovan.csp.ccs.impl.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PropertiesUtil {
	static final Logger logger = LoggerFactory.getLogger(PropertiesUtil.class);

    private static Map<String, Properties> PropertiesCache = new HashMap<String, Properties>();
    
	public static Properties loadProperties(File propFile) {
		String configPath = propFile.getAbsolutePath();

		Properties prop = PropertiesCache.get(configPath);
		if (prop == null) {
			try {
				FileInputStream is = new FileInputStream(propFile);
				prop = loadProperties(configPath, is);
			} catch (FileNotFoundException e) {
				String msg =  "properties file not found："+ configPath;
				logger.error(msg);
				throw new RuntimeException(msg);
			}  
		}

		return prop;
	}
    
    /**
     * Returns null for a missing key, but throws when the file itself cannot be found.
     */
    public static String getString(String configPath, String key) {
		Properties prop = loadProperties(configPath);
    	return prop.getProperty(key);
    }

    public static Boolean getBoolean(String configName, String key) {
    	String value = getString(configName, key);
    	// null gives false; only "true" in any letter case gives true.
    	return (value == null? false : Boolean.valueOf(value));
    }

	public static Properties loadProperties(String configPath) {
		Properties prop = PropertiesCache.get(configPath);
		if (null == prop) {
			InputStream is = PropertiesUtil.class.getClassLoader().getResourceAsStream(configPath);
			if(null == is){
				is = Thread.currentThread().getContextClassLoader().getResourceAsStream(configPath);
			}
			if(null == is){
				String msg =  "properties file not found："+ configPath;
				logger.error(msg);
				throw new RuntimeException(msg);
			} else {
				prop = loadProperties(configPath, is);
			}
		}

		return prop;
	}
	
    private static Properties loadProperties(String configPath, InputStream is) {
    	try (InputStream in = is) {
        	Properties prop = new Properties();
    		prop.load(in);

    		// Cached only after a successful load, so a failed path is tried again on the next
    		// call.
    		PropertiesCache.put(configPath, prop);

    		return prop;
    	} catch (IOException e) {
			String msg = "load properties file " + configPath + " failed："+ e.getMessage();
			logger.error(msg);
    		throw new RuntimeException(msg);
    	}
    }
}
