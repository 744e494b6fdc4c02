/*
 * Gives the REST controllers shared platform managers, request context and helpers for building
 * responses. The static managers are fetched once from AppWorkManager when the class loads. The
 * instance fields logger, appId and userId are set during construction. The container-injected
 * fields uriInfo, request and messgeContext can only be set after construction, so they are usable
 * only inside request-handling methods. Endpoints transform their results through a transformer
 * chosen by a URI and wrap the output in a Response. buildRestletResponse also reads per-request
 * restlet state from AppRequestContext.
 */
package com.norrovan.csp.rest.controller;

import com.norrovan.csp.appmanager.AppWorkManager;
import com.norrovan.csp.apprequest.api.AppRequestContext;
import com.norrovan.csp.bo.api.BoDataAccessManager;
import com.norrovan.csp.bo.api.BoDataAuthManagement;
import com.norrovan.csp.bo.api.BoDataAuthorization;
import com.norrovan.csp.bo.api.BoTransactionManager;
import com.norrovan.csp.bo.api.IBusinessObjectManager;
import com.norrovan.csp.cmr.api.IAppMetadataManager;
import com.norrovan.csp.cmr.api.metadata.customization.ICustomizationSession;
import com.norrovan.csp.common.base.exception.RestMessageIdEnum;
import com.norrovan.csp.common.base.exception.ServiceAppException;
import com.norrovan.csp.common.base.rest.RestRequest;
import com.norrovan.csp.common.base.util.ValidateAccess;
import com.norrovan.csp.dal.api.EoDataAccessManager;
import com.norrovan.csp.dal.api.EoTransactionManager;
import com.norrovan.csp.data.api.DataManager;
import com.norrovan.csp.rest.api.common.RestContext;
import com.norrovan.csp.rest.transformer.RestTransformerFactory;
import com.norrovan.csp.web.security.api.AuthenticationManager;
import com.norrovan.csp.web.security.impl.AuthenticationManagerImpl;
import com.norrovan.csp.web.security.impl.CSPLoginModuleImpl;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

import org.apache.cxf.jaxrs.ext.MessageContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ValidateAccess
public abstract class BaseController {
	protected static final IAppMetadataManager appMetadataManager = AppWorkManager
			.getAppMetadataManager();
	protected static final IBusinessObjectManager boManager = AppWorkManager
			.getBusinessObjectManager();
	protected static final BoDataAccessManager dalManager = AppWorkManager
			.getBoDataAccessManager();
	protected static final BoTransactionManager tranxManager = AppWorkManager
			.getBoTransactionManager();
	protected static final DataManager dataManager = AppWorkManager.getDataManager(); 
	/**
	 * Bound to the application id current at class load and shared by every controller instance.
	 */
	protected static final AuthenticationManager authenticationManager = new AuthenticationManagerImpl(AppWorkManager.getCurrentAppId());
	/**
	 * Depends on dalManager being initialized by its earlier declaration, because static
	 * initializers run in textual order.
	 */
	protected static final BoDataAuthorization dataAuthService = dalManager.getDataAuthorization();
	protected static final BoDataAuthManagement dataAuthMgmt = dalManager.getDataAuthManagement();
	
	protected static final EoDataAccessManager eoDalManager = AppWorkManager.getEoDataAccessManager();
	protected static final EoTransactionManager eoTranxManager = AppWorkManager.getEoTransactionManager();
	
	/**
	 * Public and non-final, so an assignment anywhere changes the value for every controller.
	 */
	public static int MAX_RESULTS = 100;
	public static int HARD_MAX_RESULTS = 500;

	/**
	 * Builds a new RestContext on each call, calling getApplication() separately for each property
	 * it copies.
	 */
	protected RestContext getRestContext() {
		RestContext context = new RestContext();

		Long me = AppWorkManager.getCurrAppUserId();
		context.setMe(me);

		String verdorId = appMetadataManager.getApplication().getVendor();
		context.setAppVendor(verdorId);

		String appId = appMetadataManager.getApplication().getId();
		context.setAppId(appId);

		String appName = appMetadataManager.getApplication().getName();
		context.setAppName(appName);

		String appVersion = appMetadataManager.getApplication().getVersion();
		context.setAppVersion(appVersion);

		return context;
	}

