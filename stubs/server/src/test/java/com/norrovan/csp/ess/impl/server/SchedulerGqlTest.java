package com.norrovan.csp.ess.impl.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class SchedulerGqlTest {

	private static final String JOBS = "/services/1.0/jobdata/";

	private static JSONObject ok(AppClient.Response r) {
		assertEquals(r.body, 200, r.status);
		return JSON.parseObject(r.body);
	}

	private static void refused(AppClient.Response r, String errorId) {
		assertEquals(r.body, 400, r.status);
		assertEquals(errorId, JSON.parseObject(r.body).getString("errorId"));
	}

	private static JSONObject addDefinition(AppClient client, String name, String group) throws Exception {
		return ok(client.call("POST", JOBS + "jobDefinition", "{\"jobName\":\"" + name + "\",\"jobGroup\":\"" + group
				+ "\",\"jobClassName\":\"com.acme.demo.jobs.Report\",\"jobData\":{\"size\":2}}"));
	}

	@Test
	public void triggersFireAndMisfiresAreRefiredForTheUsersWhoSetThem() throws Exception {
		AppClient alice = AppClient.signIn("alice", "alice-pass");
		AppClient bob = AppClient.signIn("bob", "bob-pass");
		Long daily = addDefinition(alice, "daily", "fireGroup").getLong("id");
		JSONObject weekly = addDefinition(bob, "weekly", "fireGroup");
		assertEquals(1003L, (long) weekly.getLong("createdBy"));
		assertEquals("{\"size\":2}", weekly.getString("jobData"));
		JSONArray group = JSON.parseArray(alice.get(JOBS + "jobDefinition/?jobGroup=fireGroup").body);
		assertEquals(2, group.size());
		assertEquals(1002L, (long) group.getJSONObject(0).getLong("createdBy"));

		Long everySecond = ok(alice.call("POST", JOBS + "jobTrigger", "{\"triggerName\":\"everySecond\",\"triggerGroup\":\"fire\","
				+ "\"cronExpression\":\"* * * * * ?\",\"jobDefinition\":{\"id\":" + daily + "}}")).getLong("id");
		// A start three days ago: the midnight fires in between are missed; the definition comes along.
		long start = System.currentTimeMillis() - 3 * 86400000L;
		JSONObject midnight = ok(alice.call("POST", JOBS + "jobTrigger", "{\"triggerName\":\"midnight\",\"triggerGroup\":\"fire\","
				+ "\"cronExpression\":\"0 0 0 * * ?\",\"startTime\":" + start + ",\"jobDefinition\":{\"jobName\":\"nightly\","
				+ "\"jobGroup\":\"fireGroup\",\"jobClassName\":\"com.acme.demo.jobs.Nightly\"}}"));
		assertEquals(3, JSON.parseArray(alice.get(JOBS + "jobDefinition/?jobGroup=fireGroup").body).size());

		JSONArray fired = new JSONArray();
		for (int i = 0; i < 300 && fired.isEmpty(); i++) {
			Thread.sleep(100);
			fired = JSON.parseArray(alice.get(JOBS + "firedTrigger/").body);
		}
		assertEquals("everySecond", fired.getJSONObject(0).getString("triggerName"));
		assertEquals("daily", fired.getJSONObject(0).getString("jobName"));

		assertEquals("{\"fire.midnight\":\"fireGroup.nightly\"}", ok(alice.get("/services/1.0/scheduler/handleMisfire/")).toJSONString());
		assertEquals("{}", ok(alice.get("/services/1.0/scheduler/handleMisfire/")).toJSONString());
		boolean refired = false;
		for (int i = 0; i < 300 && !refired; i++) {
			Thread.sleep(100);
			for (Object f : JSON.parseArray(alice.get(JOBS + "firedTrigger/").body)) {
				refired |= midnight.getLong("id").equals(((JSONObject) f).getLong("triggerId")) && ((JSONObject) f).getBooleanValue("refired");
			}
		}
		assertTrue(refired);

		JSONObject status = ok(alice.get(JOBS + "application/status/current"));
		assertEquals(2, status.getIntValue("activeTriggers"));
		assertTrue(status.getLongValue("firedCount") >= 2);
		assertEquals(status.getIntValue("jobDefinitions"),
				ok(alice.get(JOBS + "application/status/")).getJSONObject("com.acme.demo").getIntValue("jobDefinitions"));
		assertTrue(ok(alice.get(JOBS + "system/status/")).getLongValue("numberOfJobsExecuted") >= 2);

		alice.call("DELETE", JOBS + "jobTrigger/" + everySecond, null);
		alice.call("DELETE", JOBS + "jobDefinition/" + midnight.getLong("jobDefinition"), null);
		assertEquals(0, JSON.parseArray(alice.get(JOBS + "jobTrigger/?triggerGroup=fire").body).size());
	}

	@Test
	public void namesCronAndDeletesFollowTheRules() throws Exception {
		AppClient alice = AppClient.signIn("alice", "alice-pass");
		Long report = addDefinition(alice, "report", "ruleGroup").getLong("id");
		refused(alice.call("POST", JOBS + "jobDefinition", "{\"jobName\":\"report\",\"jobGroup\":\"ruleGroup\",\"jobClassName\":\"a.B\"}"),
				"JOB_DEFINITION_INVALID");
		refused(alice.call("POST", JOBS + "jobTrigger", "{\"triggerName\":\"bad\",\"triggerGroup\":\"rule\",\"cronExpression\":\"61 * * * * ?\","
				+ "\"jobDefinition\":{\"id\":" + report + "}}"), "JOB_TRIGGER_INVALID");
		String trigger = "\"triggerGroup\":\"rule\",\"cronExpression\":\"0 0 12 * * ?\",\"jobDefinition\":{\"id\":" + report + "}}";
		Long noon = ok(alice.call("POST", JOBS + "jobTrigger", "{\"triggerName\":\"noon\"," + trigger)).getLong("id");
		Long other = ok(alice.call("POST", JOBS + "jobTrigger", "{\"triggerName\":\"other\"," + trigger)).getLong("id");
		refused(alice.call("POST", JOBS + "jobTrigger", "{\"triggerName\":\"noon\"," + trigger), "JOB_TRIGGER_INVALID");

		// An update keeps its own name; taking another trigger's name is refused.
		assertEquals("0 0 13 * * ?", ok(alice.call("PUT", JOBS + "jobTrigger/" + noon, "{\"cronExpression\":\"0 0 13 * * ?\"}"))
				.getString("cronExpression"));
		refused(alice.call("PUT", JOBS + "jobTrigger/" + noon, "{\"triggerName\":\"other\"}"), "JOB_TRIGGER_INVALID");
		assertEquals("{\"size\":3}", ok(alice.call("PUT", JOBS + "jobDefinition/" + report, "{\"jobData\":\"{\\\"size\\\":3}\"}"))
				.getString("jobData"));

		assertEquals(200, alice.call("DELETE", JOBS + "jobTrigger/" + noon + "?softDelete=true", null).status);
		assertEquals(200, alice.call("DELETE", JOBS + "jobTrigger/" + other, null).status);
		JSONArray left = JSON.parseArray(alice.get(JOBS + "jobTrigger/?triggerGroup=rule").body);
		assertEquals(1, left.size());
		assertEquals("DELETED", left.getJSONObject(0).getString("status"));
		assertNull(left.getJSONObject(0).get("nextFireTime"));

		alice.call("DELETE", JOBS + "jobDefinition/" + report, null);
		assertEquals("[]", alice.get(JOBS + "jobTrigger/?triggerGroup=rule").body);
		refused(alice.call("DELETE", JOBS + "jobDefinition/" + report, null), "DATA_NOT_FOUND");
	}

	@Test
	public void graphQLReadsTheRowsOfTheBOs() throws Exception {
		AppClient alice = AppClient.signIn("alice", "alice-pass");
		Long ada = null;
		for (String name : new String[] { "Ada", "Bo" }) {
			Long id = ok(alice.call("POST", "/services/1.0/bo/dml/customer/", "{\"name\":\"" + name + "\",\"city\":\"Gql\"}")).getLong("id");
			ada = ada == null ? id : ada;
		}

		JSONArray rows = ok(alice.call("POST", "/services/1.0/gql/", "{\"query\":\"{ customer { id name city } }\"}"))
				.getJSONObject("data").getJSONArray("customer");
		assertEquals(2, rows.stream().filter(c -> "Gql".equals(((JSONObject) c).getString("city"))).count());

		String query = URLEncoder.encode("query Q($i: Long) { customer(id: $i) { name } }", StandardCharsets.UTF_8.name());
		String variables = URLEncoder.encode("{\"i\":" + ada + "}", StandardCharsets.UTF_8.name());
		assertEquals("[{\"name\":\"Ada\"}]", ok(alice.get("/services/1.0/gql/?query=" + query + "&variables=" + variables))
				.getJSONObject("data").getString("customer"));

		assertEquals(204, alice.get("/services/1.0/gql/refresh/customer").status);
		assertEquals("ValidationError", ok(alice.call("POST", "/services/1.0/gql/", "{\"query\":\"{ nothing }\"}"))
				.getJSONArray("errors").getJSONObject(0).getString("errorType"));
		refused(alice.call("POST", "/services/1.0/gql/", "{\"variables\":\"{}\"}"), "INVALID_PARAMETER");
	}
}
