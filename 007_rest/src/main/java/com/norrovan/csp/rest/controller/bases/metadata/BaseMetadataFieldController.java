package com.norrovan.csp.rest.controller.bases.metadata;

import com.norrovan.csp.appmanager.AppWorkManager;
import com.norrovan.csp.cmr.api.metadata.userschema.type.entity.IEntity;
import com.norrovan.csp.cmr.api.metadata.userschema.type.entity.field.IField;
import com.norrovan.csp.common.base.exception.RestMessageIdEnum;
import com.norrovan.csp.common.base.exception.ServiceAppException;
import com.norrovan.csp.common.base.util.ValidateAccess;
import com.norrovan.csp.rest.api.RestServiceManager;
import com.norrovan.csp.rest.api.exceptions.ResponseNoChangeException;
import com.norrovan.csp.rest.controller.BaseController;
import com.norrovan.csp.rest.util.RequestParameter;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

/**
 * Read-only field metadata of one entity; every response carries the customization ETag.
 */
@ValidateAccess
public class BaseMetadataFieldController extends BaseController {
	private static RestServiceManager restServiceManager = AppWorkManager.getRestServiceManager();

	// the entity is named by id (with a dot) or by name, as in the entity controller. Without
	// fieldId/fieldName query parameters all its fields are returned, keyed as the entity keys them
	@GET
	@Path("/{entityIdentifier}/")
	public Response getField(@PathParam("entityIdentifier") String entityIdentifier, @Context UriInfo info)
			throws ServiceAppException, ResponseNoChangeException {
		Object etag = restServiceManager.getEtag(getRequestHeaderValue(HttpHeaders.IF_NONE_MATCH),
				appMetadataManager.getLatestCustomizationTimestamp());
		IEntity iEntity = null;
		if (entityIdentifier.contains("."))
			iEntity = appMetadataManager.getEntityById(entityIdentifier);
		else
			iEntity = appMetadataManager.getEntityByName(entityIdentifier);
		if (iEntity == null)
			throw new ServiceAppException(RestMessageIdEnum.METADATA_ENTITY_INVALID_IDENTIFIER);

		String fieldId = info.getQueryParameters().getFirst(RequestParameter.REQUEST_PARAM_FIELD_ID);
		String fieldName = info.getQueryParameters().getFirst(RequestParameter.REQUEST_PARAM_FIELD_NAME);
		if (fieldId == null && fieldName == null)
			return Response.ok(iEntity.getFields()).header(HttpHeaders.ETAG, etag).build();
		// When both parameters are given, fieldId wins and fieldName is ignored.
		for (IField iField : iEntity.getFields().values()) {
			if (fieldId != null ? fieldId.equals(iField.getId()) : fieldName.equals(iField.getName()))
				return Response.ok(iField).header(HttpHeaders.ETAG, etag).build();
		}
		throw new ServiceAppException(RestMessageIdEnum.METADATA_FIELD_INVALID_IDENTIFIER);
	}

}