	/**
	 * Returns the runtime class, so loggers are named after the concrete subclass rather than
	 * BaseController.
	 */
	protected Class getImplClass() {
		return this.getClass();
	}

	protected Logger getLogger() {
		return LoggerFactory.getLogger(getImplClass());
	}
	
	/**
	 * Set during construction by a virtual call, so a subclass override of getLogger runs before
	 * that subclass's own fields are initialized.
	 */
	protected final Logger logger = getLogger();

	@Context
	protected UriInfo uriInfo;
	
	@Context
	protected HttpServletRequest request;

	/**
	 * Computed once per controller instance, and each of the two lines builds its own RestContext;
	 * the values reflect the user current at construction.
	 */
	protected String appId = getRestContext().getAppId();
	protected Long userId = getRestContext().getMe();

	/**
	 * Looks up a logger through getLogger on each call rather than using the logger field.
	 */
	protected void debug(String message, Object... objects) {
		if (this.getLogger().isDebugEnabled()) {
			this.getLogger().debug(message, objects);
		}
	}

	/**
	 * Strips one trailing slash, then cuts slashNum trailing segments. For "/bo/account/42/": 0
	 * gives "/bo/account/42", 1 gives "/bo/account", 2 gives "/bo", 3 gives "", and 4 gives null.
	 */
	protected String getURI(int slashNum) {
		String uriWSuffix = uriInfo.getRequestUri().getPath();
		// If "/" exist at end of uri, remove it first
		uriWSuffix = CSPLoginModuleImpl.getCoreUriString(uriWSuffix);
		int len = uriWSuffix.length();
		// A path that is only "/" is returned unchanged.
		if (uriWSuffix.charAt(len - 1) == '/') {
			// return defaults
			if (len == 1)
				return uriWSuffix;
			else
				uriWSuffix = uriWSuffix.substring(0, len - 1);
		}

		if (slashNum <= 0)
			return uriWSuffix;

		int slashRPos = uriWSuffix.lastIndexOf('/');
		for (int i = 0; i < slashNum - 1; i++) {
			int slashRPos2 = uriWSuffix.lastIndexOf('/', slashRPos - 1);
			// No earlier slash remains, so the path has fewer segments than requested.
			if (slashRPos2 < 0) {
				return null;
			} else
				slashRPos = slashRPos2;
		}
		return uriWSuffix.substring(0, slashRPos);
	}

	/**
	 * Injected by CXF per request; getServletContext and getRequestHeaderValue depend on it.
	 */
	@Context
	private MessageContext messgeContext;

	public BaseController() {
	}

	public ServletContext getServletContext() {

		return messgeContext.getServletContext();
	}

	/**
	 * Returns only the first value when the header repeats.
	 */
	public String getRequestHeaderValue(String key) {

		return messgeContext.getHttpHeaders().getRequestHeaders()
				.getFirst(key);
	}

	/**
	 * Loads the entity home class, named after the entity ID with "Home" appended
	 * 
	 * @param entityId
	 * @return
	 * @throws ClassNotFoundException
	 * @throws NoSuchMethodException
	 * @throws SecurityException
	 * @throws InstantiationException
	 * @throws IllegalAccessException
	 * @throws IllegalArgumentException
	 * @throws InvocationTargetException
	 */
	public Class<?> getEntityHomeClass(String entityId)
			throws ClassNotFoundException, NoSuchMethodException,
			SecurityException, InstantiationException, IllegalAccessException,
			IllegalArgumentException, InvocationTargetException {

		// The id is trimmed before the suffix is added, so " com.x.Order " resolves to
		// "com.x.OrderHome".
		String entityHomeClassName = entityId.trim() + "Home";
		return Class.forName(entityHomeClassName);
	}

	public Class<?> getEntityClassById(String entityId)
			throws ClassNotFoundException, NoSuchMethodException,
			SecurityException, InstantiationException, IllegalAccessException,
			IllegalArgumentException, InvocationTargetException {

		return Class.forName(entityId.trim());
	}

