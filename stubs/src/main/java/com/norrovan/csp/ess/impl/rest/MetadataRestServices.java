// Stand-in for the platform: the REST services' metadata members (BO, picker, named query, application and enum metadata; part of RestServiceManagerImpl).
package com.norrovan.csp.ess.impl.rest;

import com.norrovan.csp.apprequest.api.AppRequestContext;
import com.norrovan.csp.bo.api.IBusinessObjectRow;
import com.norrovan.csp.cmr.api.IAppMetadataManager;
import com.norrovan.csp.cmr.api.metadata.IMetadataObject;
import com.norrovan.csp.cmr.api.metadata.customization.ICustomizationSession;
import com.norrovan.csp.cmr.api.metadata.userschema.type.appCSPEnums.ICSPEnum;
import com.norrovan.csp.cmr.api.metadata.userschema.type.appCSPEnums.ICascadeEnum;
import com.norrovan.csp.cmr.api.metadata.userschema.type.application.IApplication;
import com.norrovan.csp.cmr.api.metadata.userschema.type.businessObject.IBusinessObject;
import com.norrovan.csp.cmr.api.metadata.userschema.type.businessObject.field.IBOField;
import com.norrovan.csp.cmr.api.metadata.userschema.type.picker.IPicker;
import com.norrovan.csp.cmr.api.metadata.userschema.type.query.IQuery;
import com.norrovan.csp.common.base.exception.RestMessageIdEnum;
import com.norrovan.csp.common.base.exception.ServiceAppException;
import com.norrovan.csp.ess.impl.cmr.BusinessObjectImpl;
import com.norrovan.csp.ess.impl.cmr.CustomizationSessionImpl;
import com.norrovan.csp.ess.impl.cmr.EnumImpl;
import com.norrovan.csp.ess.impl.manager.EssManagerImpl;
import com.norrovan.csp.rest.api.restobjects.ApplicationRestObject;
import com.norrovan.csp.rest.api.restobjects.CascadeEnumRequestObject;
import com.norrovan.csp.rest.api.restobjects.EnumRequestObject;
import com.norrovan.csp.rest.api.restobjects.EnumValueRequestObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Works on the metadata of the request's current app.
 */
public abstract class MetadataRestServices extends BoRestServices {

	/** The categories of the app's metadata that an application can be expanded with. */
	private static final List<String> CATEGORIES = Arrays.asList("entities", "businessObjects", "enums", "cascadeEnums",
			"events", "messages", "relationships", "pickers", "queries");

	protected static IAppMetadataManager metadata() {
		return EssManagerImpl.getInstance().getCmrAppMetadataManagerFactory()
				.getAppMetadataManager(AppRequestContext.getAppRequestContext().getCurrAppId());
	}

	private static <T extends IMetadataObject> Map<String, T> byName(Collection<T> objects) {
		Map<String, T> map = new LinkedHashMap<String, T>();
		for (T object : objects) {
			map.put(object.getName(), object);
		}
		return map;
	}

	private static <T extends IMetadataObject> T byNameOrId(Collection<T> objects, String nameOrId) {
		for (T object : objects) {
			if (object.getName().equals(nameOrId) || object.getId().equals(nameOrId)) {
				return object;
			}
		}
		return null;
	}

	private static IBusinessObject businessObject(String boName) {
		IBusinessObject bo = metadata().getBusinessObjectByName(boName);
		if (bo == null) {
			throw new ServiceAppException(RestMessageIdEnum.BO_NAME_INVALID);
		}
		return bo;
	}

	/** One map per BO: its name, id and entity. */
	@Override
	public List<Map<String, String>> getBOHomeList() {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (IBusinessObject bo : metadata().getBusinessObjects().values()) {
			Map<String, String> home = new LinkedHashMap<String, String>();
			home.put("name", bo.getName());
			home.put("id", bo.getId());
			home.put("entity", ((BusinessObjectImpl) bo).getEntityName());
			list.add(home);
		}
		return list;
	}

