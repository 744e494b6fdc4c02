package com.acme.demo.handler;

import com.norrovan.csp.bo.api.BoSession;
import com.norrovan.csp.cmr.api.metadata.userschema.type.businessObject.IBusinessObject;
import com.norrovan.csp.cmr.api.metadata.userschema.type.entity.IEntity;
import com.norrovan.csp.common.base.json.JSONObject;
import com.norrovan.csp.event.SystemEventHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The demo app's handler of BO changes: records every call, vetoes deleting the rows in VETOED and
 * answers late (after the platform's vote timeout) for the rows in SLOW.
 */
public class CustomSystemEventHandler extends SystemEventHandler {

	public static final List<Map<String, Object>> CALLS = Collections.synchronizedList(new ArrayList<Map<String, Object>>());
	public static final Set<Long> VETOED = ConcurrentHashMap.newKeySet();
	public static final Set<Long> SLOW = ConcurrentHashMap.newKeySet();

	@Override
	protected boolean checkCanDelete(BoSession session, String sourceAppId, IEntity entity, Long rowId,
			List<IBusinessObject> affectedBoList) {
		record("checkCanDelete", rowId, sourceAppId, null, affectedBoList);
		if (SLOW.remove(rowId)) {
			try {
				Thread.sleep(6000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		return !VETOED.contains(rowId);
	}

	@Override
	protected void handleInsert(BoSession session, List<IBusinessObject> bos, Long rowId, Long userId, String appId) {
		record("handleInsert", rowId, appId, userId, bos);
	}

	@Override
	protected void handleUpdate(BoSession session, List<IBusinessObject> bos, JSONObject boUpdateJson, Long userId,
			String appId) {
		record("handleUpdate", boUpdateJson.toString(), appId, userId, bos);
	}

	@Override
	protected void handleDelete(BoSession session, List<IBusinessObject> bos, JSONObject boUpdateJson, Long userId,
			String appId) {
		record("handleDelete", boUpdateJson.toString(), appId, userId, bos);
	}

	private static void record(String method, Object row, String appId, Long userId, List<IBusinessObject> bos) {
		Map<String, Object> call = new LinkedHashMap<String, Object>();
		call.put("method", method);
		call.put("row", row);
		call.put("appId", appId);
		call.put("userId", userId);
		List<String> names = new ArrayList<String>();
		for (IBusinessObject bo : bos) {
			names.add(bo.getName());
		}
		call.put("bos", names);
		CALLS.add(call);
	}
}
