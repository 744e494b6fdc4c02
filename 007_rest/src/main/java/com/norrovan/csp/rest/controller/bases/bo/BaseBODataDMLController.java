package com.norrovan.csp.rest.controller.bases.bo;

import com.norrovan.csp.appmanager.AppWorkManager;
import com.norrovan.csp.bo.api.exception.BOApplicationException;
import com.norrovan.csp.common.base.exception.RestMessageIdEnum;
import com.norrovan.csp.common.base.exception.ServiceAppException;
import com.norrovan.csp.common.base.exception.ServiceServerException;
import com.norrovan.csp.common.base.rest.RestRequest;
import com.norrovan.csp.common.base.util.ValidateAccess;
import com.norrovan.csp.rest.api.RestServiceManager;
import com.norrovan.csp.rest.api.restobjects.BORowRestObject;
import com.norrovan.csp.rest.controller.BaseController;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

import javax.ws.rs.DELETE;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.Response;

@ValidateAccess
public class BaseBODataDMLController extends BaseController {
	/**
	 * Compared case-insensitively, so "JobTrigger" is excluded as well. The Arrays.asList list is
	 * fixed-size.
	 */
	private static List<String> excludedBONames = Arrays.asList(
			"jobDefinition", "jobTrigger");
	private static RestServiceManager restServiceManager = AppWorkManager
			.getRestServiceManager();

	/**
	 * Insert a new BO Data Row into DB.
	 * 
	 * @param boName
	 *            - BO name
	 * @param boDataMap
	 *            - attribute values of the row to insert
	 * @return the inserted row
	 * @throws ServiceAppException
	 * @throws ServiceServerException
	 * @throws BOApplicationException
	 */
	@POST
	@Path("/{boName}/")
	public Response insertBORow(@PathParam("boName") String boName,
			LinkedHashMap<String, Object> boDataMap)
			throws ServiceAppException, ServiceServerException,
			BOApplicationException {
		// The exclusion check runs before any write reaches the service.
		checkBONameExclusion(boName);
		BORowRestObject boRowRestObject = restServiceManager.insertBORow(
				boName, boDataMap);

		Object result = getBORestTransformerFactory().getTransformer(getURI(0)).transform(
				boRowRestObject, new RestRequest(request));

		return Response.ok(result).build();
	}

	/**
	 * Updates an existing BO Data Row in DB.
	 * 
	 * @param boName
	 *            - BO name
	 * @param boId
	 *            - The BO row identity to be updated.
	 * @param boDataMap
	 *            - attribute values of the row for update
	 * @return the updated row
	 * @throws ServiceAppException
	 * @throws ServiceServerException
	 * @throws BOApplicationException
	 */
	@PUT
	@Path("/{boName}/{boId}")
	public Response updateBORow(@PathParam("boName") String boName,
			@PathParam("boId") long boId,
			LinkedHashMap<String, Object> boDataMap)
			throws ServiceAppException, ServiceServerException,
			BOApplicationException {
		checkBONameExclusion(boName);
		BORowRestObject boRowRestobj = restServiceManager.updateBORow(boName,
				boId, boDataMap);
		// getURI(1) drops the boId segment, so the transformer is chosen by the collection path.
		Object result = getBORestTransformerFactory().getTransformer(getURI(1)).transform(
				boRowRestobj, new RestRequest(request));

		return Response.ok(result).build();
	}

	/**
	 * Delete a BO row.
	 * 
	 * @param boName
	 *            - BO name
	 * @param boId
	 *            - The BO row identity to be deleted.
	 * @throws ServiceAppException
	 * @throws ServiceServerException
	 * @throws BOApplicationException
	 */
	@DELETE
	@Path("/{boName}/{boId}")
	public void deleteBORow(@PathParam("boName") String boName,
			@PathParam("boId") long boId) throws ServiceAppException,
			ServiceServerException, BOApplicationException {
		// A void JAX-RS method answers 204 with no body.
		checkBONameExclusion(boName);
		restServiceManager.deleteBORow(boName, boId);
	}

	private void checkBONameExclusion(String boName) {
		for (String excludedBOName : excludedBONames) {
			// equalsIgnoreCase returns false for null, so a null boName is not excluded.
			// BOApplicationException must be unchecked, because this method declares no throws.
			if (excludedBOName.equalsIgnoreCase(boName)) {
				throw new BOApplicationException(
						RestMessageIdEnum.REST_RUNTIME_ERROR.getMessageId(),
						new Object[] { "BO " + boName
								+ " is excluded from this URI resource." });
			}
		}
	}
}
