package com.norrovan.csp.rest.controller.v1_0.ui;

import com.norrovan.csp.common.base.util.ValidateAccess;
import com.norrovan.csp.rest.controller.bases.ui.BaseDataController;

import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

/**
 * 移动客户端页面元数据JSON RESTFul 服务类
 * <p>
 *     手机端获取数据元数据定义的服务接口，比如分组定义、列表、详细、新建/修改实体定义等。
 * </p>
 */
@Path("/1.0/data")
@Produces(MediaType.APPLICATION_JSON)
@ValidateAccess
public class DataController extends BaseDataController {

}
