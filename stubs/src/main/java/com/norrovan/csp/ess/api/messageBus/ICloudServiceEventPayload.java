// Stand-in for the platform: payload of a cloud-service entity change event.
package com.norrovan.csp.ess.api.messageBus;

public interface ICloudServiceEventPayload {

	enum CloudServiceEvent {
		ADD_ENTITY("addEntity"),
		UPDATE_ENTITY("updateEntity"),
		DELETE_ENTITY("deleteEntity");

		private final String value;

		CloudServiceEvent(String value) {
			this.value = value;
		}

		public String value() {
			return value;
		}
	}

	CloudServiceEvent getEvent();

	String getEntityId();

	Object getEntity();
}
