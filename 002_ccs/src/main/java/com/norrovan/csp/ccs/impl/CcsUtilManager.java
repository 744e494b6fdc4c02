package com.norrovan.csp.ccs.impl;

import com.norrovan.csp.ccs.api.cia.CiaService;
import com.norrovan.csp.ccs.api.oss.OssService;
import com.norrovan.csp.ccs.impl.cia.CiaServiceImpl;
import com.norrovan.csp.ccs.impl.oss.OssServiceImpl;

/**
 * Static factory. The private constructor prevents instances.
 */
public class CcsUtilManager {
	private CcsUtilManager(){}
	
	/**
	 * to invoke CiaService by
	 * CiaService ciaService = CcsUtilManager.getCiaService();
	 * 
	 * 
	 * @return the CiaService
	 */
	public static CiaService getCiaService() {
		// Each call builds a new instance. Nothing is cached or shared between callers.
		return new CiaServiceImpl();
	}
	
	/**
	 * to invoke OssService by
	 * OssService ossService = CcsUtilManager.getOssService();
	 * 
	 * @return the OssService
	 */
	public static OssService getOssService() {
		return new OssServiceImpl();
	}
}
