/*
 * Publishes the inherited picker endpoints at /1.0/metadata/picker with JSON as the class-level
 * response type; the class body adds nothing.
 */
package com.norrovan.csp.rest.controller.v1_0.bo;

import com.norrovan.csp.common.base.util.ValidateAccess;
import com.norrovan.csp.rest.controller.bases.bo.BaseBOPickerController;

import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

@ValidateAccess
@Path("/1.0/metadata/picker")
@Produces(MediaType.APPLICATION_JSON)
public class BOPickerController extends BaseBOPickerController{
	
	
}
