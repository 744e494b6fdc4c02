package com.norrovan.csp.ess.impl.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.norrovan.csp.common.base.usertype.PermanentKey;
import com.norrovan.csp.ess.impl.dal.EoDataAccessManagerImpl;
import com.norrovan.csp.messageBus.MessageBusService;
import com.norrovan.system.systemapp.entity.Event;
import com.norrovan.system.systemapp.entity.User;

import java.lang.reflect.Field;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.Callable;

import org.hibernate.Session;
import org.hibernate.Transaction;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * J35-J39 through the demo app's EventsRestlet (test tree, com.acme.demo) and the event service.
 */
public class EventsTest {

	private static AppClient alice;

	@BeforeClass
	public static void signIn() throws Exception {
		AppClient.base();
		alice = AppClient.signIn("alice", "alice-pass");
	}

	private static String post(String op, String json) throws Exception {
		AppClient.Response r = alice.call("POST", "/restlet/EventsRestlet/" + op, json);
		assertEquals(r.body, 200, r.status);
		return r.body;
	}

	private static JSONObject received() throws Exception {
		return JSON.parseObject(alice.get("/restlet/EventsRestlet").body);
	}

	private static void await(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 200 && !done.call(); i++) {
			Thread.sleep(50);
		}
		assertTrue("timed out", done.call());
	}

	@Test
	public void eventsPublishedInARowReachEachTheirOwnListener() throws Exception {
		post("subscribe", "{'name':'row-placed','event':'ORDER_PLACED','runAs':1003}");
		post("subscribe", "{'name':'row-shipped','event':'ORDER_SHIPPED','runAs':1004}");
		post("publish", "{'events':[{'event':'ORDER_PLACED','boId':'order','key':'row-1'},{'event':'ORDER_SHIPPED','key':'row-2'},"
				+ "{'event':'ORDER_CANCELLED','boId':'order','key':'row-3'},{'event':'ORDER_SHIPPED','key':'row-4'}]}");
		post("publish", "{'publisher':true,'events':[{'event':'ORDER_PLACED','boId':'order','key':'row-5'}]}");
		await(() -> received().getJSONObject("listeners").getJSONArray("row-placed").size() == 2
				&& received().getJSONObject("listeners").getJSONArray("row-shipped").size() == 2);
		JSONObject listeners = received().getJSONObject("listeners");
		assertEquals("[row-1, row-5]", keys(listeners.getJSONArray("row-placed")));
		assertEquals("[row-2, row-4]", keys(listeners.getJSONArray("row-shipped")));
		JSONObject placed = listeners.getJSONArray("row-placed").getJSONObject(0);
		assertEquals("com.acme.demo.orderPlaced", placed.getString("eventId"));
		assertEquals(1002L, (long) placed.getLong("publishingUserId"));
		assertEquals(1003L, (long) placed.getLong("runAs"));
		assertTrue(placed.getString("thread").startsWith("com.acme.demo.CSPEventProc.row-placed-"));
		assertEquals(1004L, (long) listeners.getJSONArray("row-shipped").getJSONObject(1).getLong("runAs"));

		// one Event row per event, each marked dispatched, with the status of each subscriber
		await(() -> rows("row-").size() == 5 && rows("row-").stream().allMatch(row -> row.getBooleanValue("dispatched")));
		List<String> statuses = new ArrayList<String>();
		for (JSONObject row : rows("row-")) {
			statuses.add(row.getString("key") + " " + row.getJSONArray("statuses"));
		}
		assertEquals("[row-1 [\"submitted row-placed\"], row-2 [\"submitted row-shipped\"], row-3 [\"discarded null\"], "
				+ "row-4 [\"submitted row-shipped\"], row-5 [\"submitted row-placed\"]]", statuses.toString());
	}

	private static String keys(JSONArray events) {
		List<String> keys = new ArrayList<String>();
		for (int i = 0; i < events.size(); i++) {
			keys.add(events.getJSONObject(i).getString("key"));
		}
		return new TreeSet<String>(keys).toString();
	}

	private static List<JSONObject> rows(String keyPrefix) throws Exception {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (Object row : JSON.parseArray(alice.get("/restlet/EventsRestlet/events").body)) {
			if (((JSONObject) row).getString("key").startsWith(keyPrefix)) {
				rows.add((JSONObject) row);
			}
		}
		return rows;
	}

	/**
	 * The bus stops at undeploy and starts at deploy: the events left undispatched in the Event table are all
	 * dispatched at the start (to no one: the app subscribes again after it), and events published later reach
	 * the new subscribers.
	 */
	@Test
	public void theBusStartsAgainAndDispatchesEveryWaitingEvent() throws Exception {
		MessageBusService bus = MessageBusService.getInstance();
		bus.stop();
		try {
			waiting("restart-1");
			waiting("restart-2");
		} finally {
			bus.start();
		}
		await(() -> rows("restart-").size() == 2 && rows("restart-").stream().allMatch(row -> row.getBooleanValue("dispatched")));
		post("subscribe", "{'name':'restart-placed','event':'ORDER_PLACED','runAs':1003}");
		post("publish", "{'events':[{'event':'ORDER_PLACED','boId':'order','key':'restart-3'}]}");
		await(() -> received().getJSONObject("listeners").containsKey("restart-placed")
				&& !received().getJSONObject("listeners").getJSONArray("restart-placed").isEmpty());
		assertEquals("[restart-3]", keys(received().getJSONObject("listeners").getJSONArray("restart-placed")));
	}

	/** An Event row of ORDER_PLACED by alice that the dispatcher persisted but had not dispatched. */
	private static void waiting(String key) throws Exception {
		try (Session hs = EoDataAccessManagerImpl.openSession()) {
			Transaction tx = hs.beginTransaction();
			Event event = new Event();
			Object[] fields = { "eventId", "com.acme.demo.orderPlaced", "boId", "order", "payloadPermanentKey", new PermanentKey(key),
					"publisherUser", hs.get(User.class, 1002L), "publisherApplicationId", "com.acme.demo",
					"subscriberApplicationId", "com.acme.demo", "enqueueTime", new Timestamp(System.currentTimeMillis()) };
			for (int i = 0; i < fields.length; i += 2) {
				Field field = Event.class.getDeclaredField((String) fields[i]);
				field.setAccessible(true);
				field.set(event, fields[i + 1]);
			}
			hs.save(event);
			tx.commit();
		}
	}

	@Test
	public void eventTraceTreesShowChainsUntilHandled() throws Exception {
		String trees = "/services/1.0/event/eventTraceTrees/";
		// the trees of events published by other tests are gone once their listeners are done
		await(() -> alice.get(trees).body.equals("[]"));
		post("subscribe", "{'name':'trace-billed','event':'ORDER_BILLED','runAs':1003,'chainTo':'ORDER_PAID'}");
		post("subscribe", "{'name':'trace-paid','event':'ORDER_PAID','runAs':1004}");
		post("hold", "{'name':'trace-paid','held':true}");
		post("publish", "{'events':[{'event':'ORDER_BILLED','boId':'order','key':'trace-1'}]}");
		// the chained node is in the tree once published, and has its handler once its listener's thread takes it
		await(() -> alice.get(trees).body.contains("children") && JSON.parseArray(alice.get(trees).body).getJSONObject(0)
				.getJSONArray("children").getJSONObject(0).getString("handlerClassName") != null);
		JSONObject root = JSON.parseArray(alice.get(trees).body).getJSONObject(0);
		assertEquals(1002L, (long) root.getJSONObject("payload").getLong("publishingUserId"));
		JSONObject chained = root.getJSONArray("children").getJSONObject(0);
		assertEquals(1003L, (long) chained.getJSONObject("payload").getLong("publishingUserId"));
		assertEquals("com.acme.demo.event.RecordingListener", chained.getString("handlerClassName"));
		assertEquals("onEvent", chained.getString("methodName"));

		// filters keep the path to a match; a tree with no match is left out
		JSONObject paid = JSON.parseArray(alice.get(trees + "?eventId=com.acme.demo.orderPaid").body).getJSONObject(0);
		assertEquals(null, paid.get("payload"));
		assertEquals(chained, paid.getJSONArray("children").getJSONObject(0));
		assertEquals(JSON.parseArray(alice.get(trees + "?eventId=com.acme.demo.orderPaid").body),
				JSON.parseArray(alice.get(trees + "?userId=1003").body));
		assertEquals("[]", alice.get(trees + "?eventId=com.acme.demo.orderPlaced").body);
		assertEquals("[]", alice.get(trees + "?userId=1005").body);
		assertEquals(500, alice.get(trees + "?userId=abc").status);

		post("hold", "{'name':'trace-paid','held':false}");
		await(() -> alice.get(trees).body.equals("[]"));
	}

	@Test
	public void cloudServiceEventsReachTheAppHandler() throws Exception {
		post("cloud", "{'entity':'bus-customer','ids':[7,8]}");
		post("cloud", "{'entity':'bus-customer','id':9}");
		post("cloud", "{'entity':'bus-customer','event':'UPDATE_ENTITY','row':{'id':7}}");
		post("cloud", "{'entity':'bus-customer','event':'DELETE_ENTITY','row':{'id':8}}");
		await(() -> received().getJSONArray("cloud").size() == 4);
		// the pool handles the events in parallel threads: their order is not fixed
		assertEquals(new TreeSet<Object>(Arrays.asList("handleInsert bus-customer [7, 8]", "handleInsert bus-customer [9]",
				"handleUpdate bus-customer {\"id\":7}", "handleDelete bus-customer {\"id\":8}")),
				new TreeSet<Object>(received().getJSONArray("cloud")));
	}

	@Test
	public void appServicesAnswerThroughTheProxyAndTheAppFilter() throws Exception {
		assertEquals(500, alice.call("POST", "/restlet/EventsRestlet/service", "{'name':'ann'}").status);
		assertEquals("{\"proxy\":true,\"greet\":\"hello ann\",\"type\":\"com.acme.demo.service.GreetingServiceImpl\",\"shout\":\"filtered HELLO ANN\"}",
				post("service", "{'name':'ann','register':true}"));
		assertEquals("{\"proxy\":false,\"greet\":\"hello bob\",\"type\":\"com.acme.demo.service.GreetingServiceImpl\",\"shout\":\"HELLO BOB\"}",
				post("service", "{'name':'bob','singleton':true}"));
		// the filter's own exception comes back through the proxy
		assertEquals("{\"proxy\":true,\"greet\":\"hello null\",\"type\":\"com.acme.demo.service.GreetingServiceImpl\",\"shout\":\"java.lang.IllegalArgumentException: refused by the filter: shout\"}",
				post("service", "{}"));
	}

	@Test
	public void deleteVotesCombineTheAppsAnswers() throws Exception {
		assertEquals("{\"result\":true}", post("vote", "{'bo':'customer','rowId':11,'entity':'com.acme.demo.customer','key':'v-11'}"));
		assertEquals("{\"result\":false}", post("vote", "{'bo':'customer','rowId':11,'entity':'com.acme.demo.customer','key':'v-11','veto':[11]}"));
		String rows = "'bo':'customer','rows':{'a':21,'b':22,'c':23},'veto':[22]";
		assertEquals("{\"accepted\":\"[a, c]\",\"denied\":\"[b]\"}", post("votes", "{" + rows + ",'allOrNone':false}"));
		assertEquals("{\"accepted\":\"[]\",\"denied\":\"[a, b, c]\"}", post("votes", "{" + rows + ",'allOrNone':true}"));
		assertTrue(post("vote", "{'bo':'customer','rowId':12,'entity':'com.acme.demo.customer','key':'v-12','slow':true}")
				.startsWith("{\"timeout\":\"no delete vote on customer from [com.acme.demo]"));
	}

	@Test
	public void boChangesReachTheAppHandler() throws Exception {
		AppClient.Response inserted = alice.call("POST", "/services/1.0/bo/dml/customer/", "{\"name\":\"bus-1\",\"city\":\"Oslo\"}");
		assertEquals(inserted.body, 200, inserted.status);
		long id = JSON.parseObject(inserted.body).getLongValue("id");
		assertEquals(200, alice.call("PUT", "/services/1.0/bo/dml/customer/" + id, "{\"city\":\"Bergen\"}").status);
		assertEquals(204, alice.call("DELETE", "/services/1.0/bo/dml/customer/" + id, null).status);
		await(() -> calls(id).size() == 3);
		// each change type has its own pool, so the handler calls may come in any order
		Map<String, JSONObject> byMethod = new HashMap<String, JSONObject>();
		for (JSONObject call : calls(id)) {
			byMethod.put(call.getString("method"), call);
		}
		assertEquals(new TreeSet<String>(Arrays.asList("handleDelete", "handleInsert", "handleUpdate")), new TreeSet<String>(byMethod.keySet()));
		assertTrue(byMethod.get("handleUpdate").getString("row").contains("Bergen"));
		assertEquals("[\"customer\"]", byMethod.get("handleInsert").getJSONArray("bos").toJSONString());
		assertEquals(1002L, (long) byMethod.get("handleInsert").getLong("userId"));
	}

	private static List<JSONObject> calls(long id) throws Exception {
		List<JSONObject> calls = new ArrayList<JSONObject>();
		for (Object call : received().getJSONArray("bo")) {
			String row = String.valueOf(((JSONObject) call).get("row"));
			if (row.equals(String.valueOf(id)) || row.contains("\"id\":" + id + ",") || row.contains("\"id\":" + id + "}")) {
				calls.add((JSONObject) call);
			}
		}
		return calls;
	}
}
