// Stand-in for the platform: the metadata of one app; so far the application and enterprise records.
package com.norrovan.csp.ess.impl.cmr;

import com.norrovan.csp.cmr.api.IAppMetadataManager;
import com.norrovan.csp.cmr.api.metadata.customization.ICustomizationHistory;
import com.norrovan.csp.cmr.api.metadata.customization.ICustomizationSession;
import com.norrovan.csp.cmr.api.metadata.type.MetadataTypeEnum;
import com.norrovan.csp.cmr.api.metadata.userschema.type.appCSPEnums.ICSPEnum;
import com.norrovan.csp.cmr.api.metadata.userschema.type.application.IApplication;
import com.norrovan.csp.cmr.api.metadata.userschema.type.businessObject.IBusinessObject;
import com.norrovan.csp.cmr.api.metadata.userschema.type.enterprise.IEnterprise;
import com.norrovan.csp.cmr.api.metadata.userschema.type.entity.IEntity;
import com.norrovan.csp.cmr.api.metadata.userschema.type.event.IEvent;
import com.norrovan.csp.cmr.api.metadata.userschema.type.message.IMessage;
import com.norrovan.csp.cmr.api.metadata.userschema.type.relationship.IRelationship;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class AppMetadataManagerImpl implements IAppMetadataManager {

	private final IApplication application;
	private final IEnterprise enterprise = new EnterpriseImpl();

	public AppMetadataManagerImpl(String appId) {
		application = new ApplicationImpl(appId);
	}

	private static UnsupportedOperationException notHere() {
		return new UnsupportedOperationException("not in the stand-in");
	}

	@Override
	public IApplication getApplication() {
		return application;
	}

	@Override
	public IEnterprise getEnterprise() {
		return enterprise;
	}

	@Override
	public Timestamp getLatestCustomizationTimestamp() {
		throw notHere();
	}

	@Override
	public ICustomizationSession startCustomizationSession() {
		throw notHere();
	}

	@Override
	public List<ICustomizationHistory> getChangedMetadata(MetadataTypeEnum type, Timestamp since) {
		throw notHere();
	}

	@Override
	public Map<String, IEntity> getEntities(boolean includeCustomized) {
		throw notHere();
	}

	@Override
	public IEntity getEntityById(String entityId) {
		throw notHere();
	}

	@Override
	public IEntity getEntityByName(String entityName) {
		throw notHere();
	}

	@Override
	public List<IBusinessObject> getBusinessObjectsByEOName(String entityName) {
		throw notHere();
	}

	@Override
	public Collection<IEvent> getEvents() {
		throw notHere();
	}

	@Override
	public IEvent getEventById(String eventId) {
		throw notHere();
	}

	@Override
	public IEvent getEventByName(String eventName) {
		throw notHere();
	}

	@Override
	public Collection<ICSPEnum> getCSPEnums() {
		throw notHere();
	}

	@Override
	public Collection<IMessage> getMessages() {
		throw notHere();
	}

	@Override
	public IMessage getMessageByName(String messageName) {
		throw notHere();
	}

	@Override
	public Collection<IRelationship> getRelationships() {
		throw notHere();
	}

	@Override
	public IRelationship getRelationshipById(String relationshipId) {
		throw notHere();
	}

	@Override
	public IRelationship getRelationshipByName(String relationshipName) {
		throw notHere();
	}
}
