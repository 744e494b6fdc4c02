/*
 * Runs a named query picked by the path segment, feeds it every query-string parameter, and
 * returns the result through the transformer chosen by getURI(0). The BoSession opened first is
 * handed to both the query and row expansion, and closed in a finally block whatever the outcome.
 */
package com.norrovan.csp.rest.controller.bases.bo;

import com.norrovan.csp.appmanager.AppWorkManager;
import com.norrovan.csp.bo.api.BoSession;
import com.norrovan.csp.bo.api.IBusinessObjectRowSet;
import com.norrovan.csp.bo.api.ReportingResult;
import com.norrovan.csp.common.base.exception.RestMessageIdEnum;
import com.norrovan.csp.common.base.exception.ServiceServerException;
import com.norrovan.csp.common.base.rest.RestRequest;
import com.norrovan.csp.common.base.util.ValidateAccess;
import com.norrovan.csp.rest.api.RestServiceManager;
import com.norrovan.csp.rest.api.common.ExpandMode;
import com.norrovan.csp.rest.api.restobjects.BORowRestObject;
import com.norrovan.csp.rest.controller.BaseController;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

@ValidateAccess
public class BaseBONameQueryDataController extends BaseController {
    private static RestServiceManager restServiceManager = AppWorkManager.getRestServiceManager();

    /**
     * Retrieves one query row set represented by queryName
     * 
     * @param queryName
     * @param info
     * @return
     * @throws Exception
     */
    @GET
    @Path("/{queryName}")
    public Response getQueryRowSetByQueryName(@PathParam(value = "queryName") String queryName,
                    @Context UriInfo info) throws Exception {

        // Only the first value of each parameter is kept, so ?region=N&region=S passes region=N;
        // every parameter name reaches the named query unfiltered.
        Map<String, String> params = new HashMap<String, String>();
        MultivaluedMap<String, String> queryParams = info.getQueryParameters();
        for (String k : queryParams.keySet()) {
            params.put(k, queryParams.getFirst(k));
        }

        Object queryRowSets = null;
        BoSession session = dalManager.getBoSession();
        Object result = null;
        try {
            queryRowSets = restServiceManager.getNamedQueryRowSet(session, queryName, params);
            // A null result is DATA_NOT_FOUND, thrown inside the try so the session still closes.
            if (queryRowSets == null) {
                throw new ServiceServerException(RestMessageIdEnum.DATA_NOT_FOUND);
            }

            // Two result kinds are accepted, and both are transformed with getURI(0). Any other
            // type is answered as DATA_NOT_FOUND; the session is closed on every path.
            if (queryRowSets instanceof ReportingResult) {
                result = getBORestTransformerFactory().getTransformer(getURI(0)).transform(
                                (ReportingResult) queryRowSets, new RestRequest(this.request));
            } else if (queryRowSets instanceof IBusinessObjectRowSet) {
                // Rows are converted flat: ExpandMode.None, with null BO name, expand list and
                // child specs.
                List<BORowRestObject> boRows = restServiceManager.getExpandedBORowSet(
                                (IBusinessObjectRowSet) queryRowSets, ExpandMode.None, null,
                                null, session, null);
                result = getBORestTransformerFactory().getTransformer(getURI(0)).transform(
                                boRows, new RestRequest(this.request));
            } else {
                throw new ServiceServerException(RestMessageIdEnum.DATA_NOT_FOUND);
            }
        } finally {
            dalManager.closeBoSession(session);
        }

        // The transformed result, of either kind, becomes the body of a 200 response.
        return Response.ok(result).build();
    }

}
