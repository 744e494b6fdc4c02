package com.norrovan.csp.rest.controller.bases.bo;

import com.norrovan.csp.appmanager.AppWorkManager;
import com.norrovan.csp.common.base.dataauth.DataAuthPrivilege;
import com.norrovan.csp.common.base.exception.ServiceAppException;
import com.norrovan.csp.common.base.exception.ServiceServerException;
import com.norrovan.csp.common.base.util.ValidateAccess;
import com.norrovan.csp.rest.api.RestServiceManager;
import com.norrovan.csp.rest.controller.BaseController;

import java.util.List;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;

/**
 * API to check data authorization
 * 
 */
@ValidateAccess
public class BaseBODataAuthController extends BaseController {
	/**
	 * Shared by all instances. All checks are delegated to it.
	 */
	private static final RestServiceManager restServiceManager = AppWorkManager
			.getRestServiceManager();

	/**
	 * Verify permission of given data privilege and row instance ID.
	 * 
	 * @param boName
	 *            - BO name
	 * @param dataAuthPrivilege
	 *            - BO data access privilege for an object
	 * @param rowId
	 *            - Object ID
	 * @return Boolean instance
	 * @throws ServiceAppException
	 * @throws ServiceServerException
	 */
	@GET
	@Path("/{boName}/isauthorized")
	public Response isAuthorized(@PathParam("boName") String boName,
			@QueryParam("privilege") DataAuthPrivilege dataAuthPrivilege,
			@QueryParam("rowId") Long rowId) throws ServiceAppException,
			ServiceServerException {
		// A missing privilege or rowId query parameter arrives as null and is passed on unchanged.
		Boolean result = restServiceManager.isAuthorized(boName,
				dataAuthPrivilege, rowId);
		return Response.ok(result).build();
	}

	/**
	 * Verify permission of inserting a new data row
	 * 
	 * @param boName
	 *            - BO name
	 * @return Boolean instance
	 * @throws ServiceAppException
	 * @throws ServiceServerException
	 */
	@GET
	@Path("/{boName}/isauthorizedinsert")
	public Response isAuthorizedInsert(@PathParam("boName") String boName)
			throws ServiceAppException, ServiceServerException {
		// The result is returned as the response body without transformation.
		Boolean result = restServiceManager.isAuthorizedInsert(boName);
		return Response.ok(result).build();
	}

	/**
	 * Permission verification of given privilege of multiple rows of data
	 * 
	 * @param boName
	 *            - BO name
	 * @param priv
	 *            - BO data access privilege for a object
	 * @param objIds
	 *            - object ID list
	 * @return Long list instance
	 * @throws ServiceAppException
	 * @throws ServiceServerException
	 */
	@GET
	@Path("/{boName}/isauthorizedlist")
	public Response isAuthorizedList(@PathParam("boName") String boName,
			@QueryParam("privilege") DataAuthPrivilege priv,
			@QueryParam("objIds") String objIds) throws ServiceAppException,
			ServiceServerException {
		// objIds is passed on as the raw query string, with no splitting or parsing here.
		List<Long> results = restServiceManager.isAuthorizedList(boName, priv,
				objIds);
		return Response.ok(results).build();
	}
}
