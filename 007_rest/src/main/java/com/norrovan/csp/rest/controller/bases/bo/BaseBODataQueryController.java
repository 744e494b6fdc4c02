/*
 * Read-only REST endpoints over business objects: row counts, row sets, one row by id, the child
 * rows of one parent row, reports, statistics and picker row sets. Most endpoints follow the same
 * steps. They check the path and query parameters, open a BoSession from dalManager and run the
 * work through the shared RestServiceManager. Then they turn the rows or result into the response
 * body with a transformer chosen by a getURI index, and close the session in a finally block. The
 * report path also wraps its query in a tranxManager transaction. Bad input surfaces as
 * ServiceAppException, and an empty lookup as ServiceServerException.
 */
package com.norrovan.csp.rest.controller.bases.bo;

import com.norrovan.csp.appmanager.AppWorkManager;
import com.norrovan.csp.bo.api.BoSession;
import com.norrovan.csp.bo.api.IBindVariable;
import com.norrovan.csp.bo.api.IBusinessObjectHome;
import com.norrovan.csp.bo.api.IBusinessObjectRow;
import com.norrovan.csp.bo.api.IBusinessObjectRowSet;
import com.norrovan.csp.bo.api.IQueryCriteria;
import com.norrovan.csp.bo.api.ISimpleCriterion;
import com.norrovan.csp.bo.api.OperatorEnum;
import com.norrovan.csp.bo.api.ReportingResult;
import com.norrovan.csp.bo.api.exception.BOExceptionUtils;
import com.norrovan.csp.common.base.exception.RestMessageIdEnum;
import com.norrovan.csp.common.base.exception.ServiceAppException;
import com.norrovan.csp.common.base.exception.ServiceServerException;
import com.norrovan.csp.common.base.json.JSONException;
import com.norrovan.csp.common.base.json.JSONObject;
import com.norrovan.csp.common.base.rest.RestRequest;
import com.norrovan.csp.common.base.util.TransactionTracker;
import com.norrovan.csp.common.base.util.ValidateAccess;
import com.norrovan.csp.rest.api.RestServiceManager;
import com.norrovan.csp.rest.api.common.ExpandMode;
import com.norrovan.csp.rest.api.restobjects.BORowRestObject;
import com.norrovan.csp.rest.api.restobjects.BOStatsRestObject;
import com.norrovan.csp.rest.controller.BaseController;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

@ValidateAccess
public class BaseBODataQueryController extends BaseController {

    /**
     * Fetched once at class initialisation and shared by every instance and request; each endpoint
     * reaches the BO layer through it.
     */
    private static RestServiceManager restServiceManager = AppWorkManager.getRestServiceManager();

    /**
     * Reterieve the count of BO Rows who satisfied input querySpec
     * 
     * If querySpec is not input all the rows of the requested BO will be
     * counted.
     * 
     * @param boName
     * @param info
     * @return
     * @throws Exception
     */
    @GET
    @Path("/{boName}/$count")
    public LinkedHashMap<String, Integer> getBORowSetCount(@PathParam(value = "boName") String boName,
            @Context UriInfo info) throws Exception {
        // The $select check runs before the session is opened, so a refused request never acquires
        // one.
        validateParams(info);
        if (boName == null) {
            throw new ServiceAppException(RestMessageIdEnum.BO_NAME_INVALID);
        }

        // An absent boQuerySpec gives null, which is passed unchanged to rowCountQuery.
        String jsonQuerySpec = info.getQueryParameters().getFirst("boQuerySpec");
        BoSession cspSession = dalManager.getBoSession();
        Integer rowCount;
        try {
            // Only the primary home for the name is used; an unknown name gives a null home and
            // the same BO_NAME_INVALID as a missing path segment, and the finally still closes the
            // session.
            IBusinessObjectHome boHome = boManager.getPrimaryBusinessObjectHome(boName);
            if (boHome == null) {
                throw new ServiceAppException(RestMessageIdEnum.BO_NAME_INVALID);
            }

            rowCount = restServiceManager.rowCountQuery(cspSession, boHome, jsonQuerySpec);
        } finally {
            dalManager.closeBoSession(cspSession);
        }

        // The body holds a single entry, so 17 matching rows give count → 17.
        LinkedHashMap<String, Integer> countMap = new LinkedHashMap<String, Integer>();
        countMap.put("count", rowCount);
        return countMap;
    }

