/*
 * Static helpers for the restlet controllers. They derive a dotted restlet name from a URI, wrap
 * CXF attachments and invoke restlet or handler methods by reflection, opening a business-object
 * transaction when annotations ask for one. They also locate the app's optional
 * CustomRestletFilter class.
 */
package com.norrovan.csp.rest.controller.restlet;

import com.norrovan.csp.appmanager.AppWorkManager;
import com.norrovan.csp.bo.api.BoSession;
import com.norrovan.csp.bo.api.BoTransactionManager;
import com.norrovan.csp.common.base.exception.RestMessageIdEnum;
import com.norrovan.csp.common.base.exception.ServiceAppException;
import com.norrovan.csp.common.base.rest.RestAttachment;
import com.norrovan.csp.common.base.rest.WithTransaction;
import com.norrovan.csp.common.base.rest.WithoutTransaction;
import com.norrovan.csp.common.base.util.TransactionTracker;
import com.norrovan.csp.common.base.util.ValidateAccess;
import com.norrovan.csp.rest.restlet.RestletFilter;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.ws.rs.core.UriInfo;

import org.apache.cxf.jaxrs.ext.multipart.Attachment;

@ValidateAccess
public class RestletControllerUtils {
    /**
     * Strips one trailing slash, drops a final all-digit segment and turns the remaining slashes
     * into dots. For example, "a/b/42/" becomes "a/b/42", then "a/b", then "a.b".
     */
    static String getRestletName(UriInfo uri) {
        String restletName = null;
        String path = uri.getPath();
        if (path.endsWith("/"))
            path = path.substring(0, path.length()-1);
        // The pattern is anchored at the end, so a digit segment in the middle of the path is
        // kept.
        Pattern pattern = Pattern.compile("/[0-9]+$");
        Matcher m = pattern.matcher(path);
        if (m.find())
            restletName = path.substring(0, m.start());
        else
            restletName = path;
        restletName = restletName.replaceAll("/", ".");
        return restletName;
    }

    /**
     * Keeps the order of the attachments, wrapping each in a RestAttachment; null input gives null
     * and an empty list gives an empty list.
     */
    static List<RestAttachment> convertAttachmentList(List<Attachment> atts) {
        if (atts == null)
            return null;
        List<RestAttachment> ratts = new ArrayList<>();
        for (Attachment att : atts)
            ratts.add(new RestAttachment(att));
        return ratts;
    }

    /**
     * A method-level WithTransaction always wins. Otherwise a method-level WithoutTransaction
     * overrides a class-level WithTransaction, and with neither annotation on the method the class
     * annotation decides.
     */
    public static Object invoke(Method doMethod, Object restletInstance, Object... args)
            throws IllegalAccessException, IllegalArgumentException, InvocationTargetException {
        // Run inside a transaction only when the method or its class asks for one
        if (doMethod.getAnnotation(WithTransaction.class) == null &&
                (doMethod.getAnnotation(WithoutTransaction.class) != null ||
                        restletInstance.getClass().getAnnotation(WithTransaction.class) == null))
            return doMethod.invoke(restletInstance, args);
        BoSession session = AppWorkManager.getBoDataAccessManager().getBoSession();
        BoTransactionManager tranxManager = AppWorkManager.getBoTransactionManager();
        TransactionTracker tracker = null;
        try {
            // If beginTransaction throws, tracker stays null, so the rollback below is skipped.
            tracker = tranxManager.beginTransaction(session);
            Object result = doMethod.invoke(restletInstance, args);
            tranxManager.commitTransaction(session, tracker);
            return result;
        }
        catch (Exception e) {
            // Rolls back only when the transaction was begun and is still active. The original
            // exception is then rethrown unchanged.
            if (tracker != null && session != null && session.getTransaction() != null &&
                session.getTransaction().isActive())
                tranxManager.rollbackTransaction(session);
            throw e;
        }
    }

    /**
     * Passes the whole parameter map as the single argument, so the handler must take exactly one
     * Map-compatible parameter.
     */
    static Object invokeRequestHandler(Method handlerMethod, Object restletInstance, Map<String, Object> requestParameter)
            throws IllegalAccessException, IllegalArgumentException, InvocationTargetException {
        return handlerMethod.invoke(restletInstance, requestParameter);
    }

    /**
     * Looks for the class "<appId>.handler.CustomRestletFilter" through Class.forName. It returns
     * null when no such class exists and throws ServiceAppException when the class exists but is
     * not a RestletFilter.
     */
    static Class getRestletFilterClass() {
        String restletFilterClassName = AppWorkManager.getCurrentAppId() + ".handler.CustomRestletFilter";
        Class restletFilterClass = null;
        try {
            restletFilterClass = Class.forName(restletFilterClassName);
            // 增加判断restletFilterClass是否为约定的RestletFilter类
            if(!RestletFilter.class.isAssignableFrom(restletFilterClass)) {
                throw new ServiceAppException(RestMessageIdEnum.RESTLET_RUNTIME_ERROR_NOT_EXTEND);
            }

        } catch (ClassNotFoundException e1) {
            // 子类继承实现ClassNotFoundException的异常不抛出来
        }
        return restletFilterClass;
    }
}
