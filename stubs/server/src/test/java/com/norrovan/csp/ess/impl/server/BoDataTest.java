package com.norrovan.csp.ess.impl.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * J11-J14: BO query, cross-app query, named query data, insert/update/delete, over HTTP as alice.
 * Each test works on customers of its own city, so the rows of other tests do not count.
 */
public class BoDataTest {

	private static final String BO = "/services/1.0/bo";

	private static AppClient alice;

	@BeforeClass
	public static void signIn() throws Exception {
		AppClient.base();
		alice = AppClient.signIn("alice", "alice-pass");
	}

	private static String city() {
		return "City" + System.nanoTime();
	}

	private static long insertCustomer(String name, String city, int creditLimit) throws Exception {
		AppClient.Response r = alice.call("POST", BO + "/dml/customer/",
				"{\"name\":\"" + name + "\",\"city\":\"" + city + "\",\"creditLimit\":" + creditLimit + "}");
		assertEquals(r.body, 200, r.status);
		return JSON.parseObject(r.body).getLongValue("id");
	}

	private static long insertOrder(long customerId, int amount) throws Exception {
		AppClient.Response r = alice.call("POST", BO + "/dml/order/",
				"{\"customerId\":" + customerId + ",\"amount\":" + amount + "}");
		assertEquals(r.body, 200, r.status);
		return JSON.parseObject(r.body).getLongValue("id");
	}

	private static String eq(String field, Object value) {
		return "{\"Criteria\":{\"FieldName\":\"" + field + "\",\"Operator\":\"eq\",\"Values\":[\"" + value + "\"]}}";
	}

	private static String enc(String text) throws Exception {
		return URLEncoder.encode(text, StandardCharsets.UTF_8.name());
	}

	/** A 400 carrying the code's own error id. */
	private static void assertRefused(AppClient.Response r, String errorId) {
		assertEquals(r.body, 400, r.status);
		assertTrue(r.body, r.body.contains(errorId));
	}

	@Test
	public void queryRowsByIdChildrenCountAndExpand() throws Exception {
		String city = city();
		long ada = insertCustomer("Ada", city, 500);
		long cy = insertCustomer("Cy", city, 300);
		long order = insertOrder(ada, 120);
		insertOrder(cy, 40);

		JSONArray rows = JSON.parseArray(alice.get(BO + "/query/customer/?boQuerySpec=" + enc(eq("city", city))).body);
		assertEquals(2, rows.size());
		assertEquals("Ada", rows.getJSONObject(0).getString("name"));
		assertEquals("{\"count\":2}", alice.get(BO + "/query/customer/$count?boQuerySpec=" + enc(eq("city", city))).body);

		JSONObject row = JSON.parseObject(alice.get(BO + "/query/customer/" + ada + "/?$expandMode=All").body);
		assertEquals(city, row.getString("city"));
		assertEquals(order, row.getJSONArray("order").getJSONObject(0).getLongValue("id"));
		assertEquals(1, row.getJSONArray("order").size());
		// a client spec on one row is replaced by the id match
		row = JSON.parseObject(alice.get(BO + "/query/customer/" + cy + "/?boQuerySpec=" + enc(eq("name", "Ada"))).body);
		assertEquals("Cy", row.getString("name"));
		rows = JSON.parseArray(alice.get(BO + "/query/customer/" + ada + "/order").body);
		assertEquals(120, rows.getJSONObject(0).getIntValue("amount"));

		assertRefused(alice.get(BO + "/query/customer/?$select=name"), "INVALID_PARAMETER");
		assertRefused(alice.get(BO + "/query/customer/?boQuerySpec=" + enc(eq("town", city))), "BO_QUERY_SPEC_ERROR");
		assertRefused(alice.get(BO + "/query/customer/999999/"), "BO_ROW_NOT_FOUND");
		assertRefused(alice.get(BO + "/query/nosuchbo/"), "BO_NAME_INVALID");
		assertRefused(alice.get(BO + "/query/customer/" + ada + "/nosuchchild"), "BO_NAME_INVALID");
	}

	@Test
	public void reportAndStatsOverTheMatchedRows() throws Exception {
		String city = city();
		insertCustomer("Ada", city, 500);
		insertCustomer("Cy", city, 300);
		String spec = enc(eq("city", city));

		JSONObject report = JSON.parseObject(alice.get(BO + "/query/customer/report?jsonQuerySpec=" + spec
				+ "&jsonReportSpec=" + enc("{\"GroupBy\":[\"city\"],\"Measures\":[{\"FieldName\":\"creditLimit\",\"Function\":\"sum\"}]}")).body);
		assertEquals("[[\"" + city + "\",800]]", report.getString("rows"));
		JSONObject stats = JSON.parseObject(alice.get(BO + "/query/customer/stats?jsonQuerySpec=" + spec).body);
		assertEquals(2, stats.getIntValue("count"));
		JSONObject credit = stats.getJSONObject("creditLimit");
		assertEquals("800 300 500 400", credit.get("sum") + " " + credit.get("min") + " " + credit.get("max") + " " + credit.get("avg"));

		assertRefused(alice.get(BO + "/query/customer/report?jsonReportSpec=" + enc("{\"GroupBy\":[\"town\"]}")),
				"BO_REPORT_SPEC_ERROR");
	}

