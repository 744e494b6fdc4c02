/*
 * Exposes REST endpoints for one application's scheduler data: job definitions, job triggers,
 * fired triggers and scheduler status. Every call goes through the shared static
 * SchedulerServiceManager, using the app id captured at class load and the inherited userId. Write
 * endpoints check that any appId in the body matches the current app, that names are alphanumeric,
 * that cron text parses and that a new name/group pair passes the service check, and only then
 * delegate. Adding a trigger can first create its job definition through the private
 * addJobDefinition helper, which the POST definition endpoint also uses. Status endpoints return
 * JSON strings built with a mapper carrying a Timestamp serializer.
 */
package com.norrovan.csp.rest.controller.bases.scheduler;

import com.norrovan.csp.appmanager.AppWorkManager;
import com.norrovan.csp.common.base.exception.RestMessageIdEnum;
import com.norrovan.csp.common.base.exception.ServiceAppException;
import com.norrovan.csp.common.base.exception.ServiceServerException;
import com.norrovan.csp.common.base.util.ValidateAccess;
import com.norrovan.csp.rest.api.exceptions.ResponseNoChangeException;
import com.norrovan.csp.rest.api.marshalling.SqlTimestampSerializer;
import com.norrovan.csp.rest.controller.BaseController;
import com.norrovan.csp.scheduler.api.service.SchedulerServiceManager;
import com.fasterxml.jackson.core.Version;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;

import java.io.StringWriter;
import java.sql.Timestamp;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

import org.apache.commons.lang3.StringUtils;
import org.quartz.CronExpression;

/**
 * Handle job data including job definition and job trigger
 */
@ValidateAccess
public class BaseJobDataController extends BaseController {

    /**
     * Static, so it is resolved once when the class loads and shared by every request.
     */
    private static SchedulerServiceManager schedulerService = AppWorkManager.getSchedulerServiceManager();
    /**
     * Fixed at class load, so every request handled here uses this one app id regardless of the
     * caller's context.
     */
    private static String appId = AppWorkManager.getCurrentAppId();

    /**
     * Get job definitions
     *
     * @param info UriInfo
     * @return List<Map<String, Object>>
     */
    @GET
    @Path("/jobDefinition/")
    public Response getJobDefinitions(@Context UriInfo info) throws Exception {
        // Absent parameter yields null, which is passed to the service as-is; the third argument
        // is also passed as null.
        String jobGroup = info.getQueryParameters().getFirst("jobGroup");
        List<Map<String, Object>> jobDefinitions = schedulerService.getJobDefinitions(appId, userId, null, jobGroup);
        return Response.ok(jobDefinitions).build();
    }

    /**
     * Add job definition
     *
     * @param jobDefinition Map<String, Object>
     * @param info          UriInfo
     * @return Map<String, Object>
     */
    @POST
    @Path("/jobDefinition")
    public Response addJobDefinition(Map<String, Object> jobDefinition, @Context UriInfo info) throws Exception {
        // All validation and the appId stamping happen in the private helper, so this endpoint and
        // trigger creation enforce the same rules.
        return Response.ok(addJobDefinition(jobDefinition)).build();
    }

    /**
     * Update job definition by id
     *
     * @param id            Long
     * @param jobDefinition Map<String, Object>
     * @param info          UriInfo
     * @return Map<String, Object>
     */
    @PUT
    @Path("/jobDefinition/{id}")
    public Response updateJobDefinition(@PathParam("id") Long id, Map<String, Object> jobDefinition, @Context UriInfo info) throws Exception {
        // Loaded first so that name, group and class fields missing from the body can fall back to
        // the stored values below.
        Map<String, Object> existingJobDefinition = schedulerService.getJobDefinition(appId, userId, id);
        //verify authority
        String applicationId = (String) jobDefinition.get("appId");
        // Only a mismatching appId is rejected; a body without appId passes, and unlike the add
        // path it is not stamped here.
        if (applicationId != null && !applicationId.equals(appId)) {
            throw new ServiceAppException(RestMessageIdEnum.JOB_DEFINITION_INVALID);
        }
        String jobName = (String) jobDefinition.get("jobName");
        if (jobName == null) {
            jobName = (String) existingJobDefinition.get("jobName");
        } else if (!StringUtils.isAlphanumeric(jobName)) {
            throw new ServiceAppException(RestMessageIdEnum.JOB_DEFINITION_INVALID);
        }
        String jobGroup = (String) jobDefinition.get("jobGroup");
        if (jobGroup == null) {
            jobGroup = (String) existingJobDefinition.get("jobGroup");
        } else if (!StringUtils.isAlphanumeric(jobGroup)) {
            // Same rule as the name: a supplied group must be non-empty letters and digits only.
            throw new ServiceAppException(RestMessageIdEnum.JOB_DEFINITION_INVALID);
        }
        String jobClassName = (String) jobDefinition.get("jobClassName");
        if (jobClassName == null) {
            // The class name gets no format check here; it is only used as input to the service
            // validation when the name or group changes.
            jobClassName = (String) existingJobDefinition.get("jobClassName");
        }
        // The definition's own unchanged name and group are not taken by another definition.
        boolean renamed = !jobName.equals(existingJobDefinition.get("jobName")) || !jobGroup.equals(existingJobDefinition.get("jobGroup"));
        // Example: stored "report"/"daily" renamed to "report2"/"daily" makes renamed true, so the
        // service must accept the new pair; an unchanged pair skips the check entirely.
        if (renamed && !schedulerService.isValidJobDefinition(appId, userId, jobName, jobGroup, jobClassName)) {
            throw new ServiceAppException(RestMessageIdEnum.JOB_DEFINITION_INVALID);
        }
        // The original body map is sent, not the merged name, group and class values, which were
        // used only for validation.
        jobDefinition = schedulerService.updateJobDefinition(appId, userId, id, jobDefinition);
        return Response.ok(jobDefinition).build();
    }

