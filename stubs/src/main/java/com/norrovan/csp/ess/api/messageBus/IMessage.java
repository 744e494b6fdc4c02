// Stand-in for the platform: a message carried by the message bus.
package com.norrovan.csp.ess.api.messageBus;

public interface IMessage {

	enum MessageType {
		BO_DELETE_VOTE("boDeleteVote"),
		BO_DELETE_VOTES("boDeleteVotes"),
		BO_UPDATE("boUpdate"),
		BO_DELETE("boDelete"),
		BO_INSERT("boInsert"),
		CSP_EVENT("cspEvent"),
		CLOUDSERVICE_EVENT("cloudServiceEvent");

		private final String value;

		MessageType(String value) {
			this.value = value;
		}

		public String value() {
			return value;
		}
	}

	String getId();

	MessageType getType();

	Object getPayload();
}
