// Stand-in for the platform: the REST services' application and enum metadata members (part of RestServiceManagerImpl).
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

public abstract class MetadataRestServices extends BoRestServices {

	public Object getApplication(String expandMode, String expand) {
		throw notHere();
	}

	public ApplicationRestObject getMobileApplication() {
		throw notHere();
	}

	public ICSPEnum getEnumByNameOrId(String nameOrId) {
		throw notHere();
	}

	public ICSPEnum addEnumByEnumName(ICustomizationSession session, EnumRequestObject enumRequest) {
		throw notHere();
	}

	public void deleteEnumValue(ICustomizationSession session, String enumName, String enumValue) {
		throw notHere();
	}

	public void disableEnumValue(ICustomizationSession session, String enumName, String enumValue) {
		throw notHere();
	}

	public void enableEnumValue(ICustomizationSession session, String enumName, String enumValue) {
		throw notHere();
	}

	public Map<String, ICascadeEnum> getCascadeEnums() {
		throw notHere();
	}

	public ICascadeEnum getCascadeEnumByNameOrId(String nameOrId) {
		throw notHere();
	}

	public ICascadeEnum addCascadeEnumByEnumName(ICustomizationSession session, CascadeEnumRequestObject enumRequest) {
		throw notHere();
	}

	public void deleteCascadeEnumValue(ICustomizationSession session, String enumName, String enumValue) {
		throw notHere();
	}

	public void disableCascadeEnumValue(ICustomizationSession session, String enumName, String enumValue) {
		throw notHere();
	}

	public void enableCascadeEnumValue(ICustomizationSession session, String enumName, String enumValue) {
		throw notHere();
	}
}
