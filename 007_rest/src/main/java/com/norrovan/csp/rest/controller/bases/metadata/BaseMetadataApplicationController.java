/*
 * Serves application metadata as JSON along one of two paths chosen by the $expandMode query
 * parameter. The value "mobile" takes a cached path: the result is keyed by the request's absolute
 * path plus "?$expandMode=mobile" together with the latest customization timestamp. On a miss, the
 * mobile application object is filtered down to the field paths listed in the application's
 * client-cache setting, converted to JSON and stored. Any other value, including none, asks the
 * manager for the application with the given expand options. A null result becomes a
 * ServiceServerException, and the response carries an ETag derived from the If-None-Match header
 * and the latest customization timestamp.
 */
package com.norrovan.csp.rest.controller.bases.metadata;

import com.norrovan.csp.appmanager.AppWorkManager;
import com.norrovan.csp.common.base.exception.RestMessageIdEnum;
import com.norrovan.csp.common.base.exception.ServiceAppException;
import com.norrovan.csp.common.base.exception.ServiceServerException;
import com.norrovan.csp.common.base.util.ValidateAccess;
import com.norrovan.csp.ess.api.entcache.IEntAppCache;
import com.norrovan.csp.rest.api.RestServiceManager;
import com.norrovan.csp.rest.api.exceptions.ResponseNoChangeException;
import com.norrovan.csp.rest.api.restobjects.ApplicationRestObject;
import com.norrovan.csp.rest.controller.BaseController;
import com.norrovan.csp.rest.servlet.CXFFieldFilter;
import com.norrovan.csp.rest.util.ClientCacheParser;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

@ValidateAccess
public class BaseMetadataApplicationController extends BaseController{
	private static IEntAppCache cacheService = AppWorkManager.getEntAppCache();
	private static RestServiceManager restServiceManager = AppWorkManager.getRestServiceManager();
	
	@GET
	@Path("/")
	@Produces(MediaType.APPLICATION_JSON)
	public Response getAppliation(@Context UriInfo info) throws ServiceAppException, ServiceServerException, ResponseNoChangeException   {
		
		// The ETag is computed before the start time is taken, so the elapsed time logged below
		// covers only building the body.
		Object etag = 
				restServiceManager.getEtag(
						getRequestHeaderValue(HttpHeaders.IF_NONE_MATCH), appMetadataManager.getLatestCustomizationTimestamp());
		
		Date start = new Date();
		
		String expandMode = info.getQueryParameters().getFirst("$expandMode");
		String expand = info.getQueryParameters().getFirst("$expand");
		
		Object applicationRO = null;
		
		// The comparison is case-sensitive, so "Mobile" takes the non-mobile path.
		if(expandMode != null && expandMode.equals("mobile")){
			applicationRO = getMobileApplication(info);
		}else{
			applicationRO = getNonMobileApplication(info,expandMode,expand);
		}
		if(applicationRO == null)
			throw new ServiceServerException(RestMessageIdEnum.SERVICE_EXCEPTION);
		

		Date end = new Date();
		Response response = Response.ok(applicationRO).header(HttpHeaders.ETAG, etag).build();
		System.out.println("getAppliation() returns in "+(end.getTime() - start.getTime())+" milliseconds.");
		logger.debug("getAppliation() returns in "+(end.getTime() - start.getTime())+" milliseconds.");
		return response;
	}

	private Object getMobileApplication(UriInfo info) throws ServiceAppException, ServiceServerException {
		Timestamp appLastUpdateTime = appMetadataManager.getLatestCustomizationTimestamp();
		// The key ignores every other query parameter, so $expand has no effect on the mobile path
		// and all mobile requests for this path share one entry.
		String urlpath = info.getAbsolutePath() + "?"+"$expandMode"+"="+"mobile";
		// The lookup is tied to the latest customization timestamp, the same one used when storing
		// the entry below.
		Object responseJson = cacheService.get(urlpath, appLastUpdateTime);
		if(responseJson != null){
			System.out.println("return data from cache!!!");
			return responseJson;
		}
		
		ApplicationRestObject applicationRO = restServiceManager.getMobileApplication();
		if(applicationRO == null)
			throw new ServiceServerException(RestMessageIdEnum.SERVICE_EXCEPTION);
		
		List<String> selectSet = new ArrayList<String>();
		String cache = appMetadataManager.getApplication().getClientCache().getValue();
		try {
			// Any failure while parsing the client-cache setting is reported as SERVICE_EXCEPTION
			// without its cause.
			selectSet.addAll(ClientCacheParser.getFormattedPaths(cache));
		} catch (Exception e){
			throw new ServiceServerException(RestMessageIdEnum.SERVICE_EXCEPTION);
		}
		Object obj = new CXFFieldFilter().getFilterdObject(applicationRO, selectSet);
		// If the filter yields null, the unfiltered object is serialized instead.
		obj = obj == null ? applicationRO : obj;
		
		responseJson = dataManager.objectToJsonNode(obj);

		// Stored under the key and timestamp read at the start of this method.
		cacheService.put(urlpath, responseJson, appLastUpdateTime);
		return responseJson;
	}
	
	private Object getNonMobileApplication(UriInfo info, String expandMode, String expand) throws ServiceAppException, ServiceServerException {
		// expandMode and expand are passed on as received, and either may be null.
		Object applicationRO =  restServiceManager.getApplication(expandMode, expand);
		if(applicationRO == null){
			throw new ServiceServerException(RestMessageIdEnum.SERVICE_EXCEPTION);
		}
		return applicationRO;
	}
}
