package com.norrovan.csp.rest.controller.v1_0.ui;

import com.norrovan.csp.common.base.util.ValidateAccess;
import com.norrovan.csp.rest.controller.bases.ui.BaseUserController;

import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

/**
 * Csp平台-用户信息服务类
 * <p>
 *     此类封装了用户信息的相关业务服务，包括查询用户的相关应用App以及加入企业的记录等服务。
 * </p>
 */
@Path("/1.0/user")
@Produces(MediaType.APPLICATION_JSON)
@ValidateAccess
public class UserController extends BaseUserController {

}