    /**
     * Reterieve a set of BO Rows based on optional querySpec.
     * 
     * If querySpec is not input all the rows of the requested BO will be
     * returned.
     * 
     * @param boName
     * @param expandMode
     * @param expandBONameParam
     * @param info
     * @return
     * @throws Exception
     */
    @GET
    @Path("/{boName}/")
    public Response getBORowSet(@PathParam(value = "boName") String boName, @QueryParam(value = "$expandMode") ExpandMode expandMode, @QueryParam("$expand") String expandBONameParam, @Context UriInfo info)
            throws Exception {

        validateParams(info);
        if (boName == null) {
            throw new ServiceAppException(RestMessageIdEnum.BO_NAME_INVALID);
        }

        String jsonQuerySpec = info.getQueryParameters().getFirst("boQuerySpec");
        // Both specs are optional; $childQuerySpecs is not applied to the top-level query but
        // passed raw to the expansion step.
        String childQuerySpec = info.getQueryParameters().getFirst("$childQuerySpecs");

        IBusinessObjectRowSet rowSet = null;
        BoSession session = dalManager.getBoSession();
        List<BORowRestObject> retBORows = new ArrayList<BORowRestObject>();
        Object result = null;

        try {
            // make the query
            rowSet = restServiceManager.query(session, boName, jsonQuerySpec);

            // get the expanded row set
            retBORows = restServiceManager.getExpandedBORowSet(rowSet, expandMode, boName, expandBONameParam, session, childQuerySpec);

            // transform the result based on request
            result = getBORestTransformerFactory().getTransformer(getURI(0)).transform(retBORows, new RestRequest(this.request));
        } finally {
            // The session is closed only after expansion and transformation, because
            // getExpandedBORowSet receives the session as an argument; also on failure.
            dalManager.closeBoSession(session);
        }
        // Whatever the transformer returned is wrapped unchanged in a 200 response.
        return Response.ok(result).build();
    }

    /**
     * Reterieve one BO Row by its id and optional querySpec.
     * 
     * @param boName
     * @param id
     *            - mandatory
     * @param expandMode
     * @param expandBONameParam
     * @param childQuerySpec
     * @param info
     * @return
     * @throws Exception
     */
    @GET
    @Path("/{boName}/{id}/")
    public Response getBORow(@PathParam(value = "boName") String boName, @PathParam(value = "id") Long id, @QueryParam(value = "$expandMode") ExpandMode expandMode, @QueryParam("$expand") String expandBONameParam, @QueryParam("$childQuerySpecs") String childQuerySpec, @Context UriInfo info)
            throws Exception {

        validateParams(info);
        if (boName == null) {
            throw new ServiceAppException(RestMessageIdEnum.BO_NAME_INVALID);
        }
        if (id == null) {
            throw new ServiceAppException(RestMessageIdEnum.DATA_INVALID_IDENTIFIER);
        }

        String boQuerySpec = info.getQueryParameters().getFirst("boQuerySpec");

        // if boQuerySpec's absent in request
        // compose the query spec and create JSON string
        if (boQuerySpec == null || boQuerySpec.isEmpty()) {
            // Builds a one-variable bind list and an id-equals criterion, then has boManager
            // serialise them into a JSON query spec, so both branches hand
            // restServiceManager.query a string.
            List<IBindVariable> bindVars = new ArrayList<IBindVariable>();
            IBindVariable bindVar = boManager.createBindVariable("id", id);
            bindVars.add(bindVar);

            ISimpleCriterion criterion = boManager.createSimpleCriterion("find by id", "id", OperatorEnum.EQUAL, bindVars);

            IQueryCriteria criteria = boManager.createQueryCriteria("find by id", criterion);

            boQuerySpec = boManager.convertQuerySpecToJSON(criteria, bindVars);

            // if boQuerySpec's present in request
            // replace its "Criteria" with one matching the id
        } else {
            // For id 42 this yields {"Values":["42"],"FieldName":"id","Operator":"eq"}; the
            // client's other top-level keys stay as sent.
            String criteria = "{\"Values\":[\"" + String.valueOf(id) + "\"]," +
                    "\"FieldName\":\"id\"," +
                    "\"Operator\":\"eq\"}";
            JSONObject jsonObj = null;
            try {
                // A spec that does not parse is reported as BO_QUERY_SPEC_ERROR with the parser's
                // message, before any session is opened.
                jsonObj = dataManager.createJSONObject(boQuerySpec);
            } catch (JSONException e) {
                throw new ServiceAppException(RestMessageIdEnum.BO_QUERY_SPEC_ERROR, new Object[] { e.getLocalizedMessage() });
            }
            jsonObj.put("Criteria", dataManager.createJSONObject(criteria));

            boQuerySpec = jsonObj.toString();
        }

        Object retJsonObj = null;
        IBusinessObjectRow boRow = null;
        BoSession session = dalManager.getBoSession();
        try {
            IBusinessObjectRowSet rowSet = restServiceManager.query(session, boName, boQuerySpec);

            // Only the first row is used; any further rows matching the spec are ignored.
            if (rowSet.size() > 0) {
                boRow = rowSet.getRow(0);
                retJsonObj = getBORestTransformerFactory().getTransformer(getURI(1)).transform
                        (restServiceManager.getExpandedBORow(boRow, expandMode, boName, expandBONameParam, childQuerySpec, session), new RestRequest(this.request));
                return Response.ok(retJsonObj).build();
            } else {
                // An empty result splits in two. If rowExists, run on the same open session, finds
                // the id, the answer is DATA_AUTH_PERMISSION_DENIED. Otherwise it is
                // BO_ROW_NOT_FOUND with the id as message argument.
                if (rowExists(session, boName, id)) {
                    throw new ServiceAppException(RestMessageIdEnum.DATA_AUTH_PERMISSION_DENIED);
                } else {
                    throw new ServiceAppException(RestMessageIdEnum.BO_ROW_NOT_FOUND, new String[] { String.valueOf(id) });
                }
            }
        } finally {
            // The return sits inside the try, so this closes the session on all three outcomes,
            // success included.
            dalManager.closeBoSession(session);
        }
    }

