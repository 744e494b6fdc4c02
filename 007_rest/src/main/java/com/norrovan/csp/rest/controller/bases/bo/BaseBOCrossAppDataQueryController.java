package com.norrovan.csp.rest.controller.bases.bo;

import com.norrovan.csp.appmanager.AppWorkManager;
import com.norrovan.csp.bo.api.BoSession;
import com.norrovan.csp.bo.api.IBusinessObjectRow;
import com.norrovan.csp.bo.api.IBusinessObjectRowSet;
import com.norrovan.csp.common.base.exception.RestMessageIdEnum;
import com.norrovan.csp.common.base.exception.ServiceAppException;
import com.norrovan.csp.common.base.rest.RestRequest;
import com.norrovan.csp.common.base.util.ValidateAccess;
import com.norrovan.csp.rest.api.RestServiceManager;
import com.norrovan.csp.rest.api.common.ExpandMode;
import com.norrovan.csp.rest.api.restobjects.BORowRestObject;
import com.norrovan.csp.rest.controller.BaseController;

import java.util.List;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

/**
 * BO cross application query Controller
 * 
 */
@ValidateAccess
public class BaseBOCrossAppDataQueryController extends BaseController {
	/**
	 * Shared by all instances of this controller.
	 */
	private static RestServiceManager restServiceManager = AppWorkManager
			.getRestServiceManager();

	/**
	 * Gets cross application BO row instance.
	 * 
	 * @param boName
	 *            - BO name
	 * @param appId
	 *            - Application ID
	 * @param id
	 *            - BO row instance ID(object ID)
	 * @param expandMode
	 *            - Child BO row expand mode
	 * @param expandBONameParam
	 *            - BO names to expand
	 * @param info
	 * @return BORow in JSON
	 * @throws Exception
	 */
	@GET
	@Path("/{boName}/{appId}/{id : \\d+}/")
	public Response getBORow(@PathParam("boName") String boName,
			@PathParam("appId") String appId, @PathParam("id") Long id,
			@QueryParam("$expandMode") ExpandMode expandMode,
			@QueryParam("$expand") String expandBONameParam,
			@Context UriInfo info) throws Exception {

		// Check for unsupported query parameters
		validateParams(info);
		// Unsupported query parameters are rejected before any BO session is opened.
		if (boName == null) {
			throw new ServiceAppException(RestMessageIdEnum.BO_NAME_INVALID);
		}

		if (id == null) {
			throw new ServiceAppException(
					RestMessageIdEnum.DATA_INVALID_IDENTIFIER);
		}

		// homeAppId is the calling application. The appId parameter names the other application
		// and shadows the inherited appId field.
		String homeAppId = getRestContext().getAppId();

		// The expansion below is passed this session, so it is closed only after expansion and
		// transformation.
		BoSession session = dalManager.getBoSession();
		Object retJsonObj;
		try {
			IBusinessObjectRow boRow = restServiceManager.query(session, homeAppId,
					boName, appId, id.longValue());
			if (boRow == null) {
				throw new ServiceAppException(RestMessageIdEnum.BO_ROW_NOT_FOUND,
						new String[] { String.valueOf(id) });
			}
			// getURI(1) drops the id segment, so "/x/order/app2/42" picks the transformer for
			// "/x/order/app2".
			retJsonObj = getBORestTransformerFactory().getTransformer(getURI(1)).transform(
					restServiceManager.getExpandedBORow(boRow, expandMode, boName,
							expandBONameParam, null, session), new RestRequest(request));
		} finally {
			dalManager.closeBoSession(session);
		}
		return Response.ok(retJsonObj).build();
	}

	/**
	 * Gets BO row instance with intermedia/hop app
	 * 
	 * @param boName
	 *            - BO name
	 * @param appId
	 *            - Application ID
	 * @param targetBoName
	 *            - Target BO name
	 * @param id
	 *            - BO row instance ID(object ID)
	 * @param expandMode
	 *            - Child BO row expand mode
	 * @param expandBONameParam
	 *            - BO names to expand
	 * @param info
	 * @return BORow in JSON
	 * @throws Exception
	 */
	@GET
	@Path("/{boName}/{appId}/{targetBoName}/{id : \\d+}/")
	public Response getBORow(@PathParam("boName") String boName,
			@PathParam("appId") String appId,
			@PathParam("targetBoName") String targetBoName,
			@PathParam("id") Long id,
			@QueryParam("$expandMode") ExpandMode expandMode,
			@QueryParam("$expand") String expandBONameParam,
			@Context UriInfo info) throws Exception {

		// Check for unsupported query parameters
		validateParams(info);
		if (boName == null) {
			throw new ServiceAppException(RestMessageIdEnum.BO_NAME_INVALID);
		}

		if (id == null) {
			throw new ServiceAppException(
					RestMessageIdEnum.DATA_INVALID_IDENTIFIER);
		}

		String homeAppId = getRestContext().getAppId();

		BoSession session = dalManager.getBoSession();
		Object retJsonObj;
		try {
			// Same as the overload above, but the lookup goes through targetBoName in the
			// intermediate application.
			IBusinessObjectRow boRow = restServiceManager.query(session, homeAppId,
					boName, appId, targetBoName, id.longValue());
			if (boRow == null) {
				throw new ServiceAppException(RestMessageIdEnum.BO_ROW_NOT_FOUND,
						new String[] { String.valueOf(id) });
			}
			retJsonObj = getBORestTransformerFactory().getTransformer(getURI(1)).transform(
					restServiceManager.getExpandedBORow(boRow, expandMode, boName,
							expandBONameParam, null, session), new RestRequest(request));
		} finally {
			dalManager.closeBoSession(session);
		}
		return Response.ok(retJsonObj).build();
	}

