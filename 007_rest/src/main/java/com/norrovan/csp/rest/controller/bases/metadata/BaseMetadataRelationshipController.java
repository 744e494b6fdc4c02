/*
 * Serves relationship metadata through one GET method. It first derives an ETag from the
 * If-None-Match header and the newest customization timestamp. It then reads two optional query
 * parameters, an id and a name. With neither, it returns all relationships in a map keyed by name.
 * With one or both, it looks up a single relationship and returns it with the ETag. A lookup that
 * finds nothing throws a ServiceAppException.
 */
package com.norrovan.csp.rest.controller.bases.metadata;

import com.norrovan.csp.appmanager.AppWorkManager;
import com.norrovan.csp.cmr.api.metadata.userschema.type.relationship.IRelationship;
import com.norrovan.csp.common.base.exception.RestMessageIdEnum;
import com.norrovan.csp.common.base.exception.ServiceAppException;
import com.norrovan.csp.common.base.util.ValidateAccess;
import com.norrovan.csp.rest.api.RestServiceManager;
import com.norrovan.csp.rest.api.exceptions.ResponseNoChangeException;
import com.norrovan.csp.rest.controller.BaseController;
import com.norrovan.csp.rest.util.RequestParameter;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

/**
 * Read-only relationship metadata; every response carries the customization ETag.
 */
@ValidateAccess
public class BaseMetadataRelationshipController extends BaseController {
	/**
	 * Fetched once at class load and shared by all instances; getEtag below depends on it.
	 */
	private static RestServiceManager restServiceManager = AppWorkManager.getRestServiceManager();

	// without relationshipId/relationshipName query parameters all relationships are returned,
	// keyed by name
	@GET
	@Path("/")
	public Response getRelationship(@Context UriInfo info) throws ServiceAppException, ResponseNoChangeException {
		// The ETag is computed before any lookup, so both the list and the single-relationship
		// responses carry the same value.
		Object etag = restServiceManager.getEtag(getRequestHeaderValue(HttpHeaders.IF_NONE_MATCH),
				appMetadataManager.getLatestCustomizationTimestamp());
		String relationshipId = info.getQueryParameters().getFirst(RequestParameter.REQUEST_PARAM_RELATIONSHIP_ID);
		String relationshipName = info.getQueryParameters().getFirst(RequestParameter.REQUEST_PARAM_RELATIONSHIP_NAME);
		// Only null counts as absent. An empty ?relationshipId= therefore skips the full list and
		// is passed to getRelationshipById as an empty string.
		if (relationshipId == null && relationshipName == null) {
			// Insertion order follows getRelationships. If two relationships share a name, only
			// the later one stays, so the map can hold fewer entries than the source list.
			Map<String, IRelationship> relationshipMap = new LinkedHashMap<String, IRelationship>();
			for (IRelationship iRelationship : appMetadataManager.getRelationships()) {
				relationshipMap.put(iRelationship.getName(), iRelationship);
			}
			return Response.ok(relationshipMap).header(HttpHeaders.ETAG, etag).build();
		}
		// When both parameters are given, relationshipId wins and relationshipName is ignored.
		IRelationship iRelationship = relationshipId != null
				? appMetadataManager.getRelationshipById(relationshipId)
				: appMetadataManager.getRelationshipByName(relationshipName);
		if (iRelationship != null)
			return Response.ok(iRelationship).header(HttpHeaders.ETAG, etag).build();
		// This is reached both when the chosen lookup finds nothing and when an id is given but
		// does not match, even if a valid name was also sent.
		throw new ServiceAppException(RestMessageIdEnum.METADATA_RELATIONSHIP_INVALID_IDENTIFIER);
	}

}
