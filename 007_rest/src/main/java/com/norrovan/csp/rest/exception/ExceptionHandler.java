/*
 * Turns any exception from a REST resource into a JSON response. Client errors keep their status
 * and ResponseNoChangeException becomes 304. Any other exception gets a map of error fields,
 * including the exception itself for a super user in debug mode; the map is converted through
 * DataManager and sent as 400 for AppRelated or 500 otherwise. The static managers are fetched
 * once at class load and shared, while the request belongs to each instance.
 */
package com.norrovan.csp.rest.exception;

import com.norrovan.csp.appmanager.AppWorkManager;
import com.norrovan.csp.bo.api.BoDataAccessManager;
import com.norrovan.csp.bo.api.BoDataAuthorization;
import com.norrovan.csp.bo.api.BoSession;
import com.norrovan.csp.common.base.exception.LocalizedErrorMessage;
import com.norrovan.csp.common.base.exception.intf.AppRelated;
import com.norrovan.csp.common.base.exception.intf.ErrorCoded;
import com.norrovan.csp.common.base.exception.intf.Localized;
import com.norrovan.csp.common.base.util.ValidateAccess;
import com.norrovan.csp.data.api.DataManager;
import com.norrovan.csp.rest.api.RestServiceManager;
import com.norrovan.csp.rest.api.exceptions.ResponseNoChangeException;
import com.fasterxml.jackson.databind.JsonNode;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.ClientErrorException;
import javax.ws.rs.NotFoundException;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;
import javax.ws.rs.ext.ExceptionMapper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ValidateAccess
public class ExceptionHandler implements ExceptionMapper<Exception> {
	private static Logger logger = LoggerFactory
			.getLogger(ExceptionHandler.class);
	/**
	 * Static fields initialize in textual order, so this must stay above dataAuthManagement, which
	 * is obtained from it.
	 */
	private final static BoDataAccessManager dalManager = AppWorkManager
			.getBoDataAccessManager();
	private final static DataManager dataManager = AppWorkManager
			.getDataManager();

	private final static BoDataAuthorization dataAuthManagement = dalManager
			.getDataAuthorization();

    private static final RestServiceManager restServiceManager = AppWorkManager.getRestServiceManager();
	/**
	 * Only read past the client-error and 304 checks, so it must be set by injection or the setter
	 * before those exceptions arrive.
	 */
	@Context
	HttpServletRequest request;

