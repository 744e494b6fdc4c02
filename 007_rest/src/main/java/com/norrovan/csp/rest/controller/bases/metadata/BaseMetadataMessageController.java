/*
 * Serves message metadata through one GET method. It first derives an ETag from the caller's
 * If-None-Match header and the newest customization timestamp. It then returns either every
 * message in a map keyed by name, or the single message named by a query parameter. Both success
 * paths send the same ETag header, and a name with no match ends in a ServiceAppException instead
 * of a response.
 */
package com.norrovan.csp.rest.controller.bases.metadata;

import com.norrovan.csp.appmanager.AppWorkManager;
import com.norrovan.csp.cmr.api.metadata.userschema.type.message.IMessage;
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
 * Read-only message metadata; every response carries the customization ETag.
 */
@ValidateAccess
public class BaseMetadataMessageController extends BaseController {
	/**
	 * Read once when the class loads, so every instance of the controller shares the same manager.
	 */
	private static RestServiceManager restServiceManager = AppWorkManager.getRestServiceManager();

	// without the messageName query parameter all messages are returned, keyed by name
	@GET
	@Path("/")
	public Response getMessage(@Context UriInfo info) throws ServiceAppException, ResponseNoChangeException {
		// The ETag is computed before the query parameter is read, so the list and single-message
		// branches both carry the same value.
		Object etag = restServiceManager.getEtag(getRequestHeaderValue(HttpHeaders.IF_NONE_MATCH),
				appMetadataManager.getLatestCustomizationTimestamp());
		String messageName = info.getQueryParameters().getFirst(RequestParameter.REQUEST_PARAM_MESSAGE_NAME);
		// Only null is tested, so an empty value such as ?messageName= counts as given and goes to
		// the name lookup, not the full list.
		if (messageName == null) {
			// LinkedHashMap keeps the order in which getMessages returns the messages. If two
			// messages share a name, only the later one stays.
			Map<String, IMessage> messageMap = new LinkedHashMap<String, IMessage>();
			for (IMessage iMessage : appMetadataManager.getMessages()) {
				messageMap.put(iMessage.getName(), iMessage);
			}
			return Response.ok(messageMap).header(HttpHeaders.ETAG, etag).build();
		}
		IMessage iMessage = appMetadataManager.getMessageByName(messageName);
		if (iMessage != null)
			return Response.ok(iMessage).header(HttpHeaders.ETAG, etag).build();
		throw new ServiceAppException(RestMessageIdEnum.METADATA_MESSAGE_INVALID_IDENTIFIER);
	}

}
