package com.norrovan.csp.rest.controller.bases.bo;

import com.norrovan.csp.appmanager.AppWorkManager;
import com.norrovan.csp.common.base.rest.RestRequest;
import com.norrovan.csp.common.base.util.ValidateAccess;
import com.norrovan.csp.rest.api.RestServiceManager;
import com.norrovan.csp.rest.api.restobjects.BORowRestObject;
import com.norrovan.csp.rest.controller.BaseController;

import java.util.LinkedHashMap;

import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.Response;

/**
 * API for Mobile Access the BO data.
 * 
 */
@ValidateAccess
public class BaseBODataMobileController extends BaseController {
	/**
	 * Shared by all instances of this controller.
	 */
	private static RestServiceManager restServiceManager = AppWorkManager
			.getRestServiceManager();

	/**
	 * Insert a new BO Data Row into DB. This API is mobile version of
	 * insert row API.
	 * 
	 * @param boName
	 *            - BO name
	 * @param boDataMap
	 *            - attribute values of the row to insert
	 * @return the inserted row
	 * @throws Exception
	 */
	@POST
	@Path("/{boName}/")
	public Response insertBORow(@PathParam("boName") String boName,
			LinkedHashMap<String, Object> boDataMap) throws Exception {
		// Uses the mobile variant of insert rather than insertBORow.
		BORowRestObject boRowRestObject = restServiceManager
				.insertMobileBORow(boName, boDataMap);
		// getURI(0) keeps the whole path for transformer selection.
		Object result = getBORestTransformerFactory().getTransformer(getURI(0)).transform(
				boRowRestObject, new RestRequest(request));
		return Response.ok(result).build();
	}
}