	/** Name, id, entity, fields (name to type) and child BOs (name to the child's field holding the row id). */
	@Override
	public LinkedHashMap<String, Object> getBOByName(String boName) {
		BusinessObjectImpl bo = (BusinessObjectImpl) businessObject(boName);
		LinkedHashMap<String, Object> description = new LinkedHashMap<String, Object>();
		description.put("name", bo.getName());
		description.put("id", bo.getId());
		description.put("applicationId", bo.getApplicationId());
		description.put("entity", bo.getEntityName());
		Map<String, String> fields = new LinkedHashMap<String, String>();
		for (IBOField field : bo.getFields().values()) {
			fields.put(field.getName(), ((BusinessObjectImpl.Field) field).getType());
		}
		description.put("fields", fields);
		description.put("children", bo.getChildren());
		return description;
	}

	/** The stand-in generates no class per BO: every BO's rows are IBusinessObjectRow. */
	@Override
	public Class<?> getJavaClass(String boName) {
		businessObject(boName);
		return IBusinessObjectRow.class;
	}

	@Override
	public Map<String, IPicker> getAllPickers() {
		return metadata().getPickers();
	}

	@Override
	public IPicker getPickerByName(String pickerName) {
		return metadata().getPickerByName(pickerName);
	}

	@Override
	public Map<String, IQuery> getAllQueries() {
		return metadata().getQueries();
	}

	/** Null when the app has no such BO. */
	@Override
	public Map<String, IQuery> getQueriesByBOName(String boName) {
		IAppMetadataManager metadata = metadata();
		if (metadata.getBusinessObjectByName(boName) == null) {
			return null;
		}
		Map<String, IQuery> queries = new LinkedHashMap<String, IQuery>();
		for (IQuery query : metadata.getQueries().values()) {
			if (boName.equals(query.getRefBOName())) {
				queries.put(query.getName(), query);
			}
		}
		return queries;
	}

	@Override
	public IQuery getQueryByName(String queryName) {
		return metadata().getQueryByName(queryName);
	}

	/**
	 * The app's own properties, expanded with every category when expandMode is "all", else with the
	 * comma-separated categories of expand (none when expandMode is "none").
	 *
	 * @throws ServiceAppException INVALID_PARAMETER for an unknown category
	 */
	public Object getApplication(String expandMode, String expand) {
		List<String> categories = new ArrayList<String>();
		if ("all".equalsIgnoreCase(expandMode)) {
			categories.addAll(CATEGORIES);
		} else if (expand != null && !"none".equalsIgnoreCase(expandMode)) {
			for (String category : expand.split(",")) {
				if (!CATEGORIES.contains(category.trim())) {
					throw new ServiceAppException(RestMessageIdEnum.INVALID_PARAMETER);
				}
				categories.add(category.trim());
			}
		}
		return application(categories);
	}

	/** The application with all its metadata. */
	public ApplicationRestObject getMobileApplication() {
		return application(CATEGORIES);
	}

	private static ApplicationRestObject application(List<String> categories) {
		IAppMetadataManager metadata = metadata();
		IApplication application = metadata.getApplication();
		ApplicationRestObject restObject = new ApplicationRestObject();
		restObject.setId(application.getId());
		restObject.setName(application.getName());
		restObject.setVendor(application.getVendor());
		restObject.setVersion(application.getVersion());
		for (String category : categories) {
			restObject.setMetadata(category, category(metadata, category));
		}
		return restObject;
	}

	private static Object category(IAppMetadataManager metadata, String category) {
		switch (category) {
		case "entities":
			return metadata.getEntities(true);
		case "businessObjects":
			return metadata.getBusinessObjects();
		case "enums":
			return byName(metadata.getCSPEnums());
		case "cascadeEnums":
			return byName(metadata.getCascadeEnums());
		case "events":
			return byName(metadata.getEvents());
		case "messages":
			return byName(metadata.getMessages());
		case "relationships":
			return byName(metadata.getRelationships());
		case "pickers":
			return metadata.getPickers();
		default:
			return metadata.getQueries();
		}
	}

