package com.norrovan.csp.rest.controller.v1_0.gql;

import com.norrovan.csp.common.base.util.ValidateAccess;
import com.norrovan.csp.rest.controller.bases.gql.BaseGqlController;

import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

/**
 * Gql查询，查询数据
 */
@Path("/1.0/gql" )
@Produces({ MediaType.APPLICATION_JSON } )
@ValidateAccess
public class GqlController extends BaseGqlController{

}
