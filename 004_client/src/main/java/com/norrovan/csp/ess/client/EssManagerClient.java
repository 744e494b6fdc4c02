/*
 * Holds one shared IEssManager. getInstance first checks the caller. When CheckGeronimo reports no
 * server, it loads EssManagerImpl through the context class loader and stores its instance.
 * Otherwise the field stays empty until setEssMgr fills it. getEssManager polls the field until it
 * is set, so it blocks indefinitely if nothing ever sets it.
 */
package com.norrovan.csp.ess.client;

import com.norrovan.csp.common.base.util.CheckGeronimo;
import com.norrovan.csp.common.base.util.ValidateAccess;
import com.norrovan.csp.ess.api.EssRuntimeException;
import com.norrovan.csp.ess.api.manager.IEssManager;

import java.lang.reflect.InvocationTargetException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * EssManagerClient为获取EssManager的客户端，提供方法获获取EssManager的实例
 */
@ValidateAccess
public class EssManagerClient {
	// log
	private static Logger logger = LoggerFactory.getLogger(EssManagerClient.class);
	
	/**
	 * Volatile so a value written by setEssMgr or initEssManagerLocally on one thread is seen by
	 * the polling loop in getEssManager on another.
	 */
	private volatile IEssManager essMgr;
	
	private static final EssManagerClient client = new EssManagerClient();

	/**
	 * 私有构造
	 */
	private EssManagerClient(){
	}
	/**
	 * 获取EssManagerClient的实例
	 * @return EssManagerClient
	 */
	public static EssManagerClient getInstance(){
		validateAccess();
		// 非服务容器，需要本地初始化EssManager
		if(!CheckGeronimo.isServerPresent()){
			// Runs on every getInstance call outside a server, replacing the stored manager each
			// time.
			initEssManagerLocally();
		} 
		return client;
	}
	
	private static void initEssManagerLocally() {
		try{
			Class essMgrClass = Thread.currentThread().getContextClassLoader().loadClass("com.norrovan.csp.ess.impl.manager.EssManagerImpl");
			client.essMgr = (IEssManager)essMgrClass.getMethod("getInstance").invoke(essMgrClass);
		}catch(ClassNotFoundException | IllegalAccessException | IllegalArgumentException | InvocationTargetException | NoSuchMethodException | SecurityException e){
			// All reflective failures reach callers as the unchecked EssRuntimeException.
			throw new EssRuntimeException(e);
		}
	}
	
	/**
	 * 获取获取EssManager的实例
	 * @return IEssManager
	 */
	public IEssManager getEssManager(){
		// Each poll sleeps 5 ms, and a log is written at waits 0, 100, 200 and so on, so about
		// every 500 ms.
		int waited = 0;
		// 等待服务注入完成，每100次轮询记录一次日志
		while(essMgr == null){
			if(waited%100 == 0) logger.info("Wait for service injection to complete");
			try {
				Thread.sleep(5L);
				waited++;
			} catch (InterruptedException e) {
				throw new EssRuntimeException(e);
			}
		}
		return getEssMgr();
	}
	/**
	 * 获取{@link com.norrovan.csp.ess.api.manager.IEssManager}的实例
	 * @return {@link com.norrovan.csp.ess.api.manager.IEssManager}的实例
	 */
	public IEssManager getEssMgr() {
		if(essMgr == null) logger.debug("Enterprise Shared Service Manager service is not available");
		return essMgr;
	}
	
	/**
	 * 注入Enterprise Shared Service Manager服务
	 * @param essMgr EssManager实例
	 */
	public void setEssMgr(IEssManager essMgr) {
		this.essMgr = essMgr;
		logger.debug("Enterprise Shared Service Manager service is injected");
	}
	
	
	/*
	 * 只允许com.norrovan.csp包内的调用者或blueprint注入调用
	 * */
	private static void validateAccess(){
		StackTraceElement[] stElements = Thread.currentThread().getStackTrace();
		// On typical JVMs, frame 0 is getStackTrace, 1 is validateAccess, 2 is getInstance, and 3
		// is the code calling getInstance.
		StackTraceElement ste = stElements[3];
		String className = ste.getClassName();
		if(className.startsWith("com.norrovan.csp")){
			return;
		}
		// Otherwise any Aries blueprint ReflectionUtils frame anywhere in the stack allows the
		// call.
		for(StackTraceElement stackElement : stElements){
			if(stackElement.getClassName().startsWith("org.apache.aries.blueprint.utils.ReflectionUtils")){
				return;
			}
		}
		
		throw new SecurityException("Illegal access by class: " + className);
	}
}
