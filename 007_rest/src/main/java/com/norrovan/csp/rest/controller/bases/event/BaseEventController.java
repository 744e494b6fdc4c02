/*
 * REST endpoint that returns the calling app's event trace trees as JSON, optionally filtered by
 * publishing user and event id. getEventTraceTrees reads the filters, calls logEventTraceTrees,
 * fetches the trees from the shared EntStatusManager and hands each root to the recursive
 * buildEventTraceJSONTree. That method returns null for a subtree with nothing left to show.
 */
package com.norrovan.csp.rest.controller.bases.event;

import com.norrovan.csp.appmanager.AppWorkManager;
import com.norrovan.csp.common.base.json.JSONArray;
import com.norrovan.csp.common.base.json.JSONObject;
import com.norrovan.csp.common.base.util.ValidateAccess;
import com.norrovan.csp.entstatus.api.EntStatusManager;
import com.norrovan.csp.ess.api.messageBus.EventTraceTreeNode;
import com.norrovan.csp.ess.api.messageBus.ICspEventPayload;
import com.norrovan.csp.ess.api.messageBus.IMessagePayload;
import com.norrovan.csp.rest.controller.BaseController;

import java.util.List;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.UriInfo;

@ValidateAccess
public class BaseEventController extends BaseController {

    /**
     * Fetched once when the class loads and shared by all requests.
     */
    private static EntStatusManager entStatusService = AppWorkManager.getEntStatusManager();

    /**
     * 获得所有订阅事件的树
     */
    @GET
    @Path("/eventTraceTrees/")
    @Consumes(MediaType.APPLICATION_JSON)
    public JSONArray getEventTraceTrees(@Context UriInfo info) throws Exception {
        Long userId = null;
        if (info.getQueryParameters().getFirst("userId") != null) {
            // A userId that is not a number makes parseLong throw NumberFormatException, failing
            // the request.
            userId = Long.parseLong(info.getQueryParameters().getFirst("userId"));
        }
        String eventId = info.getQueryParameters().getFirst("eventId");
        String appId = this.getRestContext().getAppId();
        entStatusService.logEventTraceTrees(appId);
        List<EventTraceTreeNode> trees = entStatusService.getEventTraceTrees(appId);
        JSONArray arr = new JSONArray();
        int index = 0;
        for (EventTraceTreeNode tree : trees) {
            JSONObject treeObj = buildEventTraceJSONTree(tree, userId, eventId);
            // A tree with nothing left after the filters is dropped.
            if (treeObj != null) {
                // index advances only for kept trees, so the array has no gaps.
                arr.put(index++, treeObj);
            }
        }
        return arr;
    }

    /**
     * 构建事件追踪树节点的JSON对象
     */
    private JSONObject buildEventTraceJSONTree(EventTraceTreeNode node, Long userId, String eventId) {
        JSONObject nodeObj = null;
        boolean included = true;
        IMessagePayload payload = node.getPayload();
        if (payload != null) {
            // The eventId filter applies only to ICspEventPayload; other payload types pass it. A
            // node with no payload skips both filters and stays included.
            if (eventId != null) {
                if (payload instanceof ICspEventPayload) {
                    ICspEventPayload cspEventPayload = (ICspEventPayload) payload;
                    if (!eventId.equals(cspEventPayload.getEventId())) {
                        included = false;
                    }
                }
            }
            if (userId != null && userId.longValue() != payload.getPublishingUserId().longValue()) {
                included = false;
            }
            if (included) {
                JSONObject payloadObj = new JSONObject();
                payloadObj.put("boId", payload.getBOId());
                payloadObj.put("publishingAppId", payload.getPublishingAppId());
                payloadObj.put("publishingUserId", payload.getPublishingUserId());
                if (nodeObj == null) {
                    nodeObj = new JSONObject();
                }
                nodeObj.put("payload", payloadObj);
            }
        }
        JSONArray children = new JSONArray();
        // Children are rebuilt with the same filters, and a kept child is stored at its original
        // position i rather than compacted.
        for (int i = 0; i < node.getChildCount(); i++) {
            EventTraceTreeNode next = node.getChildAt(i);
            JSONObject tree = buildEventTraceJSONTree(next, userId, eventId);
            if (tree != null) {
                //有孩子，就是要的！
                children.put(i, tree);
            }
        }
        // An excluded node with a kept descendant is still returned, holding only children, so the
        // path to the match survives. Example: with eventId "E1", a root for "E0" with a child for
        // "E1" yields a root object with just children and a full child object.
        if (children.length() > 0) {
            if (nodeObj == null) {
                nodeObj = new JSONObject();
            }
            nodeObj.put("children", children);
        }
        // Only included nodes carry handler and method names. The result is null when the node is
        // excluded and no child was kept.
        if (included) {
            if (nodeObj == null) {
                nodeObj = new JSONObject();
            }
            nodeObj.put("handlerClassName", node.getHandlerClassName());
            nodeObj.put("methodName", node.getMethodName());
        }
        return nodeObj;
    }
}
