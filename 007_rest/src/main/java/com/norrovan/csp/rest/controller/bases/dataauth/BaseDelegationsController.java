/*
 * Exposes data-authorization delegations over REST by packing request values into positional
 * parameter lists for the shared service manager's process call. Create, get and query return the
 * processed result as JSON. Delete and the four state switches return an empty 200 once process
 * completes. Each delegation has two separate flags, active and enable, and each is toggled
 * through its own method constant using the same id-then-Boolean layout.
 */
package com.norrovan.csp.rest.controller.bases.dataauth;

import com.norrovan.csp.common.base.dataauth.DataAuthDelegation;
import com.norrovan.csp.common.base.dataauth.DataAuthMgmtMethod;
import com.norrovan.csp.common.base.exception.RestMessageIdEnum;
import com.norrovan.csp.common.base.exception.ServiceAppException;
import com.norrovan.csp.common.base.exception.ServiceServerException;
import com.norrovan.csp.common.base.util.ValidateAccess;
import com.norrovan.csp.rest.api.marshalling.DateTimeUtil;
import com.norrovan.csp.rest.restobjects.DelegationDataRestRequest;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;

@ValidateAccess
public class BaseDelegationsController extends BaseDataauthController{
	
	@POST
	@Path("/")
	@Consumes({"application/json"})
	public Response createDelegation(DelegationDataRestRequest delegationDataRestRequest) throws ServiceAppException, ServiceServerException{
		debug(" start create delegation data auth obj.... {}",delegationDataRestRequest.getStartTimeStamp());
		
		List<Object> params = new ArrayList<Object>();
		// The createDelegation slots are appId, delegator, delegatee, start and end, with the
		// timestamps passed in whatever form the request object returns them.
		params.add(appId);
		params.add(delegationDataRestRequest.getDelegator());
		params.add(delegationDataRestRequest.getDelegatee());
		params.add(delegationDataRestRequest.getStartTimeStamp());
		params.add(delegationDataRestRequest.getEndTimeStamp());
		DataAuthDelegation delegation = (DataAuthDelegation)restServiceManager.process(DataAuthMgmtMethod.createDelegation,params);
		return Response.ok(delegation).build();
	}
	
	@DELETE
	@Path("/{delegationId}")
	public Response deleteDelegation(@PathParam("delegationId") Long delegationId) throws ServiceAppException, ServiceServerException{
		debug(" start delete delegation Id...... {} ",delegationId);
		
		List<Object> params = new ArrayList<Object>();
		params.add(delegationId);
		// The process result is discarded, so a delete reports 200 whenever no exception is
		// thrown.
		restServiceManager.process(DataAuthMgmtMethod.removeDelegation,params);
		return Response.ok().build();
	}
	
	@PUT
	@Path("/{delegationId}/activate")
	public Response activateDelegation(@PathParam("delegationId") Long delegationId) throws ServiceAppException, ServiceServerException{
		debug(" activate delegation for delegation Id {} ",delegationId);
		List<Object> params = new ArrayList<Object>();
		// Activation and deactivation share setDelegationActive and differ only in the Boolean,
		// which is TRUE here.
		params.add(delegationId);
		params.add(Boolean.TRUE);
		restServiceManager.process(DataAuthMgmtMethod.setDelegationActive,params);
		return Response.ok().build();
	}
	
	@PUT
	@Path("/{delegationId}/deactivate")
	public Response deactivateDelegation(@PathParam("delegationId") Long delegationId) throws ServiceAppException, ServiceServerException{
		debug(" deactivate delegation for delegation Id {} ",delegationId);
		List<Object> params = new ArrayList<Object>();
		params.add(delegationId);
		params.add(Boolean.FALSE);
		restServiceManager.process(DataAuthMgmtMethod.setDelegationActive,params);
		return Response.ok().build();
	}
	
	@PUT
	@Path("/{delegationId}/enable")
	public Response enableDelegation(@PathParam("delegationId") Long delegationId) throws ServiceAppException, ServiceServerException{
		debug(" enable delegation for delegation Id {} ",delegationId);
		List<Object> params = new ArrayList<Object>();
		// Enable and disable use setDelegationEnable, which is separate from the active flag
		// toggled by the two handlers above.
		params.add(delegationId);
		params.add(Boolean.TRUE);
		restServiceManager.process(DataAuthMgmtMethod.setDelegationEnable,params);
		return Response.ok().build();
	}
	
	@PUT
	@Path("/{delegationId}/disable")
	public Response disableDelegation(@PathParam("delegationId") Long delegationId) throws ServiceAppException, ServiceServerException{
		debug(" disable delegation for delegation Id {} ",delegationId);
		List<Object> params = new ArrayList<Object>();
		params.add(delegationId);
		params.add(Boolean.FALSE);
		restServiceManager.process(DataAuthMgmtMethod.setDelegationEnable,params);
		return Response.ok().build();
	}
	
	@GET
	@Path("/{delegationId}")
	public Response getDelegationById(@PathParam("delegationId") Long delegationId) throws ServiceAppException, ServiceServerException{
		debug(" get delegation for delegation Id {} ",delegationId);
		List<Object> params = new ArrayList<Object>();
		params.add(delegationId);
		// A missing delegation is not turned into an error here, so the 200 response then carries
		// a null entity.
		DataAuthDelegation delegationObj = (DataAuthDelegation)restServiceManager.process(DataAuthMgmtMethod.getDelegation,params);
		return Response.ok(delegationObj).build();
	}
	
	@GET
	@Path("/query/find")
	public Response findAllDelegationsByCondition(@QueryParam("delegatee") Long delegatee,@QueryParam("delegator") Long delegator,@QueryParam("startTime") String startTimeStr,@QueryParam("endTime") String endTimeStr,@QueryParam("enabled") Boolean enabled,@QueryParam("activated") Boolean activated) throws ServiceAppException, ServiceServerException{
		debug(" find all delegations {} ... ",request.getQueryString());
		// Each bound stays null when its parameter is omitted, so the query can be open-ended on
		// either side.
		Timestamp startTime = null;
		Timestamp endTime = null;
		try{
			if(startTimeStr != null){
				startTime = DateTimeUtil.getValueFromDateString(startTimeStr);
			}
			if(endTimeStr != null){
				endTime = DateTimeUtil.getValueFromDateString(endTimeStr);
			}
		}catch(IllegalArgumentException e){
			// A date string that the parser rejects with IllegalArgumentException becomes an
			// application error carrying the parser's message, so the client sees a query error
			// rather than a server failure.
			throw new ServiceAppException(RestMessageIdEnum.DATA_AUTH_QUERY_ERROR,new Object[]{e.getLocalizedMessage()});
		}
		
		List<Object> params = new ArrayList<Object>();
		// Delegator comes before delegatee here even though the method declares them the other way
		// round. The list order, not the parameter order, fixes the slots: appId, delegator,
		// delegatee, start, end, enabled, activated.
		params.add(appId);
		params.add(delegator);
		params.add(delegatee);
		params.add(startTime);
		params.add(endTime);
		params.add(enabled);
		params.add(activated);
		Collection<DataAuthDelegation> delegations = (Collection<DataAuthDelegation>)restServiceManager.process(DataAuthMgmtMethod.listDelegation,params);
		return Response.ok(delegations).build();
	}
}
