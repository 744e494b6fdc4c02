/*
 * Manages cascade enums over REST. Two reads return all enums, or one by name or id. Writes add or
 * replace an enum, or delete, disable or enable a single value. Reads attach an ETag built from
 * the If-None-Match header and the latest customization timestamp, and report a missing or empty
 * result as a ServiceServerException. Each write validates its input, opens a customization
 * session, applies the change through RestServiceManager and commits, rolling the session back on
 * any exception. Add and update rethrow a ServiceAppException unchanged and map other failures to
 * the invalid-identifier message. The value-level operations instead re-read the enum after
 * committing and report any failure only through the null result that follows.
 */
package com.norrovan.csp.rest.controller.bases.metadata;

import com.norrovan.csp.appmanager.AppWorkManager;
import com.norrovan.csp.cmr.api.metadata.customization.ICustomizationSession;
import com.norrovan.csp.cmr.api.metadata.userschema.type.appCSPEnums.ICascadeEnum;
import com.norrovan.csp.common.base.exception.RestMessageIdEnum;
import com.norrovan.csp.common.base.exception.ServiceAppException;
import com.norrovan.csp.common.base.exception.ServiceServerException;
import com.norrovan.csp.common.base.util.ValidateAccess;
import com.norrovan.csp.rest.api.RestServiceManager;
import com.norrovan.csp.rest.api.restobjects.CascadeEnumRequestObject;
import com.norrovan.csp.rest.controller.BaseController;

import java.util.Map;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

@ValidateAccess
public class BaseMetadataCascadeEnumController extends BaseController{
	private static RestServiceManager restServiceManager = AppWorkManager.getRestServiceManager();
	
	@GET
	@Path("/")
	public Response getEnum(@Context UriInfo info) throws Exception {
		
		Object etag = 
				restServiceManager.getEtag(
						getRequestHeaderValue(HttpHeaders.IF_NONE_MATCH), appMetadataManager.getLatestCustomizationTimestamp());
		
		Map<String, ICascadeEnum> enumROMap = restServiceManager.getCascadeEnums();
		
		// An empty map is handled like null: both give the invalid-identifier server error rather
		// than an empty 200 response.
		if(enumROMap != null && enumROMap.size() !=0 ) {
			return Response.ok(enumROMap).header(HttpHeaders.ETAG, etag).build();
		} else {
			throw new ServiceServerException(RestMessageIdEnum.METADATA_ENUM_INVALID_IDENTIFIER);
		}
	}
	
	@GET
	@Path("/{identity}")
	public Response getEnum(@PathParam("identity") String identity, @Context UriInfo info) throws Exception {
		
		Object etag = 
				restServiceManager.getEtag(
						getRequestHeaderValue(HttpHeaders.IF_NONE_MATCH), appMetadataManager.getLatestCustomizationTimestamp());
		
		// The identity may be either the enum's name or its id; the manager resolves which.
		ICascadeEnum enumRO = restServiceManager.getCascadeEnumByNameOrId(identity);
		
		if(enumRO != null) {
			return Response.ok(enumRO).header(HttpHeaders.ETAG, etag).build();
		} else {
			throw new ServiceServerException(RestMessageIdEnum.METADATA_ENUM_INVALID_IDENTIFIER);
		}
	}
	
	@POST
	@Path("/")
	@Consumes(MediaType.APPLICATION_JSON)
	public Response addEnum(CascadeEnumRequestObject enumRequestObject) throws Exception {
		
		// Adding requires a name plus at least one value and at least one spec element; an empty
		// list is rejected just like a null one.
		if(enumRequestObject == null || enumRequestObject.getEnumName() == null || enumRequestObject.getCascadeEnumValueRequestObjects() == null || 
				enumRequestObject.getCascadeEnumValueRequestObjects().size() == 0 || enumRequestObject.getCascadeEnumSpecElementRequestObjects() == null || 
				enumRequestObject.getCascadeEnumSpecElementRequestObjects().size() == 0) {
			throw new ServiceAppException(RestMessageIdEnum.METADATA_ENUM_INVALID_IDENTIFIER);
		}
		
		ICustomizationSession customizationSession = null;
		ICascadeEnum enumRO = null;
		try {
			// Getting the session inside the try means a failure here leaves customizationSession
			// null, so no rollback is attempted.
			customizationSession = getCustomizationSession();
			enumRO = restServiceManager.addCascadeEnumByEnumName(customizationSession, enumRequestObject);
			//提交修改
			commitCustomizationSession(customizationSession);
			//添加成功，则返回修改后的状态
			return Response.ok(enumRO).build();
		} catch (Exception e){
			// Only a session that was actually opened is rolled back; failures during commit also
			// reach this point.
			if (customizationSession != null)
				customizationSession.rollBack();
			// A ServiceAppException raised during the change keeps its own message id, and every
			// other exception is collapsed into the invalid-identifier error.
			if(e instanceof ServiceAppException){
	    		throw e;
	    	}
	    	throw new ServiceAppException(RestMessageIdEnum.METADATA_ENUM_INVALID_IDENTIFIER);
		}
		
	}
	
