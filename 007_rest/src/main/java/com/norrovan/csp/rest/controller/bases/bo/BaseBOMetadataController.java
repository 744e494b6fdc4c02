package com.norrovan.csp.rest.controller.bases.bo;

import com.norrovan.csp.appmanager.AppWorkManager;
import com.norrovan.csp.common.base.exception.RestMessageIdEnum;
import com.norrovan.csp.common.base.exception.ServiceAppException;
import com.norrovan.csp.common.base.util.ValidateAccess;
import com.norrovan.csp.rest.api.RestServiceManager;
import com.norrovan.csp.rest.controller.BaseController;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.UriInfo;

@ValidateAccess
public class BaseBOMetadataController extends BaseController {

    private static RestServiceManager restServiceManager = AppWorkManager.getRestServiceManager();

    /**
     * Get list of all accessible BOs
     *
     * @return a list of BO descriptions, as maps of Strings
     */

    @GET
    @Path("/")
    @Produces(MediaType.APPLICATION_JSON)
    public List<Map<String, String>> getBOList(@Context UriInfo info) {

        // The list is returned as the manager supplies it, with no filtering here.
        return restServiceManager.getBOHomeList();
    }

    /**
     * @param "boName"
     *        the name of the BO, shall be path parameter
     * @return A description of the Business Object.
     */
    @GET
    @Path("/{boName}")
    public LinkedHashMap getBO(@PathParam("boName") String boName, @Context UriInfo info) throws Exception {
        // Only a null name is rejected here. An unknown name is left to getBOByName.
        if (boName == null) {
            throw new ServiceAppException(RestMessageIdEnum.BO_NAME_INVALID);
        }

        return restServiceManager.getBOByName(boName);
    }

    /**
     * @param "boName"
     *        the name of the BO, shall be path parameter
     * @return Business Object in java class format
     */
    @GET
    @Path("/{boName}/javaClass/")
    public Class<?> getBOJavaClass(@PathParam("boName") String boName, @Context UriInfo info) throws Exception {
        if (boName == null) {
            throw new ServiceAppException(RestMessageIdEnum.BO_NAME_INVALID);
        }
        // The Class object itself is the response entity.
        return restServiceManager.getJavaClass(boName);
    }

}
