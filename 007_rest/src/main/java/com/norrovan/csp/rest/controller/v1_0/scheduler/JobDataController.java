package com.norrovan.csp.rest.controller.v1_0.scheduler;

import com.norrovan.csp.common.base.util.ValidateAccess;
import com.norrovan.csp.rest.controller.bases.scheduler.BaseJobDataController;

import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

/**
 * 定时调度框架-任务调度(JobData)
 *
 */
@Path("/1.0/jobdata/" )
@Produces(MediaType.APPLICATION_JSON)
@ValidateAccess
public class JobDataController extends BaseJobDataController {

}
