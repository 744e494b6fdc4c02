/*
 * Reads entity metadata: every entity, a single entity by id or name, or the list of metadata
 * changes of a given type relative to a timestamp. Each response carries an ETag computed from the
 * If-None-Match header and the latest customization timestamp. Bad or unresolvable input becomes a
 * ServiceAppException with either the entity-identifier or the invalid-parameter message id.
 */
package com.norrovan.csp.rest.controller.bases.metadata;

import com.norrovan.csp.appmanager.AppWorkManager;
import com.norrovan.csp.cmr.api.metadata.customization.ICustomizationHistory;
import com.norrovan.csp.cmr.api.metadata.type.MetadataTypeEnum;
import com.norrovan.csp.cmr.api.metadata.userschema.type.entity.IEntity;
import com.norrovan.csp.common.base.exception.RestMessageIdEnum;
import com.norrovan.csp.common.base.exception.ServiceAppException;
import com.norrovan.csp.common.base.exception.ServiceServerException;
import com.norrovan.csp.common.base.util.ValidateAccess;
import com.norrovan.csp.rest.api.RestServiceManager;
import com.norrovan.csp.rest.api.exceptions.ResponseNoChangeException;
import com.norrovan.csp.rest.controller.BaseController;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

@ValidateAccess
public class BaseMetadataEntityController extends BaseController {
	private static RestServiceManager restServiceManager = AppWorkManager.getRestServiceManager();

	@GET
	@Path("/")
	public Response getEntity(@Context UriInfo info) throws ServiceAppException,ResponseNoChangeException,ServiceServerException{
		Object etag = 
				restServiceManager.getEtag(
						getRequestHeaderValue(HttpHeaders.IF_NONE_MATCH), appMetadataManager.getLatestCustomizationTimestamp());
		// The map is returned as produced, without the primary-entity exclusion that the
		// single-entity lookup applies.
		Map<String, IEntity> entityMap = appMetadataManager.getEntities(true);
		return Response.ok(entityMap).header(HttpHeaders.ETAG, etag).build();
	}
	
	@GET
	@Path("/{entityIdentifier}/")
	public Response getEntity(@PathParam("entityIdentifier") String entityIdentifier,@Context UriInfo info) throws ServiceAppException,ResponseNoChangeException{
		
		Object etag = 
				restServiceManager.getEtag(
						getRequestHeaderValue(HttpHeaders.IF_NONE_MATCH), appMetadataManager.getLatestCustomizationTimestamp());
		IEntity iEntity = null;
		if(entityIdentifier != null){
			// An identifier containing a dot, such as "a.b", is looked up as an id; one without a
			// dot, such as "Account", is looked up as a name.
			if(entityIdentifier.contains(".")){
				iEntity = appMetadataManager.getEntityById(entityIdentifier);
			}
			else{
				iEntity = appMetadataManager.getEntityByName(entityIdentifier);
			}
		}
		// A primary entity is refused even when found, with the same error as an unknown
		// identifier.
		if(iEntity != null && !iEntity.isPrimaryEntity())
			return Response.ok(iEntity).header(HttpHeaders.ETAG, etag).build();
		throw new ServiceAppException(RestMessageIdEnum.METADATA_ENTITY_INVALID_IDENTIFIER);
	}
	
	/**
	 * 实体元数据变更
	 */
	@GET
	@Path("/history/{metadataType}")
	public Response getMetadataChange(@PathParam("metadataType") String metadataType,
			@Context UriInfo info) throws ServiceAppException,ResponseNoChangeException{

		if(metadataType == null)
			throw new ServiceAppException(RestMessageIdEnum.INVALID_PARAMETER);
		
		// The timestamp query parameter is required and must match yyyy-MM-dd HH:mm:ss, with its
		// space URL-encoded.
		String timestampStr = info.getQueryParameters().getFirst("timestamp");
		if(timestampStr == null)
			throw new ServiceAppException(RestMessageIdEnum.INVALID_PARAMETER);
		
		Timestamp timestamp = null;
		// The ETag is computed before the timestamp is parsed, so getEtag runs even for requests
		// that are later rejected for a bad timestamp or type.
		Object etag =  restServiceManager.getEtag(getRequestHeaderValue(HttpHeaders.IF_NONE_MATCH), 
						appMetadataManager.getLatestCustomizationTimestamp());
		try {
			// A new SimpleDateFormat is created per request because the class is not thread-safe.
			// Parsing uses the server's default time zone, and lenient parsing rolls out-of-range
			// fields over, so month 13 becomes January of the next year.
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date parsedDate = dateFormat.parse(timestampStr);
			timestamp = new Timestamp(parsedDate.getTime());
		} catch (Exception e) {
			throw new ServiceAppException(RestMessageIdEnum.INVALID_PARAMETER);
		}
		if(timestamp == null)
			throw new ServiceAppException(RestMessageIdEnum.INVALID_PARAMETER);
		
		// An unrecognized type name yields null here and is reported as an invalid parameter.
		MetadataTypeEnum type = MetadataTypeEnum.fromValue(metadataType);
		if(type == null)
			throw new ServiceAppException(RestMessageIdEnum.INVALID_PARAMETER);
		
		// The changes of this type relative to the parsed timestamp are returned as a JSON list.
		List<ICustomizationHistory> metadataChanges = appMetadataManager.getChangedMetadata(type, timestamp);
		return Response.ok(metadataChanges).header(HttpHeaders.ETAG, etag).build();
	}
}