    /**
     * Checks existence by boName and id alone, without the request's query spec.
     */
    private boolean rowExists(BoSession session, String boName, Long id) {
        return restServiceManager.rowExists(session, boName, id);
    }

    /**
     * Reterieve a set of child BO Rows based on its parent row id and optional querySpec.
     * Throws DATA_NOT_FOUND if the parent row doesn't exist.
     * 
     * @param boName
     * @param id
     *            - mandatory
     * @param childBOName
     * @param info
     *            , the querySpec here only works on child BO
     * @return
     * @throws Exception
     */
    @GET
    @Path("/{boName}/{id}/{childBOName}")
    public Response getChildBORowSet(@PathParam(value = "boName") String boName, @PathParam(value = "id") Long id, @PathParam(value = "childBOName") String childBOName, @Context UriInfo info)
            throws Exception {

        validateParams(info);
        if (boName == null) {
            throw new ServiceAppException(RestMessageIdEnum.BO_NAME_INVALID);
        }
        if (id == null) {
            throw new ServiceAppException(RestMessageIdEnum.DATA_INVALID_IDENTIFIER);
        }
        if (childBOName == null) {
            throw new ServiceAppException(RestMessageIdEnum.INVALID_PARAMETER);
        }

        this.getRestContext().getAppId();
        // This client spec is applied only to the child rows, never to the parent lookup.
        String boQuerySpec = info.getQueryParameters().getFirst("boQuerySpec");

        IBusinessObjectRowSet childRowSet = null;
        BoSession session = dalManager.getBoSession();
        Object result = null;

        // the query prepare to parent
        List<IBindVariable> bindVars = new ArrayList<IBindVariable>();
        // The parent is looked up by id alone, with a spec built the same way as getBORow's
        // default branch.
        IBindVariable bindVar = boManager.createBindVariable("id", id);
        bindVars.add(bindVar);
        ISimpleCriterion criterion = boManager.createSimpleCriterion("find by id", "id", OperatorEnum.EQUAL, bindVars);
        IQueryCriteria criteria = boManager.createQueryCriteria("find by id", criterion);
        String jsonQuerySpec = boManager.convertQuerySpecToJSON(criteria, bindVars);

        try {
            // do the query
            IBusinessObjectRowSet rowSet = restServiceManager.query(session, boName, jsonQuerySpec);
            // A missing parent gives DATA_NOT_FOUND, not the not-found or permission split that
            // getBORow makes.
            if (rowSet.size() == 0) {
                throw new ServiceAppException(RestMessageIdEnum.DATA_NOT_FOUND);
            }

            // get the children
            IBusinessObjectRow boRow = rowSet.getRow(0);
            // Children are read from the first parent row through the same session.
            childRowSet = boRow.getChildRowSet(session, childBOName, boQuerySpec);

            // Child rows are not expanded: ExpandMode.None, with no expand list and no child
            // specs.
            List<BORowRestObject> retBORows = restServiceManager.getExpandedBORowSet(childRowSet, ExpandMode.None, boName, null, session, null);

            result = getBORestTransformerFactory().getTransformer(getURI(2)).transform(retBORows, new RestRequest(this.request));
        } finally {
            dalManager.closeBoSession(session);
        }
        return Response.ok(result).build();
    }

