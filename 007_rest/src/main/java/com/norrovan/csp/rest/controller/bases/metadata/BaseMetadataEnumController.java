/*
 * Exposes platform enum metadata over REST: two GET endpoints read all enums or one enum, and
 * POST, PUT and the value-level PUT/DELETE endpoints change them. Reads attach an ETag derived
 * from the client's If-None-Match header and the latest customization timestamp. Each write opens
 * a customization session, calls the shared RestServiceManager, commits, and rolls the session
 * back if any of those steps throws. Failures surface as ServiceAppException or
 * ServiceServerException carrying METADATA_ENUM_INVALID_IDENTIFIER.
 */
package com.norrovan.csp.rest.controller.bases.metadata;

import com.norrovan.csp.appmanager.AppWorkManager;
import com.norrovan.csp.cmr.api.metadata.customization.ICustomizationSession;
import com.norrovan.csp.cmr.api.metadata.userschema.type.appCSPEnums.ICSPEnum;
import com.norrovan.csp.common.base.exception.RestMessageIdEnum;
import com.norrovan.csp.common.base.exception.ServiceAppException;
import com.norrovan.csp.common.base.exception.ServiceServerException;
import com.norrovan.csp.common.base.util.ValidateAccess;
import com.norrovan.csp.rest.api.RestServiceManager;
import com.norrovan.csp.rest.api.restobjects.EnumRequestObject;
import com.norrovan.csp.rest.controller.BaseController;

import java.util.LinkedHashMap;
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
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

//平台metadata接口
 @ValidateAccess
public class BaseMetadataEnumController extends BaseController{
	 /**
	  * Fetched once when the class loads and shared by every request; all endpoints route lookups
	  * and changes through it or through the inherited metadata manager.
	  */
	 private static RestServiceManager restServiceManager = AppWorkManager.getRestServiceManager();
	 @GET
	 @Path("/")
	 public Response getEnum(@Context UriInfo info) throws Exception {
			 // The ETag is worked out before any lookup, so a GET response carries a tag tied to
			 // the customization state at the time of the request.
			 String requestEtag = getRequestHeaderValue(HttpHeaders.IF_NONE_MATCH);
			 Object etag = restServiceManager.getEtag(requestEtag, appMetadataManager.getLatestCustomizationTimestamp());
			 // LinkedHashMap keeps the order in which getCSPEnums returns enums; a later enum with
			 // the same name replaces the earlier value but keeps the earlier position.
			 Map<String,ICSPEnum> enumMap = new LinkedHashMap<String,ICSPEnum>();
			 for (ICSPEnum iCSPEnum : appMetadataManager.getCSPEnums()) {
				 enumMap.put(iCSPEnum.getName(), iCSPEnum);
			}
			 // An empty enum set is reported as an error instead of being returned as an empty
			 // map.
			 if (enumMap.size()==0) {
				 throw new ServiceServerException(RestMessageIdEnum.METADATA_ENUM_INVALID_IDENTIFIER);
			}
			 return Response.ok((enumMap)).header(HttpHeaders.ETAG, etag).build();
	 }
	 
	 
    @GET
    @Path("/{identity}")
	public Response getEnum(@PathParam(value = "identity") String identity, 
			@Context UriInfo info)
					throws Exception {
    	String requestEtag = getRequestHeaderValue(HttpHeaders.IF_NONE_MATCH);
    	Object etag = restServiceManager.getEtag(requestEtag, appMetadataManager.getLatestCustomizationTimestamp());
	    // identity may be an enum name or an id; the service manager resolves which one it is.
	    ICSPEnum enumRO = restServiceManager.getEnumByNameOrId(identity);
    	if (enumRO == null) {
	       throw new ServiceServerException(RestMessageIdEnum.METADATA_ENUM_INVALID_IDENTIFIER);
	     }
    	return Response.ok(enumRO).header(HttpHeaders.ETAG, etag).build();
    }
    
    
    @POST
    @Path("/")
    @Consumes("application/json")
    public Response addEnum(EnumRequestObject enumRequestObject) throws Exception {
		// Creation needs a name and at least one value, so an empty value list is rejected before
		// any session is opened.
		if (enumRequestObject == null||enumRequestObject.getEnumName()==null||enumRequestObject.getEnumValueRequestObjects()==null
				||enumRequestObject.getEnumValueRequestObjects().size()==0) {
			throw new ServiceAppException(RestMessageIdEnum.METADATA_ENUM_INVALID_IDENTIFIER);
		}
		ICustomizationSession customizationSession=null;
		ICSPEnum enumRO=null;
		// Order is get session, add, commit; if any step throws, the session is rolled back when
		// one was obtained.
		try {
			customizationSession = getCustomizationSession();
			enumRO = restServiceManager.addEnumByEnumName(customizationSession, enumRequestObject);
			commitCustomizationSession(customizationSession);
		} catch (Exception e) {
			if (customizationSession != null)
				customizationSession.rollBack();
			// A ServiceAppException is rethrown unchanged so its own message id reaches the
			// client; any other exception is replaced by the generic invalid-identifier error.
			if(e instanceof ServiceAppException)
				throw e;
			else{
				throw new ServiceAppException(RestMessageIdEnum.METADATA_ENUM_INVALID_IDENTIFIER);
			}
		}
		return Response.ok(enumRO).build();
	}