	@Override
	public Response toResponse(Exception exception) {
		logger.error(exception.getMessage(), exception);
		// Insertion order is kept, so the JSON fields come out in the order they are put.
		Map<String, Object> responseMap = new LinkedHashMap<String, Object>();

		// if 404
		if (exception instanceof NotFoundException
				|| exception instanceof ClientErrorException) {
			// NotFoundException is a ClientErrorException: every 4xx client error keeps its status;
			// an unknown URL or method gets a fixed message, the others their own.
			int status = ((ClientErrorException) exception).getResponse().getStatus();
			responseMap.put("errorMessage", status == HttpServletResponse.SC_NOT_FOUND || status == HttpServletResponse.SC_METHOD_NOT_ALLOWED ? "Invalid URL or http Method" : exception.getMessage());
			return Response.status(status).type(MediaType.APPLICATION_JSON)
					.entity(responseMap).build();
		}
		
		// Checked before the debug and localization steps, so a 304 carries only this fixed
		// message.
		if(exception instanceof ResponseNoChangeException){
		    responseMap.put("errorMessage", "Data Not Changed");
            return Response.status(Status.NOT_MODIFIED).type(MediaType.APPLICATION_JSON)
                    .entity(responseMap).build();
		}

		// 返回异常只允许超级用户查看
		if (request.getParameter("$debug") != null) {
			// The session is closed in finally whether or not the check succeeds; a failing check
			// is swallowed and just leaves the exception out.
			BoSession cspSession = dalManager.getBoSession();
			try {
				boolean isSuperUser = dataAuthManagement.isSuperUser(
						cspSession, AppWorkManager.getCurrAppUserId());
				if (isSuperUser) {
					responseMap.put("exception", exception);
				}
			} catch (Exception e) {

			} finally {
				dalManager.closeBoSession(cspSession);
			}
		}
		if (exception instanceof ErrorCoded) {
			responseMap.put("errorCode", ((ErrorCoded) exception).getErrorCode());
		}
		if (exception instanceof Localized) {
            String localizedStr = null;
            List<LocalizedErrorMessage> localizedErrorList = ((Localized) exception).getErrorMsgList();
            String firstErrorId = null;
            String firstErrorMsg = null;
            Object[] firstArguments = null;
            if(localizedErrorList != null) {
                List<String> errorIdArray = new ArrayList<String>();
                List<String> errorMsgArray = new ArrayList<String>();
                List<Object[]> argumentListArray = new ArrayList<Object[]>();

                // Each detail is formatted from its template with its arguments, e.g. template
                // "Field {0} is required" with arguments ["name"] gives "Field name is required";
                // without a template its message id stands in.
                for (LocalizedErrorMessage message : localizedErrorList) {
                    String localizedErrorStr = restServiceManager.localizedErrorToString(message);
                    if (localizedErrorStr != null) {
                        MessageFormat form = new MessageFormat(localizedErrorStr);
                        localizedStr = form.format(message.getArguments());
                    } else {
                        localizedStr = message.getMessageId();
                    }
                    errorIdArray.add(message.getMessageId());
                    errorMsgArray.add(localizedStr);
                    argumentListArray.add(message.getArguments());
                    // Remembers the first detail, used for the top-level fields when the exception
                    // has no message id of its own.
                    if (firstErrorId == null) {
                        firstErrorId = message.getMessageId();
                        firstErrorMsg = localizedStr;
                        firstArguments = message.getArguments();
                    }
                }
                // The three lists share indexes: entry i of each belongs to the same detail
                // message.
                responseMap.put("detailedErrorIdList", errorIdArray);
                responseMap.put("detailedErrorMessageList", errorMsgArray);
                responseMap.put("detailedErrorArgumentsList", argumentListArray);

            }
            localizedStr = restServiceManager.localizedExceptionToString((Localized) exception);
            // Without its own message id the top-level fields copy the first detail; if the list
            // is null or empty they are put as null.
            if (((Localized) exception).getMessageId() == null) {
                responseMap.put("errorId", firstErrorId);
                responseMap.put("errorMessage", firstErrorMsg);
                responseMap.put("errorArguments", firstArguments);
            } else {
                responseMap.put("errorId", ((Localized) exception).getMessageId());
                responseMap.put("errorMessage", localizedStr);
                Object[] arguments = ((Localized) exception).getArguments();
                // errorArguments is left out when the exception has no arguments or an empty
                // array.
                if (arguments != null && arguments.length > 0) {
                    responseMap.put("errorArguments", arguments);
                }
            }
		} else {
			responseMap.put("errorMessage", exception.getMessage());
		}
		// Only this converted node is the entity of the 400 and 500 responses; the earlier returns
		// send the raw map.
		JsonNode node = dataManager.objectToJsonNode(responseMap);

		// APP give CLIENT 400, SYS give CLIENT 500
		if(exception instanceof AppRelated){
			// The raw exception message is also sent as an errorMessage header, apart from the
			// possibly localized body field.
			return Response.status(Status.BAD_REQUEST)
					.header("errorMessage", exception.getMessage())
					.type(MediaType.APPLICATION_JSON).entity(node).build();
		} else {
			return Response.status(Status.INTERNAL_SERVER_ERROR)
					.header("errorMessage", exception.getMessage())
					.type(MediaType.APPLICATION_JSON).entity(node).build();
		}

	}

	public void setHttpServletRequest(HttpServletRequest request) {
		this.request = request;
	}
}