    @GET
    @Path("/{boName}/report")
    public Response getReport(@PathParam("boName") String boName, @Context UriInfo info) throws Exception {

        // Both specs arrive as raw JSON strings; getReportCommon checks them.
        String jsonQuerySpec = info.getQueryParameters().getFirst("jsonQuerySpec");
        String jsonReportSpec = info.getQueryParameters().getFirst("jsonReportSpec");
        return getReportCommon(boName, jsonQuerySpec, jsonReportSpec, 2);
    }

    @GET
    @Path("/{boName}/stats")
    public Response getStats(@PathParam("boName") String boName, @Context UriInfo info) throws Exception {

        validateParams(info);

        String jsonQuerySpec = info.getQueryParameters().getFirst("jsonQuerySpec");
        return getStatsCommon(boName, jsonQuerySpec);
    }

    @GET
    @Path("/picker/{pickerName}/overwrite")
    public Response getPickerRowSetsByPickerNameWithOverwrite(@PathParam("pickerName") String pickerName, @Context UriInfo info) throws Exception {

        validateParams(info);

        String jsonQuerySpec = info.getQueryParameters().getFirst("jsonQuerySpec");
        // The only differences from the sibling route are overwrite true instead of false and the
        // getURI index.
        return getPickerRowSetsCommon(null, pickerName, jsonQuerySpec, true, 3);
    }

    @GET
    @Path("/picker/{pickerName}")
    public Response getPickerRowSetsByPickerName(@PathParam("pickerName") String pickerName, @Context UriInfo info) throws Exception {

        validateParams(info);

        String jsonQuerySpec = info.getQueryParameters().getFirst("jsonQuerySpec");
        return getPickerRowSetsCommon(null, pickerName, jsonQuerySpec, false, 2);
    }

    @GET
    @Path("/{boName}/pickerref/{pickerRefName}/overwrite")
    public Response getPickerRowSetsByPickerRefNameWithOverwrite(@PathParam("boName") String boName, @PathParam("pickerRefName") String pickerRefName, @Context UriInfo info) throws Exception {
        // Always throws IllegalStateException; the route is mapped but serves nothing.
        throw new IllegalStateException("Picker Ref is no longer supported");

    }

    @GET
    @Path("/{boName}/pickerref/{pickerRefName}")
    public Response getPickerRowSetsByPickerRefName(@PathParam("boName") String boName, @PathParam("pickerRefName") String pickerRefName, @Context UriInfo info) throws Exception {
        throw new IllegalStateException("Picker Ref is no longer supported");
    }

    private Response getReportCommon(String boName, String jsonQuerySpec, String jsonReportSpec, int parameterNum) throws Exception {

        if (boName == null) {
            throw new ServiceAppException(RestMessageIdEnum.BO_NAME_INVALID);
        }
        // The report spec is mandatory and must be valid JSON; the query spec may be null but must
        // be valid when present.
        if (jsonReportSpec == null || dataManager.isValidJsonString(jsonReportSpec) == false) {
            throw new ServiceAppException(RestMessageIdEnum.BO_REPORT_SPEC_ERROR);
        }
        if (jsonQuerySpec != null && dataManager.isValidJsonString(jsonQuerySpec) == false) {
            throw new ServiceAppException(RestMessageIdEnum.BO_QUERY_SPEC_ERROR);
        }

        ReportingResult reportingResult = null;
        BoSession cspSession = dalManager.getBoSession();
        try {
            // Begun inside the outer try, so the session is closed even if starting the
            // transaction fails.
            TransactionTracker tracker = tranxManager.beginTransaction(cspSession);

            try {
                reportingResult = restServiceManager.getReportData(cspSession, boName, jsonQuerySpec, jsonReportSpec);
                tranxManager.commitTransaction(cspSession, tracker);
            } catch (Exception e) {
                // Rolled back before the exception leaves, so the session is closed with no
                // transaction left open.
                tranxManager.rollbackTransaction(cspSession);
                // An SQL failure is thrown as such; if this call returns, the failure itself is.
                BOExceptionUtils.checkAndThrowSQLException(e);
                throw e;
            }

            // A null result after a committed transaction is answered as DATA_NOT_FOUND.
            if (reportingResult != null) {
                return Response.ok(getBORestTransformerFactory().getTransformer(getURI(parameterNum)).transform(reportingResult, new RestRequest(this.request)))
                        .build();
            } else {
                throw new ServiceServerException(RestMessageIdEnum.DATA_NOT_FOUND);
            }
        } finally {
            dalManager.closeBoSession(cspSession);
        }
    }

