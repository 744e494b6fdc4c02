package com.norrovan.csp.rest.controller.bases.gql;

import com.norrovan.csp.appmanager.AppWorkManager;
import com.norrovan.csp.cmr.api.metadata.userschema.type.businessObject.IBusinessObject;
import com.norrovan.csp.common.base.exception.RestMessageIdEnum;
import com.norrovan.csp.common.base.exception.ServiceAppException;
import com.norrovan.csp.common.base.util.ValidateAccess;
import com.norrovan.csp.graphql.GqlManager;
import com.norrovan.csp.rest.controller.BaseController;

import graphql.ExecutionResult;
import graphql.GraphQL;
import graphql.execution.batched.BatchedExecutionStrategy;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;

@ValidateAccess
public abstract class BaseGqlController extends BaseController {
    /**
     * One GraphQL instance is shared by all requests. The refresh endpoints replace it so later
     * queries see the new schema. Each one reads the schema and installs it under one lock, so the
     * last to read it, which has seen every refresh before it, is the one left installed.
     */
    private static volatile GraphQL gql = new GraphQL(GqlManager.getSchema(), new BatchedExecutionStrategy());

    private static final String QUERY = "query";//必填
    private static final String ARGUMENTS = "variables";//选填

    @POST
    @Path("/")
    public Object queryByPost(Map<String, String> body) {

        String query = body.get(QUERY);
        String argString = body.get(ARGUMENTS);

        Map<String, Object> arguments = null;
        // On POST, variables arrive as a JSON string and are parsed into a map. A missing value
        // leaves them null.
        if (argString != null)
            arguments = AppWorkManager.getDataManager().fromJSONString(argString, Map.class);


        return query(query, arguments);
    }


    @GET
    @Path("/")
    public Response queryByGet(@QueryParam(QUERY) String query,
                               @QueryParam(ARGUMENTS) String argString) {
        // Like on POST, variables arrive as a JSON string: a query parameter cannot bind to a Map.
        Map<String, Object> arguments = null;
        if (argString != null)
            arguments = AppWorkManager.getDataManager().fromJSONString(argString, Map.class);
        return query(query, arguments);
    }

    private Response query(String query, Map<String, Object> arguments) {

        // A missing or empty query is rejected with the parameter name "query" and "no value".
        if (query == null || query.isEmpty()) {
            throw new ServiceAppException(RestMessageIdEnum.INVALID_PARAMETER,
                    Arrays.asList(QUERY, "no value").toArray());
        }

        // Execution always receives a non-null variables map.
        if (arguments == null)
            arguments = Collections.EMPTY_MAP;

        // Execution gets no root or context object.
        ExecutionResult result = gql.execute(query, (Object) null, arguments);
        return Response.ok(result).build();
    }

    /**
     * 刷新指定的schema
     *
     * @param boName 业务对象名
     */
    @GET
    @Path("/refresh/{boName}")
    public Response refreshbyBO(@PathParam("boName") String boName) {
        // The BO schema is refreshed before getSchema is read again. Otherwise the rebuilt
        // instance would keep the old schema.
        GqlManager.refreshBOSchema(boName);
        synchronized (BaseGqlController.class) {
            gql = new GraphQL(GqlManager.getSchema(), new BatchedExecutionStrategy());
        }
        return Response.noContent().build();
    }

    /**
     * 刷新指定实体对象所属业务对象的schema
     *
     * @param eoName 实体对象名
     */
    @GET
    @Path("/refreshbyeo/{eoName}")
    public Response refreshByEO(@PathParam("eoName") String eoName) {

        // One EO can belong to several BOs, and each one is refreshed. When the lookup returns
        // null, nothing is refreshed but the instance is still rebuilt.
        List<IBusinessObject> bos = AppWorkManager.getAppMetadataManager().getBusinessObjectsByEOName(eoName);
        if (bos != null) {
            for (IBusinessObject bo : bos) {
                GqlManager.refreshBOSchema(bo.getName());
            }
        }

        synchronized (BaseGqlController.class) {
            gql = new GraphQL(GqlManager.getSchema(), new BatchedExecutionStrategy());
        }
        return Response.noContent().build();
    }
}