	/**
	 * Gets child BO rows of a specified parent BO row
	 * 
	 * @param boName
	 *            - BO name
	 * @param appId
	 *            - Application ID
	 * @param id
	 *            - BO row instance ID(object ID)
	 * @param childBOName
	 *            - Child BO name
	 * @param expandMode
	 *            - Child BO row expand mode
	 * @param expandBONameParam
	 *            - BO names to expand
	 * @param info
	 * @return BORow list in JSON 
	 * @throws Exception
	 */
	@GET
	@Path("/{boName}/{appId}/{id : \\d+}/{childBOName}")
	public Response getChildBORowSet(@PathParam("boName") String boName,
			@PathParam("appId") String appId, @PathParam("id") Long id,
			@PathParam("childBOName") String childBOName,
			@QueryParam("$expandMode") ExpandMode expandMode,
			@QueryParam("$expand") String expandBONameParam,
			@Context UriInfo info) throws Exception {

		// Check for unsupported query parameters
		validateParams(info);
		if (boName == null) {
			throw new ServiceAppException(RestMessageIdEnum.BO_NAME_INVALID);
		}

		if (id == null) {
			throw new ServiceAppException(
					RestMessageIdEnum.DATA_INVALID_IDENTIFIER);
		}

		String homeAppId = getRestContext().getAppId();
		BoSession session = dalManager.getBoSession();
		Object result;
		try {
			IBusinessObjectRow boRow = restServiceManager.query(session, homeAppId,
					boName, appId, id.longValue());
			if (boRow == null) {
				throw new ServiceAppException(RestMessageIdEnum.BO_ROW_NOT_FOUND,
						new String[] { String.valueOf(id) });
			}
			// Child rows are read through the still-open session.
			IBusinessObjectRowSet rowSet = boRow.getChildRowSet(session,
					childBOName);
			List<BORowRestObject> retBORows = restServiceManager
					.getExpandedBORowSet(rowSet, expandMode, boName,
							expandBONameParam, session, null);

			// getURI(0) keeps the whole path, child name included, for transformer selection.
			result = getBORestTransformerFactory().getTransformer(getURI(0)).transform(
					retBORows, new RestRequest(request));
		} finally {
			dalManager.closeBoSession(session);
		}
		return Response.ok(result).build();
	}

	/**
	 * Gets child BO rows of a specified parent BO row with intermedia/hop app
	 * 
	 * @param boName
	 *            - BO name
	 * @param appId
	 *            - Application ID
	 * @param targetBoName
	 *            - Target BO name
	 * @param id
	 *            - BO row instance ID(object ID)
	 * @param childBOName
	 *            - Child BO name
	 * @param expandMode
	 *            - Child BO row expand mode
	 * @param expandBONameParam
	 *            - BO names to expand
	 * @param info
	 * @return BORow list in JSON 
	 * @throws Exception
	 */
	@GET
	@Path("/{boName}/{appId}/{targetBoName}/{id : \\d+}/{childBOName}")
	public Response getChildBORowSet(@PathParam("boName") String boName,
			@PathParam("appId") String appId,
			@PathParam("targetBoName") String targetBoName,
			@PathParam("id") Long id,
			@PathParam("childBOName") String childBOName,
			@QueryParam("$expandMode") ExpandMode expandMode,
			@QueryParam("$expand") String expandBONameParam,
			@Context UriInfo info) throws Exception {

		// Check for unsupported query parameters
		validateParams(info);
		if (boName == null) {
			throw new ServiceAppException(RestMessageIdEnum.BO_NAME_INVALID);
		}

		if (id == null) {
			throw new ServiceAppException(
					RestMessageIdEnum.DATA_INVALID_IDENTIFIER);
		}

		String homeAppId = getRestContext().getAppId();
		BoSession session = dalManager.getBoSession();
		Object result;
		try {
			IBusinessObjectRow boRow = restServiceManager.query(session, homeAppId,
					boName, appId, targetBoName, id.longValue());
			if (boRow == null) {
				throw new ServiceAppException(RestMessageIdEnum.BO_ROW_NOT_FOUND,
						new String[] { String.valueOf(id) });
			}
			IBusinessObjectRowSet rowSet = boRow.getChildRowSet(session,
					childBOName);
			List<BORowRestObject> retBORows = restServiceManager
					.getExpandedBORowSet(rowSet, expandMode, boName,
							expandBONameParam, session, null);

			// Transformer selection uses the full path, as in the overload above.
			result = getBORestTransformerFactory().getTransformer(getURI(0)).transform(
					retBORows, new RestRequest(request));
		} finally {
			dalManager.closeBoSession(session);
		}
		return Response.ok(result).build();
	}
	
	/**
	 * Check for unsupported query parameters in cross application query.
	 * Currently, "$select" is not supported.
	 * 
	 * @param info
	 * @throws ServiceAppException
	 */
	private void validateParams(UriInfo info) throws ServiceAppException {
		// Only $select is checked, and other query parameters pass. An empty "$select=" is
		// non-null and is still rejected.
		String select = info.getQueryParameters().getFirst("$select");
		if (select != null){
			throw new ServiceAppException(RestMessageIdEnum.INVALID_PARAMETER);
		}
	}
}