    /**
     * Delete job definition
     *
     * @param id   Long
     * @param info UriInfo
     */
    @DELETE
    @Path("/jobDefinition/{id}")
    public Response deleteJobDefinition(@PathParam("id") Long id, @Context UriInfo info) throws ServiceServerException, ServiceAppException, ResponseNoChangeException {

        // No appId or ownership check is done here; the id, appId and userId go straight to the
        // service.
        schedulerService.deleteJobDefinition(appId, userId, id);
        return Response.ok().build();
    }

    /**
     * Get job trigger
     *
     * @param info UriInfo
     * @return List<Map<String, Object>>
     */
    @GET
    @Path("/jobTrigger/")
    public Response getJobTriggers(@Context UriInfo info) throws ServiceAppException, ServiceServerException, ResponseNoChangeException {

        // Missing "triggerGroup" gives null, passed unchanged as the filter argument.
        String triggerGroup = info.getQueryParameters().getFirst("triggerGroup");
        List<Map<String, Object>> jobTriggers = schedulerService.getJobTriggers(appId, userId, null, triggerGroup);
        return Response.ok(jobTriggers).build();
    }

    /**
     * Add job trigger
     *
     * @param jobTrigger Map<String, Object>
     * @param info       UriInfo
     * @return Map<String, Object>
     */
    @POST
    @Path("/jobTrigger")
    public Response addJobTrigger(Map<String, Object> jobTrigger, @Context UriInfo info) throws ServiceAppException, ServiceServerException, ResponseNoChangeException {

        //verify authority
        String applicationId = (String) jobTrigger.get("appId");
        // Rejects a trigger that names another application before anything is created.
        if (applicationId != null && !applicationId.equals(appId)) {
            throw new ServiceAppException(RestMessageIdEnum.JOB_TRIGGER_INVALID);
        }
        // Stamps the current app so the stored trigger carries it even when the body omitted
        // appId.
        jobTrigger.put("appId", appId);

        //validate cron expression
        String cronExpression = (String) jobTrigger.get("cronExpression");
        // A null expression skips the check; otherwise Quartz must parse it, e.g. "0 0 12 * * ?"
        // is accepted.
        if (cronExpression != null && !CronExpression.isValidExpression(cronExpression)) {
            throw new ServiceAppException(RestMessageIdEnum.JOB_TRIGGER_INVALID);
        }

        //verify job definition
        Map<String, Object> jobDefinition = (LinkedHashMap<String, Object>) jobTrigger.get("jobDefinition");
        // A trigger must always carry a nested definition, either a reference by id or a new
        // definition to create.
        if (jobDefinition == null) {
            throw new ServiceAppException(RestMessageIdEnum.JOB_TRIGGER_INVALID);
        }
        // Small JSON numbers arrive as Integer from the body map, hence the cast. An id of 1 or
        // more loads the stored definition; a missing, zero or negative id creates a new one.
        Integer jobDefinitionId = (Integer) jobDefinition.get("id");
        if (jobDefinitionId != null && jobDefinitionId >= 1) {
            jobDefinition = schedulerService.getJobDefinition(appId, userId, new Long(jobDefinitionId));
        } else {
            jobDefinition = addJobDefinition(jobDefinition);
            // Only in the create branch is the nested object replaced by the new definition's id;
            // in the lookup branch the body's nested map is left as sent.
            jobTrigger.put("jobDefinition", jobDefinition.get("id"));
        }
        // Checked on the resolved definition, so a stored definition loaded by id must also belong
        // to the current app.
        applicationId = (String) jobDefinition.get("appId");
        if (applicationId != null && !applicationId.equals(appId)) {
            throw new ServiceAppException(RestMessageIdEnum.JOB_DEFINITION_INVALID);
        }
        //add job trigger
        String triggerName = (String) jobTrigger.get("triggerName");
        String triggerGroup = (String) jobTrigger.get("triggerGroup");
        // Unlike the update path, the name/group pair is always checked, since a new trigger has
        // no existing entry to match.
        if (!schedulerService.isValidJobTrigger(appId, userId, triggerName, triggerGroup)) {
            throw new ServiceAppException(RestMessageIdEnum.JOB_TRIGGER_INVALID);
        }
        jobTrigger = schedulerService.addJobTrigger(appId, userId, jobTrigger);
        return Response.ok(jobTrigger).build();
    }

