/*
 * Handles a JSON POST that adds a field to a named entity, first adding or updating the enum it
 * uses when enum values come with the request, all in one customization session committed at the
 * end. Parameter checks run before any session is opened: entity and field names are required, the
 * field type must map to FieldTypeEnum, and the entity must exist. Any failure inside the session
 * rolls it back; a ServiceAppException passes through as it is, and any other exception becomes
 * METADATA_FIELD_INVALID_IDENTIFIER.
 */
package com.norrovan.csp.rest.controller.bases.metadata;

import com.norrovan.csp.appmanager.AppWorkManager;
import com.norrovan.csp.cmr.api.metadata.base.field.generated.FieldTypeEnum;
import com.norrovan.csp.cmr.api.metadata.customization.ICustomizationSession;
import com.norrovan.csp.cmr.api.metadata.userschema.type.entity.field.IField;
import com.norrovan.csp.common.base.exception.RestMessageIdEnum;
import com.norrovan.csp.common.base.exception.ServiceAppException;
import com.norrovan.csp.common.base.util.ValidateAccess;
import com.norrovan.csp.rest.api.RestServiceManager;
import com.norrovan.csp.rest.api.restobjects.EnumRequestObject;
import com.norrovan.csp.rest.controller.BaseController;
import com.norrovan.csp.rest.restobjects.FieldRequestObject;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.core.Response;

/**
 * Adds a field, and the enum it uses, to an entity in one customization session.
 */
@ValidateAccess
public class BaseMetadataFieldEnumController extends BaseController {
	private static RestServiceManager restServiceManager = AppWorkManager.getRestServiceManager();

	@POST
	@Path("/")
	@Consumes("application/json")
	public Response addFieldAndEnum(FieldRequestObject fieldRequestObject) throws Exception {
		if (fieldRequestObject == null || fieldRequestObject.getEntityName() == null
				|| fieldRequestObject.getFieldName() == null) {
			throw new ServiceAppException(RestMessageIdEnum.INVALID_PARAMETER);
		}
		// The raw field type text is handed to fromValue as it is; a null result is refused just
		// below with INVALID_PARAMETER.
		FieldTypeEnum fieldType = FieldTypeEnum.fromValue(fieldRequestObject.getFieldType());
		if (fieldType == null) {
			throw new ServiceAppException(RestMessageIdEnum.INVALID_PARAMETER);
		}
		// The entity is looked up by name only, unlike the GET field controller, which also
		// accepts an id containing a dot.
		if (appMetadataManager.getEntityByName(fieldRequestObject.getEntityName()) == null) {
			throw new ServiceAppException(RestMessageIdEnum.METADATA_ENTITY_INVALID_IDENTIFIER);
		}
		ICustomizationSession customizationSession = null;
		IField fieldRO = null;
		try {
			// Opened inside the try so a failure here is mapped as well; the session is then still
			// null, so no rollback is attempted.
			customizationSession = getCustomizationSession();
			// The enum is added (or updated) only when values come with it; an enum name alone
			// refers to an existing enum.
			if (fieldRequestObject.getEnumName() != null && fieldRequestObject.getEnumValueRequestObjects() != null
					&& fieldRequestObject.getEnumValueRequestObjects().size() > 0) {
				EnumRequestObject enumRequestObject = new EnumRequestObject();
				enumRequestObject.setEnumName(fieldRequestObject.getEnumName());
				enumRequestObject.setEnumLabel(fieldRequestObject.getEnumLabel());
				enumRequestObject.setEnumValueRequestObjects(fieldRequestObject.getEnumValueRequestObjects());
				// The enum goes in before the field so that addField can refer to it by name
				// within the same session.
				restServiceManager.addEnumByEnumName(customizationSession, enumRequestObject);
			}
			fieldRO = customizationSession.addField(fieldRequestObject.getEntityName(), fieldRequestObject.getFieldName(),
					fieldRequestObject.getFieldLabel(), fieldType, fieldRequestObject.getEnumName(),
					fieldRequestObject.getMultiSelect());
			// Committed last; if the commit itself throws, the catch still calls rollBack on the
			// session.
			commitCustomizationSession(customizationSession);
		} catch (Exception e) {
			if (customizationSession != null)
				customizationSession.rollBack();
			if (e instanceof ServiceAppException)
				throw e;
			else {
				// The original exception's message and cause go no further, so the client sees
				// only this id whatever failed.
				throw new ServiceAppException(RestMessageIdEnum.METADATA_FIELD_INVALID_IDENTIFIER);
			}
		}
		// Returns the field exactly as addField gave it back.
		return Response.ok(fieldRO).build();
	}

}