	@Test
	public void pickerAndNamedQueryRows() throws Exception {
		String city = city();
		long ada = insertCustomer("Ada", city, 500);
		long big = insertOrder(ada, 4000);
		long small = insertOrder(ada, 5);

		// bigOrderPicker lists orders above 1000; the request spec narrows it, or replaces it with overwrite
		JSONArray rows = JSON.parseArray(alice.get(BO + "/query/picker/bigOrderPicker?jsonQuerySpec=" + enc(eq("customerId", ada))).body);
		assertEquals(1, rows.size());
		assertEquals(big, rows.getJSONObject(0).getLongValue("id"));
		rows = JSON.parseArray(alice.get(BO + "/query/picker/bigOrderPicker/overwrite?jsonQuerySpec=" + enc(eq("customerId", ada))).body);
		assertEquals(2, rows.size());
		assertEquals(small, rows.getJSONObject(1).getLongValue("id"));
		assertEquals(500, alice.get(BO + "/query/picker/noSuchPicker").status);

		rows = JSON.parseArray(alice.get(BO + "/namedquery/customersByCity?city=" + city).body);
		assertEquals(1, rows.size());
		assertEquals(ada, rows.getJSONObject(0).getLongValue("id"));
		assertRefused(alice.get(BO + "/namedquery/customersByCity"), "INVALID_PARAMETER");
		// creditByCity has a report spec: the sum of creditLimit per city
		assertEquals("[[\"" + city + "\",500]]", JSON.parseObject(alice.get(BO + "/namedquery/creditByCity?city=" + city).body).getString("rows"));
		assertEquals(500, alice.get(BO + "/namedquery/noSuchQuery").status);
	}

	@Test
	public void crossAppRowHopAndChildren() throws Exception {
		// the suppliers and deliveries com.acme.other starts with (platform-data.json), read from com.acme.demo
		String app = BO + "/entquery/supplier/com.acme.other/";
		assertEquals("Alpine Wood", JSON.parseObject(alice.get(app + 2).body).getString("name"));
		assertEquals("boards", JSON.parseObject(alice.get(app + "delivery/3").body).getString("item"));
		JSONArray deliveries = JSON.parseArray(alice.get(app + "2/delivery").body);
		assertEquals("planks boards", deliveries.getJSONObject(0).getString("item") + " " + deliveries.getJSONObject(1).getString("item"));
		assertEquals(2, deliveries.size());
		assertRefused(alice.get(app + "999999"), "BO_ROW_NOT_FOUND");
		// the BO is looked up in the app named in the path, not in the calling app
		assertRefused(alice.get(BO + "/entquery/customer/com.acme.other/1"), "BO_NAME_INVALID");
	}

	@Test
	public void insertUpdateDeleteRows() throws Exception {
		String city = city();
		long id = insertCustomer("Ada", city, 500);
		AppClient.Response mobile = alice.call("POST", BO + "/mobile/customer/", "{\"name\":\"Mo\",\"city\":\"" + city + "\"}");
		assertTrue(JSON.parseObject(mobile.body).getLongValue("id") > id);

		AppClient.Response updated = alice.call("PUT", BO + "/dml/customer/" + id, "{\"creditLimit\":\"750.5\"}");
		assertEquals("750.5", JSON.parseObject(updated.body).getString("creditLimit"));
		assertEquals("Ada", JSON.parseObject(alice.get(BO + "/query/customer/" + id + "/").body).getString("name"));

		assertEquals(204, alice.call("DELETE", BO + "/dml/customer/" + id, null).status);
		assertRefused(alice.get(BO + "/query/customer/" + id + "/"), "BO_ROW_NOT_FOUND");
		assertRefused(alice.call("DELETE", BO + "/dml/customer/" + id, null), "BO_ROW_NOT_FOUND");
		assertRefused(alice.call("PUT", BO + "/dml/customer/" + id, "{\"city\":\"x\"}"), "BO_ROW_NOT_FOUND");

		assertRefused(alice.call("POST", BO + "/dml/customer/", "{\"nme\":\"typo\"}"), "INVALID_PARAMETER");
		assertRefused(alice.call("POST", BO + "/dml/customer/", "{\"creditLimit\":\"lots\"}"), "INVALID_PARAMETER");
		assertRefused(alice.call("POST", BO + "/dml/JobTrigger/", "{}"), "REST_RUNTIME_ERROR");
	}

	@Test
	public void rowsTheUserMayNotReadAreLeftOutAndDeniedRatherThanMissing() throws Exception {
		long ada = insertCustomer("Ada", city(), 500);
		long granted = insertOrder(ada, 10);
		long hidden = insertOrder(ada, 20);
		assertEquals(200, alice.call("PUT", "/services/1.0/dataauth/privilege/apps/enable", null).status);
		assertEquals(200, alice.call("PUT", "/services/1.0/dataauth/privilege/entities/enable", "[\"order\"]").status);
		try {
			assertEquals(200, alice.call("POST", "/services/1.0/dataauth/grants", "{\"entityName\":\"order\",\"dataAuthPrivilege\":\"SELECT\","
					+ "\"granteeId\":1002,\"objectId\":" + granted + "}").status);
			JSONArray rows = JSON.parseObject(alice.get(BO + "/query/customer/" + ada + "/?$expandMode=All").body).getJSONArray("order");
			assertEquals(1, rows.size());
			assertEquals(granted, rows.getJSONObject(0).getLongValue("id"));
			assertEquals("{\"count\":1}", alice.get(BO + "/query/order/$count?boQuerySpec=" + enc(eq("customerId", ada))).body);
			assertRefused(alice.get(BO + "/query/order/" + hidden + "/"), "DATA_AUTH_PERMISSION_DENIED");
			assertRefused(alice.call("DELETE", BO + "/dml/order/" + granted, null), "DATA_AUTH_PERMISSION_DENIED");
			assertRefused(alice.call("POST", BO + "/dml/order/", "{\"amount\":1}"), "DATA_AUTH_PERMISSION_DENIED");
		} finally {
			alice.call("PUT", "/services/1.0/dataauth/privilege/entities/order/disable", null);
		}
	}
}