    /**
     * Update job trigger
     *
     * @param id         Long
     * @param jobTrigger Map<String, Object>
     * @param info       UriInfo
     * @return Map<String, Object>
     */
    @PUT
    @Path("/jobTrigger/{id}")
    public Response updateJobTrigger(@PathParam("id") Long id, Map<String, Object> jobTrigger, @Context UriInfo info) throws Exception {
        //verify authority
        String applicationId = (String) jobTrigger.get("appId");

        // Same app check as on create, but the trigger's own appId is not stamped on update.
        if (applicationId != null && !applicationId.equals(appId)) {
            throw new ServiceAppException(RestMessageIdEnum.JOB_TRIGGER_INVALID);
        }
        //validate cron expression
        String cronExpression = (String) jobTrigger.get("cronExpression");
        if (cronExpression != null && !CronExpression.isValidExpression(cronExpression)) {
            throw new ServiceAppException(RestMessageIdEnum.JOB_TRIGGER_INVALID);
        }

        //verify job definition
        LinkedHashMap<String, Object> jobDefinition = (LinkedHashMap<String, Object>) jobTrigger.get("jobDefinition");
        // A nested definition is optional on update; when present, a missing appId is filled in
        // and a foreign one rejected.
        if (jobDefinition != null) {
            applicationId = (String) jobDefinition.get("appId");

            if (applicationId == null) {
                jobDefinition.put("appId", appId);
            } else if (!applicationId.equals(appId)) {
                throw new ServiceAppException(RestMessageIdEnum.JOB_DEFINITION_INVALID);
            }
        }
        // Loaded so an omitted trigger name or group can fall back to the stored value for the
        // rename check.
        Map<String, Object> existingJobTrigger = schedulerService.getJobTrigger(appId, userId, id);

        String triggerName = (String) jobTrigger.get("triggerName");
        if (triggerName == null) {
            triggerName = (String) existingJobTrigger.get("triggerName");
        }
        String triggerGroup = (String) jobTrigger.get("triggerGroup");
        if (triggerGroup == null) {
            triggerGroup = (String) existingJobTrigger.get("triggerGroup");
        }
        // Validation is skipped when name and group both equal the stored ones, so a trigger is
        // not rejected for clashing with itself.
        boolean renamed = !triggerName.equals(existingJobTrigger.get("triggerName")) || !triggerGroup.equals(existingJobTrigger.get("triggerGroup"));
        if (renamed && !schedulerService.isValidJobTrigger(appId, userId, triggerName, triggerGroup)) {
            throw new ServiceAppException(RestMessageIdEnum.JOB_TRIGGER_INVALID);
        }

        //update job trigger
        jobTrigger = schedulerService.updateJobTrigger(appId, userId, id, jobTrigger);
        // Returns the map the service produced, not the request body.
        return Response.ok(jobTrigger).build();
    }

    /**
     * Delete job trigger
     *
     * @param id   Long
     * @param info UriInfo
     */
    @DELETE
    @Path("/jobTrigger/{id}")
    public Response deleteJobTrigger(@PathParam("id") Long id, @Context UriInfo info) throws ServiceAppException, ServiceServerException, ResponseNoChangeException {

        // Only "true", in any letter case, requests a soft delete; an absent value or anything
        // else, such as "yes", gives a normal delete.
        String softDelete = info.getQueryParameters().getFirst("softDelete");
        schedulerService.deleteJobTrigger(appId, userId, id, softDelete != null && softDelete.equalsIgnoreCase("true") ? true : false);
        return Response.ok().build();
    }

