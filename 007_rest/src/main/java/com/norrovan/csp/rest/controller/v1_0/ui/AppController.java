package com.norrovan.csp.rest.controller.v1_0.ui;

import com.norrovan.csp.common.base.util.ValidateAccess;
import com.norrovan.csp.rest.controller.bases.ui.BaseAppController;

import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

/**
 * Csp平台-应用APP信息服务类
 * <p>
 *     此类封装了移动端应用APP的相关业务服务，包括查询App的相关信息
 * </p>
 */
@Path("/1.0/app")
@Produces(MediaType.APPLICATION_JSON)
@ValidateAccess
public class AppController extends BaseAppController {

}