	@PUT
	@Path("/")
	@Consumes(MediaType.APPLICATION_JSON)
	public Response updateEnum(CascadeEnumRequestObject enumRequestObject) throws Exception {

		// Unlike add, this accepts an empty values list and missing spec elements.
		if(enumRequestObject == null || enumRequestObject.getEnumName() == null || enumRequestObject.getCascadeEnumValueRequestObjects() == null ) {
			throw new ServiceAppException(RestMessageIdEnum.METADATA_ENUM_INVALID_IDENTIFIER);
		}
		
		ICustomizationSession customizationSession = null;
		ICascadeEnum enumRO = null;
		try {
			customizationSession = getCustomizationSession();
			// The update uses the same manager call as addEnum.
			enumRO = restServiceManager.addCascadeEnumByEnumName(customizationSession, enumRequestObject);
			//提交修改
			commitCustomizationSession(customizationSession);
			//添加成功，则返回修改后的状态
			return Response.ok(enumRO).build();
		} catch (Exception e){
			if (customizationSession != null)
				customizationSession.rollBack();
			if(e instanceof ServiceAppException){
	    		throw e;
	    	}
	    	throw new ServiceAppException(RestMessageIdEnum.METADATA_ENUM_INVALID_IDENTIFIER);
		}
	}
	
	@DELETE
	@Path("/{enumName}/{enumValue}")
	public Response deleteEnumValue(@PathParam("enumName") String enumName, @PathParam("enumValue") String enumValue) throws Exception {
		// Only enumName is checked; enumValue is passed on as received.
		if(enumName == null ) {
			throw new ServiceAppException(RestMessageIdEnum.METADATA_ENUM_INVALID_IDENTIFIER);
		}
		ICustomizationSession customizationSession = null;
		ICascadeEnum enumRO = null;
		try {
			customizationSession = getCustomizationSession();
			// After the commit, the enum is read again by name so the response shows its state
			// after the value is removed.
			restServiceManager.deleteCascadeEnumValue(customizationSession, enumName, enumValue);
			//提交修改
			commitCustomizationSession(customizationSession);
			//添加成功，则返回修改后的状态
			enumRO = restServiceManager.getCascadeEnumByNameOrId(enumName);
		} catch (Exception e){
			// The exception is not rethrown; enumRO stays null, and the check below turns that
			// into the invalid-identifier error with the original cause dropped.
			if (customizationSession != null)
				customizationSession.rollBack();
		}
		if(enumRO != null){
			return Response.ok(enumRO).build();
		}else{
			throw new ServiceAppException(RestMessageIdEnum.METADATA_ENUM_INVALID_IDENTIFIER);
		}
	}
	
	@PUT
	@Path("/disable/{enumName}/{enumValue}")
	public Response disableEnumValue(@PathParam("enumName") String enumName, @PathParam("enumValue") String enumValue) throws Exception {
		// Unlike delete, both path segments are required here.
		if(enumName == null || enumValue == null) {
			throw new ServiceAppException(RestMessageIdEnum.METADATA_ENUM_INVALID_IDENTIFIER);
		}
		ICustomizationSession customizationSession = null;
		ICascadeEnum enumRO = null;
		try {
			customizationSession = getCustomizationSession();
			// Same sequence as delete: change, commit, then re-read so the response reflects the
			// disabled value.
			restServiceManager.disableCascadeEnumValue(customizationSession, enumName, enumValue);
			//提交修改
			commitCustomizationSession(customizationSession);
			//添加成功，则返回修改后的状态
			enumRO = restServiceManager.getCascadeEnumByNameOrId(enumName);
		} catch (Exception e){
			if (customizationSession != null)
				customizationSession.rollBack();
		}
		if(enumRO != null){
			return Response.ok(enumRO).build();
		}else{
			throw new ServiceAppException(RestMessageIdEnum.METADATA_ENUM_INVALID_IDENTIFIER);
		}
	}
	
	@PUT
	@Path("/enable/{enumName}/{enumValue}")
	public Response enableEnumValue(@PathParam("enumName") String enumName, @PathParam("enumValue") String enumValue) throws Exception {
		if(enumName == null || enumValue == null) {
			throw new ServiceAppException(RestMessageIdEnum.METADATA_ENUM_INVALID_IDENTIFIER);
		}
		ICustomizationSession customizationSession = null;
		ICascadeEnum enumRO = null;
		try {
			customizationSession = getCustomizationSession();
			// Mirrors disableEnumValue but calls the enable operation; any failure likewise
			// surfaces only as the invalid-identifier error.
			restServiceManager.enableCascadeEnumValue(customizationSession, enumName, enumValue);
			//提交修改
			commitCustomizationSession(customizationSession);
			//添加成功，则返回修改后的状态
			enumRO = restServiceManager.getCascadeEnumByNameOrId(enumName);
		} catch (Exception e){
			if (customizationSession != null)
				customizationSession.rollBack();
		}
		if(enumRO != null){
			return Response.ok(enumRO).build();
		}else{
			throw new ServiceAppException(RestMessageIdEnum.METADATA_ENUM_INVALID_IDENTIFIER);
		}
	}

}
