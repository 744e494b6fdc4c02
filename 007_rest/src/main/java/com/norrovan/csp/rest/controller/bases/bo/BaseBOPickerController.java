/*
 * Serves picker definitions as JSON. One endpoint returns the map that getAllPickers gives, keyed
 * by name. The other looks up a single picker by the name in its path. Both read through one
 * static manager reference and turn a missing result into an exception rather than an empty body.
 */
package com.norrovan.csp.rest.controller.bases.bo;

import com.norrovan.csp.appmanager.AppWorkManager;
import com.norrovan.csp.cmr.api.metadata.userschema.type.picker.IPicker;
import com.norrovan.csp.common.base.exception.RestMessageIdEnum;
import com.norrovan.csp.common.base.exception.ServiceAppException;
import com.norrovan.csp.common.base.exception.ServiceServerException;
import com.norrovan.csp.common.base.util.ValidateAccess;
import com.norrovan.csp.rest.api.RestServiceManager;
import com.norrovan.csp.rest.controller.BaseController;

import java.util.Map;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

@ValidateAccess
public class BaseBOPickerController extends BaseController {

	/**
	 * Resolved once when the class loads and shared by every instance of this controller.
	 */
	private static RestServiceManager restServiceManager = AppWorkManager.getRestServiceManager();
	
	@GET
	@Path("/")
	@Produces({"application/json"})
	public Response getPickerList(@Context UriInfo info) throws ServiceAppException, ServiceServerException{
		Map<String , IPicker> pickerCollection = restServiceManager.getAllPickers();
		// A null map is treated as a server-side failure, not as an empty picker list.
		if(pickerCollection == null){
			throw new ServiceServerException(RestMessageIdEnum.BO_RUNTIME_ERROR);
		}
			
		return Response.ok(pickerCollection).build();
	}
	
	@GET
	@Path("/{pickerName}")
	@Produces({"application/json"})
	public Response getPickerByName(@PathParam("pickerName") String pickerName) throws ServiceAppException, ServiceServerException{
		if(pickerName == null){
			throw new ServiceAppException(RestMessageIdEnum.DATA_INVALID_IDENTIFIER);
		}
		
		IPicker picker = restServiceManager.getPickerByName(pickerName);
		// An unknown name gets the same application error as a null name, so callers cannot tell
		// the two cases apart by the message id.
		if(picker == null){
			throw new ServiceAppException(RestMessageIdEnum.DATA_INVALID_IDENTIFIER);
		}
		return Response.ok(picker).build();
	}
}
