/*
 * Maps REST calls for data-authorization assignments onto a single dispatcher. Each handler copies
 * its path, query or body values into a positional parameter list and hands it, with a method
 * constant, to the shared service manager's process call. The meaning of each slot is fixed only
 * by its position, so the order of the add calls is the contract with the receiving method. Create
 * and read handlers return the processed result as JSON. Enable, disable, remove and modify return
 * an empty 200 response once process returns without throwing.
 */
package com.norrovan.csp.rest.controller.bases.dataauth;

import com.norrovan.csp.common.base.dataauth.Assignment;
import com.norrovan.csp.common.base.dataauth.DataAuthMgmtMethod;
import com.norrovan.csp.common.base.dataauth.DataAuthPrivilege;
import com.norrovan.csp.common.base.exception.ServiceAppException;
import com.norrovan.csp.common.base.exception.ServiceServerException;
import com.norrovan.csp.common.base.util.ValidateAccess;
import com.norrovan.csp.rest.restobjects.AssignmentDataRestRequest;
import com.norrovan.csp.rest.restobjects.AssignmentRestObject;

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
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;

@ValidateAccess
public class BaseAssignmentsController extends BaseDataauthController {
	
	@POST
	@Path("/user/{uid}")
	@Consumes({"application/json"})
	@Produces({"application/json"})
	public Response createUserAssignment(AssignmentDataRestRequest assignmentRestfulObj,@PathParam("uid") Long uid) throws ServiceAppException, ServiceServerException{
		logger.debug(" Start Create Assignment api with {} ", assignmentRestfulObj.toString());
		String entityName = assignmentRestfulObj.getEntityName();
		DataAuthPrivilege privilege = assignmentRestfulObj.getPrivilege();
		String condition = assignmentRestfulObj.getCondition();
		
		// The createAssignment slots are appId, entity name, user id, role id, privilege and
		// condition, and a user assignment leaves the role slot null; for POST /user/42 the list
		// is [appId, entityName, 42, null, privilege, condition].
		List<Object> params = new ArrayList<Object>();
		params.add(appId);
		params.add(entityName);
		params.add(uid);
		params.add(null);
		params.add(privilege);
		params.add(condition);
		Assignment assignment = (Assignment)restServiceManager.process(DataAuthMgmtMethod.createAssignment, params);
		return Response.ok(assignment).build();
	}
	
	@POST
	@Path("/role/{roleId}")
	@Consumes({"application/json"})
	@Produces({"application/json"})
	public Response createRoleAssignment(AssignmentDataRestRequest assignmentRestfulObj,@PathParam("roleId") Long roleId) throws ServiceAppException, ServiceServerException{
		logger.debug(" Start Create Assignment api with {} ", assignmentRestfulObj.toString());
		String entityName = assignmentRestfulObj.getEntityName();
		DataAuthPrivilege privilege = assignmentRestfulObj.getPrivilege();
		String condition = assignmentRestfulObj.getCondition();
		
		// Uses the same slot layout as the user variant, but with the user slot null and the role
		// id in slot four, so POST /role/7 yields [appId, entityName, null, 7, privilege,
		// condition].
		List<Object> params = new ArrayList<Object>();
		params.add(appId);
		params.add(entityName);
		params.add(null);
		params.add(roleId);
		params.add(privilege);
		params.add(condition);
		Assignment assignment = (Assignment)restServiceManager.process(DataAuthMgmtMethod.createAssignment, params);
		
		return Response.ok(assignment).build();
	}
	
	@PUT
	@Path("/{assignmentId}/enable")
	public Response enablePrivilegeCheckAtAssignmentLevel(@PathParam("assignmentId") Long assignmentId) throws ServiceAppException, ServiceServerException{
		debug(" start enable assignment by {}", assignmentId);
		List<Object> params = new ArrayList<Object>();
		// setAssignmentEnable takes the assignment id followed by the new flag; this handler and
		// the disable handler differ only in the Boolean they pass.
		params.add(assignmentId);
		params.add(Boolean.TRUE);
		restServiceManager.process(DataAuthMgmtMethod.setAssignmentEnable,params);
		return Response.ok().build();
	}
	
	@PUT
	@Path("/{assignmentId}/disable")
	public Response disablePrivilegeCheckAtAssignmentLevel(@PathParam("assignmentId") Long assignmentId) throws ServiceAppException, ServiceServerException{
		debug(" start disable assignment by {}", assignmentId);
		List<Object> params = new ArrayList<Object>();
		params.add(assignmentId);
		params.add(Boolean.FALSE);
		restServiceManager.process(DataAuthMgmtMethod.setAssignmentEnable,params);
		return Response.ok().build();
	}
	
	@DELETE
	@Path("/{assignmentId}")
	public Response removeAssignmentById(@PathParam("assignmentId") Long assignmentId) throws ServiceAppException, ServiceServerException{
		debug(" start remove assignment by {}", assignmentId);
		List<Object> params = new ArrayList<Object>();
		params.add(assignmentId);
		
		// The result of process is ignored, so success is signalled only by the absence of an
		// exception.
		restServiceManager.process(DataAuthMgmtMethod.removeAssignment, params);
		return Response.ok().build();
	}
	
