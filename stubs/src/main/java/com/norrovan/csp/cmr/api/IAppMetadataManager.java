// Stand-in for the platform: the metadata (schema and customizations) of one app.
package com.norrovan.csp.cmr.api;

import com.norrovan.csp.cmr.api.metadata.customization.ICustomizationHistory;
import com.norrovan.csp.cmr.api.metadata.customization.ICustomizationSession;
import com.norrovan.csp.cmr.api.metadata.type.MetadataTypeEnum;
import com.norrovan.csp.cmr.api.metadata.userschema.type.appCSPEnums.ICSPEnum;
import com.norrovan.csp.cmr.api.metadata.userschema.type.appCSPEnums.ICascadeEnum;
import com.norrovan.csp.cmr.api.metadata.userschema.type.application.IApplication;
import com.norrovan.csp.cmr.api.metadata.userschema.type.businessObject.IBusinessObject;
import com.norrovan.csp.cmr.api.metadata.userschema.type.enterprise.IEnterprise;
import com.norrovan.csp.cmr.api.metadata.userschema.type.entity.IEntity;
import com.norrovan.csp.cmr.api.metadata.userschema.type.event.IEvent;
import com.norrovan.csp.cmr.api.metadata.userschema.type.message.IMessage;
import com.norrovan.csp.cmr.api.metadata.userschema.type.picker.IPicker;
import com.norrovan.csp.cmr.api.metadata.userschema.type.query.IQuery;
import com.norrovan.csp.cmr.api.metadata.userschema.type.relationship.IRelationship;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public interface IAppMetadataManager {

	IApplication getApplication();

	IEnterprise getEnterprise();

	Timestamp getLatestCustomizationTimestamp();

	ICustomizationSession startCustomizationSession();

	List<ICustomizationHistory> getChangedMetadata(MetadataTypeEnum type, Timestamp since);

	/**
	 * Keyed by entity name.
	 */
	Map<String, IEntity> getEntities(boolean includeCustomized);

	IEntity getEntityById(String entityId);

	IEntity getEntityByName(String entityName);

	List<IBusinessObject> getBusinessObjectsByEOName(String entityName);

	/**
	 * Keyed by BO name.
	 */
	Map<String, IBusinessObject> getBusinessObjects();

	/**
	 * Null when the app has no such BO.
	 */
	IBusinessObject getBusinessObjectByName(String boName);

	Collection<IEvent> getEvents();

	IEvent getEventById(String eventId);

	IEvent getEventByName(String eventName);

	Collection<ICSPEnum> getCSPEnums();

	Collection<ICascadeEnum> getCascadeEnums();

	Collection<IMessage> getMessages();

	IMessage getMessageByName(String messageName);

	Collection<IRelationship> getRelationships();

	IRelationship getRelationshipById(String relationshipId);

	IRelationship getRelationshipByName(String relationshipName);

	/**
	 * Keyed by picker name.
	 */
	Map<String, IPicker> getPickers();

	IPicker getPickerByName(String pickerName);

	/**
	 * The named queries, keyed by name.
	 */
	Map<String, IQuery> getQueries();

	IQuery getQueryByName(String queryName);
}