    /**
     * Both callers pass a null boName, so they take the picker-name branch; a non-null value hits
     * the IllegalStateException.
     */
    private Response getPickerRowSetsCommon(String boName, String name, String jsonQuerySpec, boolean overwrite, int parameterNum) throws Exception {

        // validate the parameters
        if (name == null) {
            throw new ServiceAppException(RestMessageIdEnum.DATA_INVALID_IDENTIFIER);
        }
        if (jsonQuerySpec != null && dataManager.isValidJsonString(jsonQuerySpec) == false) {
            throw new ServiceAppException(RestMessageIdEnum.BO_QUERY_SPEC_ERROR);
        }

        BoSession session = dalManager.getBoSession();
        List<IBusinessObjectRow> pickerRowSet = null;

        try {
            // retrieve the picker rowSet
            if (boName != null) {
                throw new IllegalStateException("Picker Ref is no longer supported");
            } else {
                // boName is null, name is Picker Name
                pickerRowSet = restServiceManager.getPickerRowSetFromPickerName(session, name, jsonQuerySpec, overwrite);
            }

            // An empty list is not treated as not-found: it transforms to an empty result with
            // status 200; only null reaches the DATA_NOT_FOUND at the end.
            if (pickerRowSet != null) {
                // convert each row to BORowRestObject
                List<BORowRestObject> boRestRowSets = new ArrayList<BORowRestObject>();
                BORowRestObject boRestRow = null;

                for (IBusinessObjectRow boRow : pickerRowSet) {
                    // Each row is expanded on its own with ExpandMode.None and no BO name or child
                    // specs.
                    boRestRow = restServiceManager.getExpandedBORow(boRow, ExpandMode.None, boName, null, null, session);
                    boRestRowSets.add(boRestRow);
                }

                // transform to JSON
                Object result = getBORestTransformerFactory().getTransformer(getURI(parameterNum)).transform(boRestRowSets, new RestRequest(this.request));

                return Response.ok(result).build();
            }
        } finally {
            // closed on every path, a null picker row set included
            dalManager.closeBoSession(session);
        }

        // Reached only when the picker lookup returned null, after the finally has closed the
        // session.
        throw new ServiceServerException(RestMessageIdEnum.DATA_NOT_FOUND);
    }

    private Response getStatsCommon(String boName, String jsonQuerySpec) throws Exception {

        if (boName == null) {
            throw new ServiceAppException(RestMessageIdEnum.BO_NAME_INVALID);
        }
        if (jsonQuerySpec != null && dataManager.isValidJsonString(jsonQuerySpec) == false) {
            throw new ServiceAppException(RestMessageIdEnum.BO_QUERY_SPEC_ERROR);
        }

        Map<String, Object> statsRO = null;
        BoSession session = dalManager.getBoSession();
        try {
            statsRO = restServiceManager.getStats(session, boName, jsonQuerySpec);
        } finally {
            // The session is closed before the null check, so both the success and the not-found
            // path release it, and so does a failing query.
            dalManager.closeBoSession(session);
        }

        if (statsRO != null) {
            // The raw map is wrapped in BOStatsRestObject as the body; this path uses no
            // transformer.
            BOStatsRestObject boStats = new BOStatsRestObject(statsRO);
            return Response.ok(boStats).build();
        } else {
            throw new ServiceServerException(RestMessageIdEnum.DATA_NOT_FOUND);
        }
    }

    /**
     * This method will validate the parameters of the request
     * 
     * @param info
     * @throws ServiceAppException
     */
    private void validateParams(UriInfo info) throws ServiceAppException {
        // A request that carries $select is rejected with INVALID_PARAMETER; no other parameter is
        // inspected here.
        String select = info.getQueryParameters().getFirst("$select");
        if (select != null) {
            throw new ServiceAppException(RestMessageIdEnum.INVALID_PARAMETER);
        }

    }
}
