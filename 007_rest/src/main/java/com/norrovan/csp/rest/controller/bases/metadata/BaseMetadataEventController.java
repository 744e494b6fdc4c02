/*
 * Serves event metadata through one GET endpoint that either returns every event keyed by name or
 * a single event picked by the eventId or eventName query parameter. The ETag comes from the
 * If-None-Match header and the latest customization timestamp and is attached to both kinds of
 * response. Lookups go to the inherited metadata manager; an event that cannot be found ends in a
 * ServiceServerException.
 */
package com.norrovan.csp.rest.controller.bases.metadata;

import com.norrovan.csp.appmanager.AppWorkManager;
import com.norrovan.csp.cmr.api.metadata.userschema.type.event.IEvent;
import com.norrovan.csp.common.base.exception.RestMessageIdEnum;
import com.norrovan.csp.common.base.exception.ServiceAppException;
import com.norrovan.csp.common.base.exception.ServiceServerException;
import com.norrovan.csp.common.base.util.ValidateAccess;
import com.norrovan.csp.rest.api.RestServiceManager;
import com.norrovan.csp.rest.api.exceptions.ResponseNoChangeException;
import com.norrovan.csp.rest.controller.BaseController;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

@ValidateAccess
public class BaseMetadataEventController extends BaseController{ 
	 /**
	  * Obtained once at class load and shared by all requests; here it is used only to compute the
	  * ETag.
	  */
	 private static RestServiceManager restServiceManager = AppWorkManager.getRestServiceManager();
     
   // without eventId/eventName query parameters all events are returned, keyed by name
   @GET
   @Path("/")
  	public Response getEvent(@Context UriInfo info) throws ServiceAppException, ServiceServerException,
  		ResponseNoChangeException {
  	   String requestEtag = getRequestHeaderValue(HttpHeaders.IF_NONE_MATCH);
       Object etag = restServiceManager.getEtag(requestEtag, 
			appMetadataManager.getLatestCustomizationTimestamp());
       // Only the first value of each query parameter is used; repeated parameters are ignored.
       String eventId = info.getQueryParameters().getFirst("eventId");
  	   String eventName = info.getQueryParameters().getFirst("eventName");
	   if ((eventId == null) && (eventName == null)) {
	       Map<String, IEvent> eventMap = new LinkedHashMap<String, IEvent>();
	       // Events with the same name collapse to one entry, the last one read, at the position
	       // of the first.
	       for (IEvent iEvent : appMetadataManager.getEvents()) {
	           eventMap.put(iEvent.getName(), iEvent);
		   }
	       return Response.ok(eventMap).header(HttpHeaders.ETAG, etag).build();
	  }
	   IEvent iEvent = null;
		// When both parameters are present, eventId is used and eventName is ignored.
		if (eventId != null)
			iEvent = appMetadataManager.getEventById(eventId);
		else if (eventName != null)
			iEvent = appMetadataManager.getEventByName(eventName);
		if (iEvent != null) {
			return Response.ok(iEvent).header(HttpHeaders.ETAG, etag).build();
		}
		// Reached when the id or name matched no event.
		throw new ServiceServerException(RestMessageIdEnum.METADATA_EVENT_INVALID_IDENTIFIER);
   }
  
}
