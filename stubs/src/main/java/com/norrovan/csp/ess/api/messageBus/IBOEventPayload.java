// Stand-in for the platform: payload telling apps that a BO row was inserted, updated or deleted.
package com.norrovan.csp.ess.api.messageBus;

import com.norrovan.csp.common.base.json.JSONObject;

public interface IBOEventPayload extends IMessagePayload {

	String getEntityId();

	Long getBORowId();

	JSONObject getBOJson();
}
