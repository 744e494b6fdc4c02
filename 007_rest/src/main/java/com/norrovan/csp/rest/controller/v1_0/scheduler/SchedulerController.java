package com.norrovan.csp.rest.controller.v1_0.scheduler;

import com.norrovan.csp.common.base.util.ValidateAccess;
import com.norrovan.csp.rest.controller.bases.scheduler.BaseSchedulerController;

import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

/**
 * 任务调度(Scheduler)
 *
 */
@Path("/1.0/scheduler/")
@Produces(MediaType.APPLICATION_JSON)
@ValidateAccess
public class SchedulerController extends BaseSchedulerController {


}
