/*
 * REST endpoints that grant, revoke and list the exposure of entity objects to other applications.
 * Each endpoint accepts objects either as numeric ids or as URL-encoded permanent keys. Keys are
 * decoded by permanentKeyDecode and turned into ids through restServiceManager using the
 * controller's appId, and the id-based service call then does the work. Creation and bulk removal
 * resolve keys to ids before calling the service, while single removal passes keys straight to the
 * service in a separate argument.
 */
package com.norrovan.csp.rest.controller.bases.dataauth;

import com.norrovan.csp.common.base.dataauth.AppVisibility;
import com.norrovan.csp.common.base.dataauth.AppVisibilityStatus;
import com.norrovan.csp.common.base.exception.RestMessageIdEnum;
import com.norrovan.csp.common.base.exception.ServiceAppException;
import com.norrovan.csp.common.base.exception.ServiceServerException;
import com.norrovan.csp.common.base.util.ValidateAccess;
import com.norrovan.csp.rest.restobjects.AppVisibilityDataRestRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

import org.apache.commons.lang.StringUtils;

@ValidateAccess
public class BaseVisibilityController extends BaseDataauthController {

    /**
     * 向某个应用暴露某个实体对象（单个或多个）
     */
    @POST
    @Path("/")
    @Consumes(MediaType.APPLICATION_JSON)
    public Response createAppVisibility(AppVisibilityDataRestRequest requestJsonObj) throws ServiceAppException,
            ServiceServerException {
        // Explicit ids take precedence: when objectIds is present, any objectPKs in the same
        // request are ignored and no key lookup is made.
        List<Long> entityObjIds = null;
        if (requestJsonObj.getObjectIds() != null) {
            entityObjIds = requestJsonObj.getObjectIds();
        } else {
            entityObjIds = restServiceManager.entityPKs2Ids(appId, requestJsonObj.getExposeEntityName(),
                    requestJsonObj.getObjectPKs());
        }
        Object result = restServiceManager.createExposeAppVisibility(requestJsonObj.getExposeToAppId(),
                requestJsonObj.getExposeEntityName(), entityObjIds);
        return Response.ok(result).build();
    }

    /**
     * 撤销某个应用对某个实体对象的暴露（单个）
     */
    @DELETE
    @Path("/{exposeEntityName}/{objectPK}/{exposeToAppId}")
    @Consumes(MediaType.APPLICATION_JSON)
    public Response removeAppVisibility(@PathParam("exposeEntityName") String exposeEntityName,
            @PathParam("objectPK") String objectPK, @PathParam("exposeToAppId") String exposeToAppId)
            throws ServiceAppException, ServiceServerException {
        List<Long> entityObjIds = null;
        List<String> objectPKs = null;
        // A key made only of digits is treated as an object id, so "123" removes object id 123.
        // Anything else, such as "abc%2F1", is decoded to "abc/1" and sent as a permanent key in
        // the fourth argument, with the id list left null. A digit string too long for a long
        // makes parseLong throw NumberFormatException.
        if (StringUtils.isNumeric(objectPK)) {
            entityObjIds = new ArrayList<Long>();
            entityObjIds.add(Long.parseLong(objectPK));
            restServiceManager.removeExposeAppVisibility(exposeToAppId, exposeEntityName, entityObjIds, null);
        } else {
            objectPKs = new ArrayList<String>();
            objectPKs.add(permanentKeyDecode(objectPK));
            restServiceManager.removeExposeAppVisibility(exposeToAppId, exposeEntityName, null, objectPKs);
        }
        return Response.ok().build();
    }

