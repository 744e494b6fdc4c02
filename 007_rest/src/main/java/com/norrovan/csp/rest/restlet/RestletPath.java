/*
 * Turns a request URI path into a restlet class name and an optional method name. A trailing slash
 * and a final all-digit segment are dropped, and the remaining slashes become dots. Classes are
 * then loaded under the current app id's restlet package to decide whether the last segment names
 * a class or a method of the class before it. The stored class name omits that package prefix.
 */
package com.norrovan.csp.rest.restlet;

import com.norrovan.csp.appmanager.AppWorkManager;
import com.norrovan.csp.common.base.util.ValidateAccess;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.ws.rs.core.UriInfo;

@ValidateAccess
public class RestletPath {
	private String className;
	private String methodName;

	public String getClassName() {
		return className;
	}
	public void setClassName(String className) {
		this.className = className;
	}

	public String getMethodName() {
		return methodName;
	}
	public void setMethodName(String methodName) {
		this.methodName = methodName;
	}

	@Override
	public String toString() {
		// With a method the result reads "sales.Order.approve"; without one it is just the class
		// name.
		if (this.methodName != null) {
			return this.className + "." + this.methodName;
		}
		return this.className;
	}

	public static RestletPath getRestletPath(UriInfo uri) {
		RestletPath restletPath = new RestletPath();
		
		String restletName = null;
		String path = uri.getPath();
		
		// Only one trailing slash is removed, so "sales/Order/42/" is handled like
		// "sales/Order/42".
		if (path.endsWith("/")) {
			path = path.substring(0, path.length()-1);
		}
		
		// A final numeric segment is treated as an id and cut off, so "sales/Order/42" becomes
		// "sales/Order"; the id itself is not kept here.
		Pattern pattern = Pattern.compile("/[0-9]+$");
		Matcher m = pattern.matcher(path);
		if (m.find()) {
			restletName = path.substring(0, m.start());
		} else {
			restletName = path;
		}
		
		restletName = restletName.replaceAll("/", "\\.");
		
		String[] parts = restletName.split("\\.");
		int length = parts.length;
		// A single segment is taken as the class name directly, with no class lookup.
		if (length == 1) {
			restletPath.setClassName(parts[0]);
			restletPath.setMethodName(null);
			return restletPath;
		}
		
		Class checkClass = null;
		// A last segment starting with an uppercase letter is first tried as a class, e.g.
		// "<appId>.restlet.sales.Order"; if that loads, the whole name is the class and there is
		// no method.
		if (Character.isUpperCase(parts[length-1].charAt(0))) {
			String checkClassName = AppWorkManager.getCurrentAppId() + ".restlet." + restletName;
			try {
				checkClass=Class.forName(checkClassName);
			} catch (Throwable t) {}
			
			if (checkClass != null) {
				restletPath.setClassName(restletName);
				restletPath.setMethodName(null);
				return restletPath;
			}
		}

		// Otherwise the last segment is removed and the parent is tried: for "sales.Order.approve"
		// it loads "<appId>.restlet.sales.Order".
		String checkClassName = AppWorkManager.getCurrentAppId() + ".restlet." + restletName.substring(0, restletName.length()-parts[length-1].length()-1);
		try {
			checkClass=Class.forName(checkClassName);
		} catch (Throwable t) {}

		// If the parent class does not load, the full dotted name is kept as the class with no
		// method. If it loads, the className is "sales.Order" and the methodName is "approve".
		if (checkClass == null) {
			restletPath.setClassName(restletName);
			restletPath.setMethodName(null);
		} else {
			restletPath.setClassName(restletName.substring(0, restletName.length()-parts[length-1].length()-1));
			restletPath.setMethodName(parts[length-1]);
		}
		
		return restletPath;
	}
}
