package com.acme.demo.restlet;

import com.acme.demo.event.DemoEvents;
import com.acme.demo.event.RecordingListener;
import com.acme.demo.handler.CustomSystemCloudServiceEventHandler;
import com.acme.demo.handler.CustomSystemEventHandler;
import com.acme.demo.service.GreetingService;
import com.acme.demo.service.GreetingServiceImpl;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.norrovan.csp.appmanager.AppWorkManager;
import com.norrovan.csp.common.base.usertype.AppBaseEntity;
import com.norrovan.csp.common.base.usertype.PermanentKey;
import com.norrovan.csp.common.base.util.RowIdInfo;
import com.norrovan.csp.dal.api.EoDataAccessManager;
import com.norrovan.csp.dal.api.EoSession;
import com.norrovan.csp.ess.api.messageBus.BODeleteVoteTimeoutException;
import com.norrovan.csp.ess.api.messageBus.IBODeleteVote;
import com.norrovan.csp.ess.api.messageBus.IBODeleteVotes;
import com.norrovan.csp.ess.api.messageBus.ICloudServiceEventPayload.CloudServiceEvent;
import com.norrovan.csp.ess.api.messageBus.ICspEventPayload;
import com.norrovan.csp.messageBus.MessagePublisher;
import com.norrovan.csp.rest.restlet.Restlet;
import com.norrovan.system.systemapp.entity.EventStatus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * The demo app's restlet over its events: /restlet/EventsRestlet/{subscribe,publish,hold,vote,votes,cloud,service}
 * (POST, JSON) and GET /restlet/EventsRestlet for what its listeners and handlers received.
 */
public class EventsRestlet extends Restlet {

	/** {"name", "event", "runAs", "chainTo"?}: subscribes a new RecordingListener. */
	public Object doPostsubscribe(Map<String, String[]> queryParameters, String json) {
		JSONObject in = JSON.parseObject(json);
		String chainTo = in.getString("chainTo");
		AppWorkManager.subscribeToCspEvent(DemoEvents.valueOf(in.getString("event")),
				new RecordingListener(in.getString("name"), chainTo == null ? null : DemoEvents.valueOf(chainTo)),
				in.getLong("runAs"));
		return in;
	}

	/** {"events": [{"event", "boId", "key"}...], "publisher": true?}: publishes them in a row. */
	public Object doPostpublish(Map<String, String[]> queryParameters, String json) throws InterruptedException {
		JSONObject in = JSON.parseObject(json);
		List<String> published = new ArrayList<String>();
		for (Object item : in.getJSONArray("events")) {
			JSONObject e = (JSONObject) item;
			DemoEvents event = DemoEvents.valueOf(e.getString("event"));
			PermanentKey key = e.getString("key") == null ? null : new PermanentKey(e.getString("key"));
			ICspEventPayload payload = in.getBooleanValue("publisher")
					? MessagePublisher.publishCspEvent(event, e.getString("boId"), key)
					: AppWorkManager.publishCspEvent(event, e.getString("boId"), key);
			published.add(payload.getEventId() + " by " + payload.getPublishingUserId());
		}
		return published;
	}

	/** {"name", "held"}: holds (or lets go) the events of that listener inside onEvent. */
	public Object doPosthold(Map<String, String[]> queryParameters, String json) {
		JSONObject in = JSON.parseObject(json);
		if (in.getBooleanValue("held")) {
			RecordingListener.HELD.put(in.getString("name"), new CountDownLatch(1));
		} else {
			RecordingListener.HELD.remove(in.getString("name")).countDown();
		}
		return in;
	}

	/** {"bo", "rowId", "entity", "key", "veto"?, "slow"?}: asks every app whether the row may be deleted. */
	public Object doPostvote(Map<String, String[]> queryParameters, String json) throws InterruptedException {
		JSONObject in = JSON.parseObject(json);
		veto(in);
		Map<String, Object> out = new LinkedHashMap<String, Object>();
		try {
			if (in.getBooleanValue("slow")) {
				CustomSystemEventHandler.SLOW.add(in.getLong("rowId"));
			}
			IBODeleteVote vote = MessagePublisher.getBODeleteVote(in.getString("bo"), in.getLong("rowId"),
					in.getString("entity"), new PermanentKey(in.getString("key")));
			out.put("result", vote.getResult());
		} catch (BODeleteVoteTimeoutException e) {
			out.put("timeout", e.getMessage());
		}
		return out;
	}

	/** {"bo", "rows": {key: rowId}, "allOrNone", "veto"?}: asks every app whether the rows may be deleted. */
	public Object doPostvotes(Map<String, String[]> queryParameters, String json) throws InterruptedException {
		JSONObject in = JSON.parseObject(json);
		veto(in);
		Map<PermanentKey, RowIdInfo> rows = new LinkedHashMap<PermanentKey, RowIdInfo>();
		for (Map.Entry<String, Object> row : in.getJSONObject("rows").entrySet()) {
			rows.put(new PermanentKey(row.getKey()), new RowIdInfo(((Number) row.getValue()).longValue()));
		}
		Map<String, Object> out = new LinkedHashMap<String, Object>();
		try {
			IBODeleteVotes votes = MessagePublisher.getBODeleteVotes(in.getString("bo"), rows,
					in.getBooleanValue("allOrNone"), new HashSet<PermanentKey>(), new HashSet<PermanentKey>());
			out.put("accepted", String.valueOf(new java.util.TreeSet<String>(keys(votes.getAcceptedPermanentKeys()))));
			out.put("denied", String.valueOf(new java.util.TreeSet<String>(keys(votes.getDeniedPermanentKeys()))));
		} catch (BODeleteVoteTimeoutException e) {
			out.put("timeout", e.getMessage());
		}
		return out;
	}