	public ICSPEnum getEnumByNameOrId(String nameOrId) {
		return byNameOrId(metadata().getCSPEnums(), nameOrId);
	}

	/**
	 * Stages the enum, created when the app has none of that name: its label when given, and each
	 * value added or relabelled.
	 *
	 * @throws IllegalArgumentException for a value without "value"
	 */
	public ICSPEnum addEnumByEnumName(ICustomizationSession session, EnumRequestObject enumRequest) {
		EnumImpl staged = ((CustomizationSessionImpl) session).stageEnum(enumRequest.getEnumName(), false, true);
		if (enumRequest.getEnumLabel() != null) {
			staged.setLabel(enumRequest.getEnumLabel());
		}
		for (EnumValueRequestObject value : enumRequest.getEnumValueRequestObjects()) {
			Map<String, Object> entry = new LinkedHashMap<String, Object>();
			entry.put("value", value.getValue());
			entry.put("label", value.getLabel());
			staged.putValue(entry);
		}
		return staged;
	}

	/** @throws IllegalArgumentException when the app has no such enum or value (so for each of the three below) */
	public void deleteEnumValue(ICustomizationSession session, String enumName, String enumValue) {
		((CustomizationSessionImpl) session).stageEnum(enumName, false, false).removeValue(enumValue);
	}

	public void disableEnumValue(ICustomizationSession session, String enumName, String enumValue) {
		((CustomizationSessionImpl) session).stageEnum(enumName, false, false).setEnabled(enumValue, false);
	}

	public void enableEnumValue(ICustomizationSession session, String enumName, String enumValue) {
		((CustomizationSessionImpl) session).stageEnum(enumName, false, false).setEnabled(enumValue, true);
	}

	public Map<String, ICascadeEnum> getCascadeEnums() {
		return byName(metadata().getCascadeEnums());
	}

	public ICascadeEnum getCascadeEnumByNameOrId(String nameOrId) {
		return byNameOrId(metadata().getCascadeEnums(), nameOrId);
	}

	/**
	 * Stages the cascade enum, created when the app has none of that name: its levels replaced when
	 * spec elements are given, and each value added or updated in the order sent.
	 *
	 * @throws IllegalArgumentException for a value without "value" or with an unknown "parentValue"
	 */
	public ICascadeEnum addCascadeEnumByEnumName(ICustomizationSession session, CascadeEnumRequestObject enumRequest) {
		EnumImpl.Cascade staged = (EnumImpl.Cascade) ((CustomizationSessionImpl) session)
				.stageEnum(enumRequest.getEnumName(), true, true);
		List<Map<String, Object>> specElements = enumRequest.getCascadeEnumSpecElementRequestObjects();
		if (specElements != null && !specElements.isEmpty()) {
			staged.setSpecElements(specElements);
		}
		for (Map<String, Object> value : enumRequest.getCascadeEnumValueRequestObjects()) {
			staged.putValue(value);
		}
		return staged;
	}

	public void deleteCascadeEnumValue(ICustomizationSession session, String enumName, String enumValue) {
		((CustomizationSessionImpl) session).stageEnum(enumName, true, false).removeValue(enumValue);
	}

	public void disableCascadeEnumValue(ICustomizationSession session, String enumName, String enumValue) {
		((CustomizationSessionImpl) session).stageEnum(enumName, true, false).setEnabled(enumValue, false);
	}

	public void enableCascadeEnumValue(ICustomizationSession session, String enumName, String enumValue) {
		((CustomizationSessionImpl) session).stageEnum(enumName, true, false).setEnabled(enumValue, true);
	}
}
