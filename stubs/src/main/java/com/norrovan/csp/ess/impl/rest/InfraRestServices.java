// Stand-in for the platform: the REST services' ETag, error text and JMX members (base of RestServiceManagerImpl).
package com.norrovan.csp.ess.impl.rest;

import com.alibaba.fastjson.JSON;
import com.norrovan.csp.apprequest.api.AppRequestContext;
import com.norrovan.csp.common.base.exception.LocalizedErrorMessage;
import com.norrovan.csp.common.base.exception.intf.Localized;
import com.norrovan.csp.ess.impl.manager.EssManagerImpl;
import com.norrovan.csp.rest.api.RestServiceManager;
import com.norrovan.csp.rest.api.exceptions.NotFoundException;
import com.norrovan.csp.rest.api.exceptions.ResponseNoChangeException;

import java.lang.management.ManagementFactory;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeSet;

import javax.management.Attribute;
import javax.management.AttributeNotFoundException;
import javax.management.JMException;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanServer;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.management.Query;
import javax.management.QueryExp;

public abstract class InfraRestServices implements RestServiceManager {

	private static final String MESSAGES = "com.norrovan.csp.common.base.exception.RestMessages";

	/** The customization time in hex milliseconds ("0" for none). */
	public String getEtag(String ifNoneMatch, Timestamp latestCustomization) throws ResponseNoChangeException {
		String etag = latestCustomization == null ? "0" : Long.toHexString(latestCustomization.getTime());
		if (ifNoneMatch != null) {
			String[] tokens = ifNoneMatch.trim().split(" ");
			if (tokens[tokens.length - 1].equals(etag)) {
				throw new ResponseNoChangeException(etag);
			}
		}
		return etag;
	}

	/** The message text (a MessageFormat pattern) in the request's locale, or null for an unknown id. */
	public String localizedErrorToString(LocalizedErrorMessage message) {
		return messageText(message.getMessageId());
	}

	/** The exception's message text with its arguments filled in; the id itself when it has no text. */
	public String localizedExceptionToString(Localized exception) {
		String text = messageText(exception.getMessageId());
		if (text == null) {
			return exception.getMessageId();
		}
		return new MessageFormat(text, requestLocale()).format(exception.getArguments());
	}

	private static String messageText(String messageId) {
		if (messageId == null) {
			return null;
		}
		ResourceBundle bundle = ResourceBundle.getBundle(MESSAGES, requestLocale(),
				ResourceBundle.Control.getNoFallbackControl(ResourceBundle.Control.FORMAT_PROPERTIES));
		return bundle.containsKey(messageId) ? bundle.getString(messageId) : null;
	}

	/** The locale set by ?locale= on this request, else the root (English) text. */
	private static Locale requestLocale() {
		Locale locale = AppRequestContext.getAppRequestContext().getLocale();
		return locale == null ? Locale.ROOT : locale;
	}

	/**
	 * The attribute (all readable ones when null) of each MBean matching the object name pattern, as
	 * {"name":{"attribute":value}}; queryStr is a wildcard pattern (* and ?) the attribute's value must match.
	 */
	public String getJMXBeanInfoWithInAllScope(String objectName, String attribute,
			String queryStr) throws NotFoundException {
		try {
			return beanInfo(new ObjectName(objectName), attribute, queryStr);
		} catch (MalformedObjectNameException e) {
			throw new IllegalArgumentException(e.getMessage(), e);
		}
	}

	public String getJMXBeanInfoWithInDomain(String domainName, String attribute,
			String queryStr) throws NotFoundException {
		try {
			return beanInfo(new ObjectName(domainName + ":*"), attribute, queryStr);
		} catch (MalformedObjectNameException e) {
			throw new IllegalArgumentException(e.getMessage(), e);
		}
	}

	/** The sorted names in the domain (all domains when null) whose key properties match queryStr (e.g. "type=App Status,*"). */
	public String listJMXBeanObjectNames(String domainName, String queryStr) {
		try {
			ObjectName pattern = new ObjectName((domainName == null ? "*" : domainName) + ":" + (queryStr == null ? "*" : queryStr));
			Set<String> names = new TreeSet<String>();
			for (ObjectName name : mbeans().queryNames(pattern, null)) {
				names.add(name.getCanonicalName());
			}
			return JSON.toJSONString(names);
		} catch (MalformedObjectNameException e) {
			throw new IllegalArgumentException(e.getMessage(), e);
		}
	}

	public Boolean checkDBConnectionStatus() {
		return EssManagerImpl.getInstance().getEoDataAccessManager().isDBConnected();
	}

	private static MBeanServer mbeans() {
		return ManagementFactory.getPlatformMBeanServer();
	}

	private static String beanInfo(ObjectName pattern, String attribute, String queryStr) throws NotFoundException {
		QueryExp query = attribute != null && queryStr != null
				? Query.match(Query.attr(attribute), Query.value(queryStr)) : null;
		Set<ObjectName> names = new TreeSet<ObjectName>(mbeans().queryNames(pattern, query));
		if (names.isEmpty()) {
			throw new NotFoundException("No MBean matches " + pattern + (query == null ? "" : " where " + query));
		}
		Map<String, Object> result = new LinkedHashMap<String, Object>();
		try {
			for (ObjectName name : names) {
				Map<String, Object> values = new LinkedHashMap<String, Object>();
				if (attribute != null) {
					try {
						values.put(attribute, jsonValue(mbeans().getAttribute(name, attribute)));
					} catch (AttributeNotFoundException e) {
						continue;
					}
				} else {
					List<String> readable = new ArrayList<String>();
					for (MBeanAttributeInfo info : mbeans().getMBeanInfo(name).getAttributes()) {
						if (info.isReadable()) {
							readable.add(info.getName());
						}
					}
					for (Attribute a : mbeans().getAttributes(name, readable.toArray(new String[0])).asList()) {
						values.put(a.getName(), jsonValue(a.getValue()));
					}
				}
				result.put(name.getCanonicalName(), values);
			}
		} catch (JMException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
		if (result.isEmpty()) {
			throw new NotFoundException("No MBean matching " + pattern + " has the attribute " + attribute);
		}
		return JSON.toJSONString(result);
	}

	private static Object jsonValue(Object value) {
		return value == null || value instanceof Number || value instanceof Boolean || value instanceof String
				? value : String.valueOf(value);
	}
}
