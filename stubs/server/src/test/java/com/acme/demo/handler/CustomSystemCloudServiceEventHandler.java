package com.acme.demo.handler;

import com.norrovan.csp.bo.api.BoSession;
import com.norrovan.csp.common.base.json.JSONObject;
import com.norrovan.csp.event.SystemCloudServiceEventHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The demo app's handler of cloud-service entity events: records every call as "method entity data".
 */
public class CustomSystemCloudServiceEventHandler extends SystemCloudServiceEventHandler {

	public static final List<String> CALLS = Collections.synchronizedList(new ArrayList<String>());

	@Override
	protected void handleInsert(BoSession session, String entityId, List<Long> ids) {
		CALLS.add("handleInsert " + entityId + " " + ids);
	}

	@Override
	protected void handleUpdate(BoSession session, String entityId, JSONObject entity) {
		CALLS.add("handleUpdate " + entityId + " " + entity);
	}

	@Override
	protected void handleDelete(BoSession session, String entityId, JSONObject entity) {
		CALLS.add("handleDelete " + entityId + " " + entity);
	}
}