	@PUT
	@Path("/{assignmentId}")
	@Consumes({"application/json"})
	public Response modifyAssignmentById(@PathParam("assignmentId") Long assignmentId,AssignmentDataRestRequest assignmentRestfulObj) throws ServiceAppException, ServiceServerException{
		// Only the condition is read from the body; an entity name or privilege sent in the same
		// body has no effect here.
		String condition = assignmentRestfulObj.getCondition();
		debug(" start modify assignment by {} on condition {}", assignmentId,condition);
		
		List<Object> params = new ArrayList<Object>();
		// modifyAssignment expects the id first and the new condition second.
		params.add(assignmentId);
		params.add(condition);
		restServiceManager.process(DataAuthMgmtMethod.modifyAssignment,params);
		
		return Response.ok().build();
	}
	
	@GET
	@Path("/{assignmentId}")
	@Produces({"application/json"})
	public Response getAssignmentById(@PathParam("assignmentId") Long assignmentId) throws ServiceAppException, ServiceServerException{
		AssignmentRestObject assignmentRestObject = null;
		debug(" start get assignment by Id: {} ", assignmentId);
		List<Object> params = new ArrayList<Object>();
		params.add(assignmentId);
		Assignment assignment = (Assignment)restServiceManager.process(DataAuthMgmtMethod.getAssignment,params);
		debug(" find assignment obj: {} ", assignment!=null?assignment.toString():" ");
		// When no assignment is found the response is still 200, carrying a null entity and so no
		// body. A found assignment is wrapped in its REST form rather than returned raw.
		if(assignment!=null){
			assignmentRestObject = new AssignmentRestObject(assignment);
		}
		
		return Response.ok(assignmentRestObject).build();
	}
	
	@GET
	@Path("/query/find")
	@Produces({"application/json"})
	public Response findAssignments(@QueryParam("privilege") DataAuthPrivilege dataPrivilege,@QueryParam("entityName") String entityName,@QueryParam("uid") Long uid, @QueryParam("roleId") Long roleId) throws ServiceAppException, ServiceServerException{
		debug(" start get assignments by query conditions {} ", request.getQueryString());
		// Every filter is optional, and a query parameter left out arrives as null and is passed
		// through in its slot; for example ?uid=5 gives [appId, null, 5, null, null].
		List<Object> params = new ArrayList<Object>();
		params.add(appId);
		params.add(entityName);
		params.add(uid);
		params.add(roleId);
		params.add(dataPrivilege);
		// The cast is unchecked, and the matches are returned as the Assignment objects process
		// gives, without conversion to AssignmentRestObject.
		Collection<Assignment> assignments = (Collection<Assignment>)restServiceManager.process(DataAuthMgmtMethod.listAssignments, params);
		return Response.ok(assignments).build();
	}
	
	@GET
	@Path("/query/findEffective")
	@Produces({"application/json"})
	public Response findAllEffectiveAssignments(@QueryParam("privilege") DataAuthPrivilege dataPrivilege,@QueryParam("entityName") String entityName, @QueryParam("assignmentId") Long assignmentId,@QueryParam("uid") Long uid, @QueryParam("roleId") Long roleId,@QueryParam("objectId") Long objId,@QueryParam("subordinateEnabled") Boolean subordinateEnabled) throws ServiceAppException, ServiceServerException{
		debug(" start find all effective assignments by query conditions {} ", request.getQueryString());
		List<Object> params = new ArrayList<Object>();
		// This is the same layout as findAssignments with subordinateEnabled, assignmentId and
		// objectId appended as slots six to eight.
		params.add(appId);
		params.add(entityName);
		params.add(uid);
		params.add(roleId);
		params.add(dataPrivilege);
		params.add(subordinateEnabled);
		params.add(assignmentId);
		params.add(objId);
		
		// Unlike getAssignmentById, the matches are sent back as raw Assignment objects.
		Collection<Assignment> assignments = (Collection<Assignment>)restServiceManager.process(DataAuthMgmtMethod.listEffectiveAssignments, params);
		return Response.ok(assignments).build();
	}
	
	@GET
	@Path("/query/findEntityIds")
	@Produces({"application/json"})
	public Response findAllEntityIds(@QueryParam("assignmentId") Long assignmentId, @QueryParam("privilege") DataAuthPrivilege dataAuthPrivilege, @QueryParam("uid") Long uid, @QueryParam("entityName") String entityName, @QueryParam("subordinateEnabled") Boolean isSubordinateEnabled) throws ServiceAppException, ServiceServerException{
		debug(" find all entity ids {} ... ", request.getQueryString() );
		List<Object> params = new ArrayList<Object>();
		// This layout differs from the two query handlers above: there is no role slot, and
		// privilege, assignment id and the subordinate flag fill slots four to six, as in [appId,
		// entityName, uid, privilege, assignmentId, subordinateEnabled].
		params.add(appId);
		params.add(entityName);
		params.add(uid);
		params.add(dataAuthPrivilege);
		params.add(assignmentId);
		params.add(isSubordinateEnabled);
		// The result is cast to a collection of Long ids and returned as a JSON array.
		Collection<Long> entityIds = (Collection<Long>)restServiceManager.process(DataAuthMgmtMethod.getEntityIdsFromAssignment, params);
		return Response.ok(entityIds).build();
	}
}
