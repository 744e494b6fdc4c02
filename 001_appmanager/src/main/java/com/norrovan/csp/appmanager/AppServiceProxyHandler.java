/*
 * Handles calls on a dynamic proxy for an application service interface. Each call is wrapped in
 * an AppServiceContext holding the interface name, method, arguments and implementation. The call
 * is routed to a per-application filter only when a class named after the current app id exists
 * and either the implementation class or the called method carries @AppServiceEnableFilter. Every
 * other call goes straight through AppWorkManager.invokeAppServiceMethod. The filter class is
 * looked up again on each call, and a new filter instance is created each time it is used.
 */
package com.norrovan.csp.appmanager;

import com.norrovan.csp.common.base.exception.RestMessageIdEnum;
import com.norrovan.csp.common.base.exception.ServiceAppException;
import com.norrovan.csp.common.base.util.AppServiceContext;
import com.norrovan.csp.common.base.util.AppServiceEnableFilter;
import com.norrovan.csp.common.base.util.AppServiceFilter;
import com.norrovan.csp.common.base.util.ExceptionUtils;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @descr 外部应用服务方法调用代理类.
 */
public class AppServiceProxyHandler implements InvocationHandler {
	private static Logger logger = LoggerFactory.getLogger(AppServiceProxyHandler.class); 
    private Object implInstance = null;
    private String interfaceClassName = null;

    /**
     * @descr AppServiceProxyHandler.java 构造函数.
     * @param interfaceClassName
     * @param implInstance
     */
    public AppServiceProxyHandler(String interfaceClassName, Object implInstance) {
        this.interfaceClassName = interfaceClassName;
        this.implInstance = implInstance;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
    	// Lookup happens on every invocation, even when the method will not be filtered.
    	Class appServiceFilterClass = getAppServiceFilterClass();
        //封装成过滤器参数对象
        AppServiceContext appServiceContext = new AppServiceContext(interfaceClassName, method.getName(), args);
        appServiceContext.setAppServiceInstance(implInstance);
        appServiceContext.setAppServiceMethod(method);

        //在filter已经封装好的，直接获取targetMethod进行处理
        // 如果目标方法上无 AppServiceEnableFilter 注解，不调用 filter 直接调用相应方法
        if (appServiceFilterClass != null 
        	&& isAppServiceAnnotated(method.getName(),method.getParameterTypes())
        ) {
        	return invokeAppServiceFilter(appServiceFilterClass,appServiceContext);
        }else{
            return AppWorkManager.invokeAppServiceMethod(appServiceContext);
        }
    }
    
    /**
     * 功能：动态获取业务上使用方提供实现的自定义拦截器类
     * @return 自定义拦截器类文件
     */
    private Class getAppServiceFilterClass(){
        //构造可能存在的过滤器类classname{app.appId}.handler.CustomAppServiceFilter
        String appServiceFilterClassName = AppWorkManager.getCurrentAppId() + ".handler.CustomAppServiceFilter";
        Class appServiceFilterClass = null;

        try {
        	// A missing class just returns null. A class that exists but does not implement
        	// AppServiceFilter raises ServiceAppException, which is unchecked here and escapes
        	// invoke.
        	appServiceFilterClass = Class.forName(appServiceFilterClassName);
            if (!AppServiceFilter.class.isAssignableFrom(appServiceFilterClass)) {
                throw new ServiceAppException(RestMessageIdEnum.APP_SERVICE_RUNTIME_ERROR_NOT_FOUND);
            }
        } catch (ClassNotFoundException e) {
        	// AppServiceFilter不存在的情况下, 不调用 filter
        }
        return appServiceFilterClass;    	
    }

    /**
     * 功能：UISO自行处理过滤器调用，由于过滤器采用动态调用，因此根据需要可以不调用
     * @param appServiceFilterClass 自定义拦截器类文件
     * @param appServiceContext 目标filter对象， AppServiceContext 上下文（目标方法等）
     * @return 方法返回结果 
     * @throws Throwable 方法调用异常
     */    
    private Object invokeAppServiceFilter(Class appServiceFilterClass,
										  AppServiceContext appServiceContext
										 ) throws Throwable{   	
        //若存在过滤器，则调用业务上使用方提供实现的自定义拦截器方法
    	Method filterMethod = appServiceFilterClass.getDeclaredMethod("filter", AppServiceContext.class);
    	try {
    		return filterMethod.invoke(appServiceFilterClass.newInstance(), appServiceContext);
    	} catch (InvocationTargetException e) {
    		// the caller gets what the filter threw
    		throw e.getCause();
    	}
    }
    
    
    /**
     * 功能：判断目标方法是否打有需要拦截的注解
     * @param methodName 方法名
     * @param parameters 参数类型列表
     * @return 是打注解否
     */
    private boolean isAppServiceAnnotated(String methodName,Class<?>[] parameters){
    	//判断是否有 @AppServiceEnableFilter 注解，不存在时直接当成普通方法调用
    	if(implInstance.getClass().getAnnotation(AppServiceEnableFilter.class)!=null)	
			return true;
    	try{
    		Method method = null;
    		// The lookup uses the interface method's parameter types against the implementation
    		// class. It therefore succeeds only for methods that class declares itself.
    		if(parameters!=null)
    			method = implInstance.getClass().getDeclaredMethod(methodName, parameters);
    		else
    			method = implInstance.getClass().getDeclaredMethod(methodName);
    		if(method.getAnnotation(AppServiceEnableFilter.class)==null)
    			return false;
    		else
    			return true;
    	}catch(NoSuchMethodException e){
    		// A method the implementation does not declare itself (toString, hashCode...) is not
    		// annotated.
    		return false;
    	}catch(Exception e){
    		// Any other failed lookup is passed on for conversion and rethrow.
    		ExceptionUtils.convertAndThrowLocalizedException(e);
    	}
    	// This is reached only if the conversion call returns without throwing.
    	return false;
    }
}
