/*
 * Empty protected hooks for an entity update, delete or insert, each given a BoSession; subclasses
 * override only the hooks they need, and the rest do nothing.
 */
package com.norrovan.csp.event;

import com.norrovan.csp.bo.api.BoSession;
import com.norrovan.csp.common.base.json.JSONObject;

import java.util.List;

public abstract class SystemCloudServiceEventHandler{
	protected void handleUpdate(BoSession session, String entityId,  JSONObject entity){
	}
	protected void handleDelete(BoSession session, String entityId,  JSONObject entity){
	}
	protected void handleInsert(BoSession session, String entityId, List<Long> ids){
	}	     
}