	private static void veto(JSONObject in) {
		CustomSystemEventHandler.VETOED.clear();
		JSONArray veto = in.getJSONArray("veto");
		if (veto != null) {
			for (Object rowId : veto) {
				CustomSystemEventHandler.VETOED.add(((Number) rowId).longValue());
			}
		}
	}

	private static List<String> keys(Iterable<PermanentKey> keys) {
		List<String> out = new ArrayList<String>();
		for (PermanentKey key : keys) {
			out.add(key.getValue());
		}
		return out;
	}

	/** {"entity", "ids"} publishes an insert; {"entity", "event", "row"} an update or delete. */
	public Object doPostcloud(Map<String, String[]> queryParameters, String json) throws InterruptedException {
		JSONObject in = JSON.parseObject(json);
		if (in.containsKey("ids")) {
			MessagePublisher.publishCloudServiceInsertEvent(in.getString("entity"), in.getJSONArray("ids").toJavaList(Long.class));
		} else if (in.containsKey("id")) {
			MessagePublisher.publishCloudServiceInsertEvent(in.getString("entity"), in.getLong("id"));
		} else {
			com.norrovan.csp.common.base.json.JSONObject row = new com.norrovan.csp.common.base.json.JSONObject();
			for (Map.Entry<String, Object> field : in.getJSONObject("row").entrySet()) {
				row.put(field.getKey(), field.getValue());
			}
			MessagePublisher.publishCloudServiceUpdateDeleteEvent(CloudServiceEvent.valueOf(in.getString("event")),
					in.getString("entity"), row);
		}
		return in;
	}

	/** {"name", "register"?, "singleton"?}: calls greet, toString and shout on an app service instance. */
	public Object doPostservice(Map<String, String[]> queryParameters, String json) {
		JSONObject in = JSON.parseObject(json);
		if (in.getBooleanValue("register")) {
			AppWorkManager.registerAppServiceImplementation(GreetingService.class, GreetingServiceImpl.class);
		}
		GreetingService service = in.getBooleanValue("singleton")
				? AppWorkManager.createAppServiceSingletonInstance(GreetingService.class)
				: AppWorkManager.createAppServiceInstance(GreetingService.class);
		Map<String, Object> out = new LinkedHashMap<String, Object>();
		out.put("proxy", java.lang.reflect.Proxy.isProxyClass(service.getClass()));
		out.put("greet", service.greet(in.getString("name")));
		// a method of Object, which the implementation does not declare
		out.put("type", service.toString().replaceAll("@.*", ""));
		try {
			out.put("shout", service.shout(in.getString("name")));
		} catch (RuntimeException e) {
			out.put("shout", e.toString());
		}
		return out;
	}

	/** The app's persisted events (oldest first), each with the statuses of its subscribers. */
	public Object doGetevents(Map<String, String[]> queryParameters) {
		EoDataAccessManager dal = AppWorkManager.getEoDataAccessManager();
		EoSession session = dal.createLocalEoSession();
		try {
			List<Object> out = new ArrayList<Object>();
			List<AppBaseEntity> statuses = dal.runHQLQuery(session, "select s from " + EventStatus.class.getName() + " s");
			for (AppBaseEntity event : AppWorkManager.getEnterpriseEntityService().getEventList(session,
					"entity.subscriberApplicationId = 'com.acme.demo'", "entity.enqueueTime ASC")) {
				Map<String, Object> row = new LinkedHashMap<String, Object>();
				row.put("eventId", dal.getFieldValue(event, "eventId"));
				row.put("key", String.valueOf(dal.getFieldValue(event, "payloadPermanentKey")));
				row.put("publisher", dal.getFieldValue(event, "publisherUserAsProperty"));
				row.put("dispatched", dal.getFieldValue(event, "dequeueTime") != null);
				List<String> subscribers = new ArrayList<String>();
				for (AppBaseEntity status : statuses) {
					AppBaseEntity of = (AppBaseEntity) dal.getFieldValue(status, "event");
					if (of != null && dal.getFieldValue(of, "id").equals(dal.getFieldValue(event, "id"))) {
						subscribers.add(dal.getFieldValue(status, "status") + " " + dal.getFieldValue(status, "subscriberName"));
					}
				}
				row.put("statuses", subscribers);
				out.add(row);
			}
			return out;
		} finally {
			dal.closeEoSession(session);
		}
	}

	/** What the listeners, the BO handler and the cloud-service handler received. */
	@Override
	public Object doGet(Map<String, String[]> queryParameters) {
		Map<String, Object> out = new LinkedHashMap<String, Object>();
		out.put("listeners", RecordingListener.RECEIVED);
		synchronized (CustomSystemEventHandler.CALLS) {
			out.put("bo", new ArrayList<Object>(CustomSystemEventHandler.CALLS));
		}
		synchronized (CustomSystemCloudServiceEventHandler.CALLS) {
			out.put("cloud", new ArrayList<Object>(CustomSystemCloudServiceEventHandler.CALLS));
		}
		return out;
	}
}