    @PUT
    @Path("/")
    @Consumes("application/json")
    public Response updateEnum(EnumRequestObject enumRequestObject) throws Exception {
		// Unlike addEnum, an empty value list passes this check; only a null list is rejected.
		if (enumRequestObject == null||enumRequestObject.getEnumName()==null||enumRequestObject.getEnumValueRequestObjects()==null) {
			throw new ServiceAppException(RestMessageIdEnum.METADATA_ENUM_INVALID_IDENTIFIER);
		}
		ICustomizationSession customizationSession=null;
		ICSPEnum enumRO=null;
		try {
			customizationSession = getCustomizationSession();
			// Update goes through the same addEnumByEnumName call as creation, in its own session.
			enumRO = restServiceManager.addEnumByEnumName(customizationSession, enumRequestObject);//update
			commitCustomizationSession(customizationSession);
		} catch (Exception e) {
			if (customizationSession != null)
				customizationSession.rollBack();
			if(e instanceof ServiceAppException)
				throw e;
			else{
				throw new ServiceAppException(RestMessageIdEnum.METADATA_ENUM_INVALID_IDENTIFIER);
			}
		}
		return Response.ok(enumRO).build();
	}
    
    
    @DELETE
    @Path("/{enumName}/{enumValue}")
    public Response deleteEnumValue(@PathParam(value = "enumName") String enumName,@PathParam(value = "enumValue") String enumValue) 
    throws Exception {
    	// Only enumName is checked here; enumValue is passed on as given.
    	if (enumName == null) {
    		throw new ServiceAppException(RestMessageIdEnum.METADATA_ENUM_INVALID_IDENTIFIER);
		}
    	ICustomizationSession customizationSession=null;
    	ICSPEnum enumRO=null;
    	try {
    		customizationSession = getCustomizationSession();
	    	restServiceManager.deleteEnumValue(customizationSession, enumName, enumValue);
	    	commitCustomizationSession(customizationSession);
    		// The enum is read again after commit, so the response shows its state after the value
    		// was removed.
    		enumRO=  restServiceManager.getEnumByNameOrId(enumName);
		} catch (Exception e) {
			if (customizationSession != null)
				customizationSession.rollBack();
		}
    	if (enumRO == null) {
    		throw new ServiceAppException(RestMessageIdEnum.METADATA_ENUM_INVALID_IDENTIFIER);
		}
		return Response.ok(enumRO).build();
    
    }
    

    
    @PUT
    @Path("/disable/{enumName}/{enumValue}")
   
    public Response disableEnumValue(@PathParam(value = "enumName") String enumName,@PathParam(value = "enumValue") String enumValue) throws Exception {
    	if (enumName == null||enumValue==null) {
    		throw new ServiceAppException(RestMessageIdEnum.METADATA_ENUM_INVALID_IDENTIFIER);
		}
    	ICustomizationSession customizationSession=null;
    	ICSPEnum enumRO=null;
    	try {
    		customizationSession = getCustomizationSession();
			restServiceManager.disableEnumValue(customizationSession, enumName, enumValue);
			commitCustomizationSession(customizationSession);
			enumRO=  restServiceManager.getEnumByNameOrId(enumName);
		} catch (Exception e) {
			if (customizationSession != null)
				customizationSession.rollBack();
		}
		 // A null enumRO covers both a failed change and an enum that cannot be found again after
		 // commit.
		 if (enumRO != null) {
	    	 return Response.ok(enumRO).build();
 		}else{
			 throw new ServiceAppException(RestMessageIdEnum.METADATA_ENUM_INVALID_IDENTIFIER);
		 }
    	
    }

    @PUT
    @Path("/enable/{enumName}/{enumValue}")
    
    public Response enableEnumValue(@PathParam(value = "enumName") String enumName,@PathParam(value = "enumValue") String enumValue) throws Exception {
    	if (enumName == null||enumValue==null) {
    		throw new ServiceAppException(RestMessageIdEnum.METADATA_ENUM_INVALID_IDENTIFIER);
		}
    	ICustomizationSession customizationSession=null;
    	ICSPEnum enumRO=null;
    	try {
    		customizationSession = getCustomizationSession();
			restServiceManager.enableEnumValue(customizationSession, enumName, enumValue);
			commitCustomizationSession(customizationSession);
			enumRO=  restServiceManager.getEnumByNameOrId(enumName);
		} catch (Exception e) {
			if (customizationSession != null)
				customizationSession.rollBack();
		} 
		 // Same outcome as disableEnumValue: any failure inside the try leaves enumRO null and
		 // ends in the invalid-identifier error.
		 if (enumRO != null) {
	    	 return Response.ok(enumRO).build();
		}else{
			 throw new ServiceAppException(RestMessageIdEnum.METADATA_ENUM_INVALID_IDENTIFIER);
		}
	}
  
}
