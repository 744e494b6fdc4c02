// Stand-in for the platform: ticket asking every app whether one BO row may be deleted.
package com.norrovan.csp.ess.api.messageBus;

public interface IBODeleteVote extends IMessagePayload {

	Long getBORowId();

	String getCreatedByEntityId();

	/** True when every app voted yes. */
	boolean getResult();
}
