package com.norrovan.csp.rest.controller.v1_0.event;

import com.norrovan.csp.common.base.util.ValidateAccess;
import com.norrovan.csp.rest.controller.bases.event.BaseEventController;

import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

/**
 * Csp平台-消息
 *
 */
@Path("/1.0/event/")
@Produces(MediaType.APPLICATION_JSON)
@ValidateAccess
public class EventController extends BaseEventController{

    
}
