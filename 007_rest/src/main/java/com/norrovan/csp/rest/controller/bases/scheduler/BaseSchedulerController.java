/*
 * Exposes a single GET endpoint that asks the shared scheduler service to refire misfired job
 * triggers and returns the resulting name-to-name map as the response body.
 */
package com.norrovan.csp.rest.controller.bases.scheduler;

import com.norrovan.csp.appmanager.AppWorkManager;
import com.norrovan.csp.common.base.util.ValidateAccess;
import com.norrovan.csp.rest.controller.BaseController;
import com.norrovan.csp.scheduler.api.service.SchedulerServiceManager;

import java.util.LinkedHashMap;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.UriInfo;

/**
 * Handle scheduler requests including refire misfire
 */
@ValidateAccess
public class BaseSchedulerController extends BaseController {

    private static SchedulerServiceManager schedulerService = AppWorkManager.getSchedulerServiceManager();

    /**
     * Refire misfired job triggers
     */
    @GET
    @Path("/handleMisfire/")
    public LinkedHashMap<String, String> handleMisfire(@Context UriInfo info) throws Exception {

        // Read from the request's rest context on each call rather than fixed at class load.
        String appId = getRestContext().getAppId();
        LinkedHashMap<String, String> refiredJobs = schedulerService.handleMisfire(appId, userId);
        return refiredJobs;
    }
}