    /**
     * Get fired triggers
     *
     * @param info
     * @return List<Map<String, Object>>
     */
    @GET
    @Path("/firedTrigger/")
    public Response getFiredJobTriggers(@Context UriInfo info) throws Exception {

        // Takes no query filters; only the app id and caller's userId scope the result.
        List<Map<String, Object>> firedTriggers = schedulerService.getFiredTriggers(appId, userId);
        return Response.ok(firedTriggers).build();
    }

    /**
     * Get current application scheduler status
     *
     * @return JSON string
     */
    @GET
    @Path("/application/status/current")
    public String getMyAppSchedulerStatus(@Context UriInfo info) throws Exception {

        // Serialized here into a String instead of being left to the JAX-RS provider, so Timestamp
        // values go through SqlTimestampSerializer.
        Map<String, Object> applicationStatus = schedulerService.getMyAppStatus(appId);
        StringWriter sw = new StringWriter();
        getObjectMapper().writeValue(sw, applicationStatus);
        return sw.toString();
    }

    /**
     * Get application scheduler status
     *
     * @return JSON string
     */
    @GET
    @Path("/application/status/")
    public String getApplicationSchedulerStatus(@Context UriInfo info) throws Exception {

        // No app id is passed, so this returns status for all applications, keyed by a string per
        // application.
        Map<String, Map<String, Object>> applicationStatus = schedulerService.getApplicationStatus();
        StringWriter sw = new StringWriter();
        getObjectMapper().writeValue(sw, applicationStatus);
        return sw.toString();
    }

    /**
     * Get system scheduler status
     *
     * @return JSON string
     */
    @GET
    @Path("/system/status/")
    public String getSystemSchedulerStatus(@Context UriInfo info) throws Exception {

        // Scheduler-wide status, independent of the current app and user.
        Map<String, Object> systemStatus = schedulerService.getSystemStatus();
        StringWriter sw = new StringWriter();
        getObjectMapper().writeValue(sw, systemStatus);
        return sw.toString();
    }

    /**
     * Starts from the mapper supplied by dataManager and registers a module mapping
     * java.sql.Timestamp to SqlTimestampSerializer; it runs on every status request.
     */
    private ObjectMapper getObjectMapper() {
        ObjectMapper mapper = dataManager.getCspObjectMapper();
        SimpleModule simpleModule = new SimpleModule("SimpleModule", new Version(1, 0, 0, null));
        simpleModule.addSerializer(Timestamp.class, new SqlTimestampSerializer());
        mapper.registerModule(simpleModule);
        return mapper;
    }

    /**
     * Add job definition
     *
     * @param jobDefinition Map<String, Object>
     * @return Map<String, Object>
     */
    private Map<String, Object> addJobDefinition(Map<String, Object> jobDefinition) {
        //verify authority
        String applicationId = (String) jobDefinition.get("appId");
        // Shared by the POST definition endpoint and trigger creation, so both reject a definition
        // naming another app.
        if (applicationId != null && !applicationId.equals(appId)) {
            throw new ServiceAppException(RestMessageIdEnum.JOB_DEFINITION_INVALID);
        }
        // Stamps the current app so the stored definition always carries it.
        jobDefinition.put("appId", appId);
        // Structured jobData, such as a nested map from JSON, is turned into a JSON string; a
        // value already a String is kept as-is.
        if (jobDefinition.get("jobData") != null && !(jobDefinition.get("jobData") instanceof String)) {
            jobDefinition.put("jobData", dataManager.toJSONString(jobDefinition.get("jobData")));
        }
        String jobName = (String) jobDefinition.get("jobName");
        // Null or empty names fail isAlphanumeric, so a new definition must always supply a name
        // and group.
        if (!StringUtils.isAlphanumeric(jobName)) {
            throw new ServiceAppException(RestMessageIdEnum.JOB_DEFINITION_INVALID);
        }
        String jobGroup = (String) jobDefinition.get("jobGroup");
        if (!StringUtils.isAlphanumeric(jobGroup)) {
            throw new ServiceAppException(RestMessageIdEnum.JOB_DEFINITION_INVALID);
        }
        String jobClassName = (String) jobDefinition.get("jobClassName");
        // The service decides whether this name, group and class combination can be created for
        // the app and user.
        if (!schedulerService.isValidJobDefinition(appId, userId, jobName, jobGroup, jobClassName)) {
            throw new ServiceAppException(RestMessageIdEnum.JOB_DEFINITION_INVALID);
        }
        // Returns the stored definition; trigger creation reads its "id" from this map.
        return schedulerService.addJobDefinition(appId, userId, jobDefinition);
    }
}