	/**
	 * get EO instance by eo name
	 * 
	 * @param entityId
	 * @return
	 * @throws ClassNotFoundException
	 * @throws NoSuchMethodException
	 * @throws SecurityException
	 * @throws InstantiationException
	 * @throws IllegalAccessException
	 * @throws IllegalArgumentException
	 * @throws InvocationTargetException
	 */
	public Object getEntityInstanceByEntityId(String entityId)
			throws ClassNotFoundException, NoSuchMethodException,
			SecurityException, InstantiationException, IllegalAccessException,
			IllegalArgumentException, InvocationTargetException {

		Class<?> entityClass = getEntityClassById(entityId);

		// Requires a public no-argument constructor; otherwise getConstructor throws
		// NoSuchMethodException.
		Constructor<?> entityClassConstructor = entityClass.getConstructor();

		return entityClassConstructor.newInstance();
	}

	public ICustomizationSession getCustomizationSession() {

		IAppMetadataManager appMetadataManager = AppWorkManager
				.getAppMetadataManager();

		// Opens a new session on each call; the caller must hand it to commitCustomizationSession
		// for changes to be committed.
		return appMetadataManager.startCustomizationSession();
	}

	public void commitCustomizationSession(
			ICustomizationSession customizationSession) {

		// A null session is ignored instead of raising an error.
		if (customizationSession != null)
			customizationSession.commit();
	}

	/**
	 * Get id List from string stream
	 * 
	 * @param ids
	 * @return
	 * @throws ServiceAppException
	 */
	public List<Long> getIdListFromString(String ids) throws ServiceAppException {

		if (ids == null || ids.isEmpty()) {
			throw new ServiceAppException(
					RestMessageIdEnum.INVALID_PARAMETER);
		}

		// "3,7,12" yields [3, 7, 12], and "3,7," also yields [3, 7] because split drops trailing
		// empty strings. "3,,7" or " 7" fails Long.valueOf and becomes INVALID_PARAMETER.
		String list[] = ids.split(",");
		List<Long> idList = new ArrayList<Long>(list.length);

		for (int i = 0; i < list.length; i++) {

			try {
				idList.add(Long.valueOf(list[i]));
			} catch (NumberFormatException e) {
				throw new ServiceAppException(
						RestMessageIdEnum.INVALID_PARAMETER);
			}
		}// for

		return idList;
	}// getIdListFromString

	public RestTransformerFactory getBORestTransformerFactory() {
		return RestTransformerFactory.getInstance();
	}
	
	/**
     * respone with a value or null
     * 
     * @param result
     * @return
     */
    protected Response buildRestletResponse(Object result) {
        Object transformedResult;
        Response res;
        // Resolves the answer in this order: a pending download response, a Response passed in as
        // is, a transformed non-null result, and finally 204 No Content for null.
        AppRequestContext reqContext = AppRequestContext.getAppRequestContext();
        String responseType = reqContext.getRestletRespType();

        String downloadFile = reqContext.getRestletDownloadFileName();
        if (downloadFile != null) {
            return (Response) reqContext.getRestletDownloadResponse();
        } else {
            if (result instanceof Response) {
                res = (Response) result; // a Response (e.g. from the restlet filter) is the answer
            } else if (result != null) {
                // The transformer is chosen by the raw request URI. If a restlet response type is
                // set, it becomes the media type.
                transformedResult = getBORestTransformerFactory().getTransformer(
                        request.getRequestURI()).transform(result, new RestRequest(request));
                if (responseType != null) {
                    res = Response.ok(transformedResult, responseType).build();
                } else {
                    res = Response.ok(transformedResult).build();
                }
            } else {
                res = Response.status(Response.Status.NO_CONTENT).build();
            }
        }
        // Clears the per-request restlet settings so they don't carry into later responses; the
        // download branch returns before reaching this.
        reqContext.clearRestletRespType();
        reqContext.clearRestletDownloadFile();
        return res;
    }
}// BaseController