    /**
     * 撤销某个应用对某个实体对象集的暴露
     */
    @DELETE
    @Path("/{exposeEntityName}/{exposeToAppId}")
    @Consumes(MediaType.APPLICATION_JSON)
    public Response removeAppVisibilities(@Context UriInfo info, @PathParam("exposeEntityName") String exposeEntityName,
            @PathParam("exposeToAppId") String exposeToAppId) throws ServiceAppException, ServiceServerException {
        List<Long> entityObjIds = new ArrayList<Long>();
        // objectIds is a comma-separated list parsed token by token, so "4,5" yields ids 4 and 5.
        // A non-numeric token throws NumberFormatException, which is not wrapped here.
        if (info.getQueryParameters().getFirst("objectIds") != null) {
            String ids = info.getQueryParameters().getFirst("objectIds");
            String[] tokens = StringUtils.split(ids, ",");
            for (String s : tokens) {
                entityObjIds.add(Long.parseLong(s));
            }
        } else {
            List<String> objectPKs = new ArrayList<String>();
            try {
                // The whole parameter is decoded before splitting, so an encoded comma (%2C) also
                // separates keys. StringUtils.split drops empty tokens, so "a,,b" gives two keys
                // and "," gives none, which is rejected below.
                String ids = permanentKeyDecode(info.getQueryParameters().getFirst("objectPKs"));
                String[] tokens = StringUtils.split(ids, ",");
                for (String s : tokens) {
                    objectPKs.add(s);
                }
                if (objectPKs.size() == 0) {
                    throw new ServiceAppException(RestMessageIdEnum.DATA_AUTH_QUERY_ERROR,
                            new Object[] { "permanent key cannot be null." });
                }
            } catch (Exception e) {
                throw new ServiceAppException(RestMessageIdEnum.DATA_AUTH_QUERY_ERROR,
                        new Object[] { e.getLocalizedMessage() });
            }
            entityObjIds = restServiceManager.entityPKs2Ids(appId, exposeEntityName, objectPKs);
        }
        // Both branches end with ids, so the key argument is always null here, unlike in the
        // single-object removal.
        restServiceManager.removeExposeAppVisibility(exposeToAppId, exposeEntityName, entityObjIds, null);
        return Response.ok().build();
    }

    /**
     * 查询某个应用所暴露的某个实体对象的暴露列表（单个）
     */
    @GET
    @Path("/query/listExposeAppVisibilities")
    @Produces(MediaType.APPLICATION_JSON)
    public Response listExposeAppVisibilities(@QueryParam("exposeEntityName") String exposeEntityName,
            @QueryParam("objectPK") String objectPK, @QueryParam("objectId") Long entityObjId,
            @QueryParam("exposeToAppId") String exposeToAppId) throws ServiceAppException, ServiceServerException {
        // A supplied objectId wins; otherwise objectPK is decoded and resolved to one id in the
        // caller's app.
        if (entityObjId == null) {
            entityObjId = restServiceManager.entityPK2Id(appId, exposeEntityName, permanentKeyDecode(objectPK));
        }
        Collection<AppVisibility> appVisibilities = restServiceManager.listExposeAppVisibilities(exposeToAppId,
                exposeEntityName, entityObjId);
        return Response.ok(appVisibilities).build();
    }

    /**
     * 查询某个应用自身暴露的某些实体对象的id名称对应列表
     */
    @GET
    @Path("/query/listAccessEntitiesOfObject")
    @Produces(MediaType.APPLICATION_JSON)
    public Response listAccessEntitiesOfObject(@QueryParam("entityName") String entityName,
            @QueryParam("objectPK") String objectPK, @QueryParam("objectId") Long entityObjId)
            throws ServiceAppException, ServiceServerException {
        if (entityObjId == null) {
            entityObjId = restServiceManager.entityPK2Id(appId, entityName, permanentKeyDecode(objectPK));
        }
        // Same id resolution as above; the third argument to the service is passed as null.
        Map<String, AppVisibilityStatus> appIds = restServiceManager.listAccessEntitiesOfObject(entityName, entityObjId,
                null);
        return Response.ok(appIds).build();
    }

    /**
     * 查询某个应用自身暴露的所有实体对象
     */
    @GET
    @Path("/query/listAccessEntities")
    @Produces(MediaType.APPLICATION_JSON)
    public Response listAccessEntities(@QueryParam("entityName") String entityName) throws ServiceAppException,
            ServiceServerException {
        Map<String, AppVisibilityStatus> appIds = restServiceManager.listAccessEntities(entityName);
        return Response.ok(appIds).build();
    }

    /**
     * Reverses URL form encoding: %XX sequences become UTF-8 characters and '+' becomes a space,
     * so "a%2Bb+c" decodes to "a+b c". Every Java platform must support UTF-8, so the catch only
     * maps the checked exception to DATA_INVALID_IDENTIFIER.
     */
    private String permanentKeyDecode(String permanentKeyFromUrl) {
        try {
            return URLDecoder.decode(permanentKeyFromUrl, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new ServiceAppException(RestMessageIdEnum.DATA_INVALID_IDENTIFIER,
                    new Object[] { "object permanent key error." });
        }
    }
}
