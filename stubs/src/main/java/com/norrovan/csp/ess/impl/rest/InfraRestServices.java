// Stand-in for the platform: the REST services' ETag, error text and JMX members (base of RestServiceManagerImpl).
package com.norrovan.csp.ess.impl.rest;

import com.norrovan.csp.bo.api.BoSession;
import com.norrovan.csp.bo.api.IBusinessObjectHome;
import com.norrovan.csp.bo.api.IBusinessObjectRow;
import com.norrovan.csp.bo.api.IBusinessObjectRowSet;
import com.norrovan.csp.bo.api.ReportingResult;
import com.norrovan.csp.cmr.api.metadata.customization.ICustomizationSession;
import com.norrovan.csp.cmr.api.metadata.userschema.type.appCSPEnums.ICSPEnum;
import com.norrovan.csp.cmr.api.metadata.userschema.type.appCSPEnums.ICascadeEnum;
import com.norrovan.csp.cmr.api.metadata.userschema.type.picker.IPicker;
import com.norrovan.csp.cmr.api.metadata.userschema.type.query.IQuery;
import com.norrovan.csp.common.base.dataauth.AppVisibility;
import com.norrovan.csp.common.base.dataauth.AppVisibilityStatus;
import com.norrovan.csp.common.base.dataauth.DataAuthCommonProcessor;
import com.norrovan.csp.common.base.dataauth.DataAuthMgmtMethod;
import com.norrovan.csp.common.base.dataauth.DataAuthPrivilege;
import com.norrovan.csp.common.base.exception.LocalizedErrorMessage;
import com.norrovan.csp.common.base.exception.intf.Localized;
import com.norrovan.csp.rest.api.RestServiceManager;
import com.norrovan.csp.rest.api.common.ExpandMode;
import com.norrovan.csp.rest.api.exceptions.NotFoundException;
import com.norrovan.csp.rest.api.exceptions.ResponseNoChangeException;
import com.norrovan.csp.rest.api.restobjects.ApplicationRestObject;
import com.norrovan.csp.rest.api.restobjects.BORowRestObject;
import com.norrovan.csp.rest.api.restobjects.CascadeEnumRequestObject;
import com.norrovan.csp.rest.api.restobjects.EnumRequestObject;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class InfraRestServices {

	protected static UnsupportedOperationException notHere() {
		return new UnsupportedOperationException("not in the stand-in");
	}

	public String getEtag(String ifNoneMatch, Timestamp latestCustomization) throws ResponseNoChangeException {
		throw notHere();
	}

	public String localizedErrorToString(LocalizedErrorMessage message) {
		throw notHere();
	}

	public String localizedExceptionToString(Localized exception) {
		throw notHere();
	}

	public String getJMXBeanInfoWithInAllScope(String objectName, String attribute,
			String queryStr) throws NotFoundException {
		throw notHere();
	}

	public String getJMXBeanInfoWithInDomain(String domainName, String attribute,
			String queryStr) throws NotFoundException {
		throw notHere();
	}

	public String listJMXBeanObjectNames(String domainName, String queryStr) {
		throw notHere();
	}

	public Boolean checkDBConnectionStatus() {
		throw notHere();
	}
}
