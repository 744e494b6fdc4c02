/*
 * Exposes named-query definitions as JSON: either a map of queries, optionally limited to one BO,
 * or one query by name. Each IQuery from the shared RestServiceManager is wrapped in a
 * NamedQueryRestObject for the body. The class does not extend BaseController and opens no
 * BoSession.
 */
package com.norrovan.csp.rest.controller.bases.bo;

import com.norrovan.csp.appmanager.AppWorkManager;
import com.norrovan.csp.cmr.api.metadata.userschema.type.query.IQuery;
import com.norrovan.csp.common.base.exception.RestMessageIdEnum;
import com.norrovan.csp.common.base.exception.ServiceAppException;
import com.norrovan.csp.common.base.exception.ServiceServerException;
import com.norrovan.csp.common.base.util.ValidateAccess;
import com.norrovan.csp.rest.api.RestServiceManager;
import com.norrovan.csp.rest.restobjects.NamedQueryRestObject;

import java.util.HashMap;
import java.util.Map;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

@ValidateAccess
public class BaseBONamedQueryMetadataController {

    private static RestServiceManager restServiceManager = AppWorkManager.getRestServiceManager();

    /**
     * Get the list of queries of the BO given by the "boName" query parameter,
     * or of the whole app if it is absent
     * 
     * @param info
     * @return
     * @throws ServiceAppException
     * @throws ServiceServerException
     */
    @GET
    @Path("/")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getQueryList(@Context UriInfo info) throws ServiceAppException, ServiceServerException {

        // boName is an optional query parameter, not a path segment; when it is absent,
        // getAllQueries is used instead.
        String boName = info.getQueryParameters().getFirst("boName");
        Map<String, IQuery> queries = null;

        if (boName != null) {
            queries = restServiceManager.getQueriesByBOName(boName);
        } else {
            queries = restServiceManager.getAllQueries();
        }

        // A null map from either source is BO_RUNTIME_ERROR, while an empty map comes back as an
        // empty object.
        if (queries == null) {
            throw new ServiceServerException(RestMessageIdEnum.BO_RUNTIME_ERROR);
        }

        // Presized to the source map and keyed by the same query names, so "openOrders" maps to
        // its rest object; HashMap does not keep the source order.
        Map<String, NamedQueryRestObject> restQueries = new HashMap<String, NamedQueryRestObject>(queries.size());

        for (String name : queries.keySet()) {
            restQueries.put(name, new NamedQueryRestObject(queries.get(name)));
        }

        return Response.ok(restQueries).build();
    }

    /**
     * Get the query of specific query name.
     * 
     * @param queryName
     * @param info
     * @return
     * @throws ServiceAppException
     * @throws ServiceServerException
     */
    @GET
    @Path("/{queryName}")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getQueryByQueryName(@PathParam(value = "queryName") String queryName,
                    @Context UriInfo info) throws ServiceAppException, ServiceServerException {

        // An unknown name is reported as BO_RUNTIME_ERROR, a server error, not a not-found code;
        // queryName is passed on unchecked, null included.
        IQuery query = restServiceManager.getQueryByName(queryName);
        if (query == null) {
            throw new ServiceServerException(RestMessageIdEnum.BO_RUNTIME_ERROR);
        }

        return Response.ok(new NamedQueryRestObject(query)).build();
    }

}
