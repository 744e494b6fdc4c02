/*
 * Integration tests that drive the data-auth REST endpoints through AppClient, mostly as the admin
 * user. They create roles, user-role links, URL rules, rule grants and URL access patterns, then
 * check two outcomes: accepted calls answer 200, and refused calls answer 400 with an errorCode.
 * Most tests delete what they created in finally blocks, so repeated runs do not hit the
 * duplicate-name refusals. urlAuthorisation turns the URL-authorisation switch on and always turns
 * it off again in its finally block. urlRulesOfAnotherAppStay writes its foreign rule straight
 * through a Hibernate session, bypassing the REST layer.
 */
package com.norrovan.csp.ess.impl.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.norrovan.csp.enterprise.EnterpriseVirtualSchemaConfig;
import com.norrovan.csp.ess.impl.dal.EoDataAccessManagerImpl;
import com.norrovan.system.systemapp.entity.UrlRule;

import org.hibernate.Session;
import org.hibernate.Transaction;

import org.junit.Test;

/**
 * Roles, user-roles, URL rules, URL access and the login's URL authorisation (issue 8).
 */
public class UrlAuthTest {

	private static final String DA = "/services/1.0/dataauth/";

	private static final String VERSIONS = "/services/1.0/app/versions";

	/** Starts the server first: signIn asks the CIA stand-in for a code before its first call. */
	private static AppClient admin() throws Exception {
		AppClient.base();
		return AppClient.signIn("admin", "admin-pass");
	}

	/** The body of a call that must answer 200. */
	private static String ok(AppClient client, String method, String path, String json) throws Exception {
		AppClient.Response r = client.call(method, DA + path, json);
		assertEquals(r.body, 200, r.status);
		return r.body;
	}

	private static long create(AppClient client, String path, String json) throws Exception {
		String body = ok(client, "POST", path, json);
		return (body.startsWith("[") ? JSON.parseArray(body).getJSONObject(0) : JSON.parseObject(body)).getLongValue("id");
	}

	/** The role, user-role and URL rule controllers give every error as DATA_AUTH_QUERY_ERROR. */
	private static void refused(AppClient client, String method, String path, String json) throws Exception {
		refused(client, method, path, json, "DATA_AUTH_QUERY_ERROR");
	}

	private static void refused(AppClient client, String method, String path, String json, String errorCode) throws Exception {
		AppClient.Response r = client.call(method, DA + path, json);
		assertEquals(r.body, 400, r.status);
		assertEquals(errorCode, JSON.parseObject(r.body).getString("errorCode"));
	}

	@Test
	public void roles() throws Exception {
		AppClient admin = admin();
		long readers = create(admin, "role", "{\"name\":\"ua-readers\"}");
		long writers = create(admin, "role", "{\"name\":\"ua-writers\"}");
		refused(admin, "POST", "role", "{\"name\":\"ua-readers\"}");
		assertEquals("ua-editors", JSON.parseObject(ok(admin, "PUT", "role", "{\"id\":" + writers + ",\"name\":\"ua-editors\"}")).getString("name"));
		assertEquals("ua-editors", JSON.parseObject(ok(admin, "GET", "role/" + writers, null)).getString("name"));
		ok(admin, "DELETE", "role/" + writers, null);
		String list = ok(admin, "GET", "role", null);
		assertTrue(list.contains("\"ua-readers\"") && !list.contains("ua-editors"));
		refused(admin, "DELETE", "role/" + writers, null);

		// users of a role: the app super user role (id 1) lists its members, other roles answer the error
		ok(admin, "POST", "userrole", "[{\"userId\":1003,\"roleId\":1}]");
		try {
			assertEquals("[{\"id\":null,\"userId\":1003,\"roleId\":1}]", ok(admin, "GET", "role/users/1", null));
			refused(admin, "GET", "role/users/" + readers, null);
		} finally {
			ok(admin, "DELETE", "userrole/1003/1", null);
		}
		assertEquals("[]", ok(admin, "GET", "role/users/1", null));
		ok(admin, "DELETE", "role/" + readers, null);
	}

	@Test
	public void userRoles() throws Exception {
		AppClient admin = admin();
		long role = create(admin, "role", "{\"name\":\"ua-clerks\"}");
		long other = create(admin, "role", "{\"name\":\"ua-auditors\"}");
		try {
			JSONArray made = JSON.parseArray(ok(admin, "POST", "userrole",
					"[{\"userId\":1002,\"roleId\":" + role + "},{\"userId\":1003,\"roleId\":" + role + "}]"));
			assertEquals(2, made.size());
			long aliceRole = made.getJSONObject(0).getLongValue("id");
			// all or none: a pair that exists, an unknown user or an unknown role stops the whole batch
			refused(admin, "POST", "userrole", "[{\"userId\":1004,\"roleId\":" + role + "},{\"userId\":1003,\"roleId\":" + role + "}]");
			refused(admin, "POST", "userrole", "[{\"userId\":1004,\"roleId\":" + role + "},{\"userId\":99999,\"roleId\":" + role + "}]");
			refused(admin, "POST", "userrole", "[{\"userId\":1004,\"roleId\":99999}]");
			assertFalse(ok(admin, "GET", "userrole", null).contains("\"userId\":1004,\"roleId\":" + role + "}"));

			JSONObject moved = JSON.parseArray(ok(admin, "PUT", "userrole",
					"[{\"id\":" + aliceRole + ",\"userId\":1002,\"roleId\":" + other + "}]")).getJSONObject(0);
			assertEquals(other, moved.getLongValue("roleId"));
			assertEquals(other, JSON.parseObject(ok(admin, "GET", "userrole/" + aliceRole, null)).getLongValue("roleId"));
			ok(admin, "DELETE", "userrole/" + aliceRole, null);
			refused(admin, "DELETE", "userrole/" + aliceRole, null);
			String list = ok(admin, "GET", "userrole", null);
			assertTrue(list.contains("\"userId\":1003,\"roleId\":" + role + "}"));
			assertFalse(list.contains("\"id\":" + aliceRole + ","));
		} finally {
			ok(admin, "DELETE", "role/" + role, null);
			ok(admin, "DELETE", "role/" + other, null);
		}
	}

	@Test
	public void urlRulesAndTheirGrants() throws Exception {
		AppClient admin = admin();
		long rule = create(admin, "urlrule", "{\"name\":\"ua-orders\",\"title\":\"Orders\",\"group\":\"bo\"}");
		long other = create(admin, "urlrule", "{\"name\":\"ua-invoices\",\"title\":\"Invoices\"}");
		long role = create(admin, "role", "{\"name\":\"ua-sales\"}");
		try {
			refused(admin, "POST", "urlrule", "{\"name\":\"ua-orders\"}");
			ok(admin, "PUT", "urlrule", "{\"id\":" + rule + ",\"name\":\"ua-orders\",\"title\":\"All orders\",\"group\":\"bo\"}");
			JSONObject got = JSON.parseObject(ok(admin, "GET", "urlrule/" + rule, null));
			assertEquals("All orders", got.getString("title"));
			assertEquals("bo", got.getString("group"));
			assertTrue(ok(admin, "GET", "urlrule", null).contains("\"ua-invoices\""));

			long roleRule = create(admin, "roleurlrule", "[{\"roleId\":" + role + ",\"urlRuleId\":" + rule + "}]");
			refused(admin, "POST", "roleurlrule", "[{\"roleId\":" + role + ",\"urlRuleId\":" + rule + "}]");
			refused(admin, "POST", "roleurlrule", "[{\"roleId\":99999,\"urlRuleId\":" + rule + "}]");
			ok(admin, "PUT", "roleurlrule", "[{\"id\":" + roleRule + ",\"roleId\":" + role + ",\"urlRuleId\":" + other + "}]");
			assertEquals(other, JSON.parseObject(ok(admin, "GET", "roleurlrule/" + roleRule, null)).getLongValue("urlRuleId"));
			assertTrue(ok(admin, "GET", "roleurlrule", null).contains("\"id\":" + roleRule + ","));
			ok(admin, "DELETE", "roleurlrule/" + roleRule, null);
			assertFalse(ok(admin, "GET", "roleurlrule", null).contains("\"id\":" + roleRule + ","));

			// enable defaults to true
			long userRule = create(admin, "userurlrule", "[{\"userId\":1002,\"urlRuleId\":" + rule + "}]");
			refused(admin, "POST", "userurlrule", "[{\"userId\":1002,\"urlRuleId\":" + rule + ",\"enable\":true}]");
			refused(admin, "POST", "userurlrule", "[{\"userId\":1003,\"urlRuleId\":99999}]");
			ok(admin, "PUT", "userurlrule", "[{\"id\":" + userRule + ",\"userId\":1002,\"urlRuleId\":" + rule + ",\"enable\":false}]");
			assertFalse(JSON.parseObject(ok(admin, "GET", "userurlrule/" + userRule, null)).getBooleanValue("enable"));
			ok(admin, "DELETE", "userurlrule/" + userRule, null);
			assertFalse(ok(admin, "GET", "userurlrule", null).contains("\"id\":" + userRule + ","));

			ok(admin, "DELETE", "urlrule/" + other, null);
			refused(admin, "GET", "urlrule/" + other, null);
		} finally {
			ok(admin, "DELETE", "urlrule/" + rule, null);
			ok(admin, "DELETE", "role/" + role, null);
		}
	}

	/** A rule of another app is neither changed nor deleted through this app. */
	@Test
	public void urlRulesOfAnotherAppStay() throws Exception {
		AppClient admin = admin();
		UrlRule foreign = new UrlRule();
		foreign.setName("ua-foreign");
		foreign.setAppId("com.acme.other");
		try (Session hs = EoDataAccessManagerImpl.openSession()) {
			Transaction tx = hs.beginTransaction();
			hs.save(foreign);
			tx.commit();
		}
		refused(admin, "PUT", "urlrule", "{\"id\":" + foreign.getId() + ",\"name\":\"ua-taken\"}");
		refused(admin, "DELETE", "urlrule/" + foreign.getId(), null);
		try (Session hs = EoDataAccessManagerImpl.openSession()) {
			assertEquals("ua-foreign", hs.get(UrlRule.class, foreign.getId()).getName());
		}
	}

	@Test
	public void urlAccessDefinitions() throws Exception {
		AppClient admin = admin();
		long rule = create(admin, "urlrule", "{\"name\":\"ua-defs\"}");
		try {
			long get = create(admin, "urlaccess", "{\"urlRuleId\":" + rule + ",\"urlPattern\":\"/query/*\",\"method\":\"GET\"}");
			create(admin, "urlaccess", "{\"urlRuleId\":" + rule + ",\"urlPattern\":\"*.xml\"}");
			refused(admin, "POST", "urlaccess", "{\"urlRuleId\":99999,\"urlPattern\":\"/x\"}", "DATA_AUTH_CREATION_ERROR");
			JSONObject one = JSON.parseObject(ok(admin, "GET", "urlaccess/" + get, null));
			assertEquals("com.acme.demo", one.getString("appId"));
			assertEquals("/query/*", one.getString("urlPattern"));
			assertEquals(2, JSON.parseArray(ok(admin, "GET", "urlaccess?urlRuleId=" + rule, null)).size());
			JSONArray byMethod = JSON.parseArray(ok(admin, "GET", "urlaccess?urlRuleId=" + rule + "&method=GET", null));
			assertEquals(1, byMethod.size());
			assertEquals(get, byMethod.getJSONObject(0).getLongValue("id"));
			ok(admin, "DELETE", "urlaccess/" + get, null);
			assertEquals(1, JSON.parseArray(ok(admin, "GET", "urlaccess?urlRuleId=" + rule, null)).size());
		} finally {
			ok(admin, "DELETE", "urlrule/" + rule, null);
		}
	}

	/**
	 * With the switch on, /app/versions (listed in authorization_url_patterns.txt) needs a URL rule.
	 */
	@Test
	public void urlAuthorisation() throws Exception {
		AppClient admin = admin();
		AppClient alice = AppClient.signIn("alice", "alice-pass");
		AppClient bob = AppClient.signIn("bob", "bob-pass");
		long rule = create(admin, "urlrule", "{\"name\":\"ua-versions\"}");
		long role = create(admin, "role", "{\"name\":\"ua-versioners\"}");
		create(admin, "urlaccess", "{\"urlRuleId\":" + rule + ",\"urlPattern\":\"/versions\",\"method\":\"GET\"}");
		create(admin, "roleurlrule", "[{\"roleId\":" + role + ",\"urlRuleId\":" + rule + "}]");
		create(admin, "userrole", "[{\"userId\":1003,\"roleId\":" + role + "}]");
		try {
			assertEquals(200, alice.get(VERSIONS).status);
			ok(admin, "PUT", "urlaccess/enable", null);
			assertEquals("true", ok(admin, "GET", "urlaccess/isenable", null));

			AppClient.Response denied = alice.get(VERSIONS);
			assertEquals(403, denied.status);
			assertEquals("URL_NOT_AUTHORIZED", denied.header("com.norrovan.csp.authorization.code"));
			assertEquals(200, alice.get("/services/1.0/app/locale").status);
			assertEquals(200, bob.get(VERSIONS).status);
			assertEquals(200, admin.get(VERSIONS).status);

			// a direct grant opens it; only for GET
			long aliceRule = create(admin, "userurlrule", "[{\"userId\":1002,\"urlRuleId\":" + rule + "}]");
			assertEquals(200, alice.get(VERSIONS).status);
			assertEquals("true", accessible(admin, 1002, "GET", "http://localhost/demo" + VERSIONS));
			assertEquals("false", accessible(admin, 1002, "POST", "http://localhost/demo" + VERSIONS));

			// a rule the user has disabled is closed also where a role grants it, but a boss who may see his
			// subordinates' gets theirs (bob is alice's boss)
			long bobOff = create(admin, "userurlrule", "[{\"userId\":1003,\"urlRuleId\":" + rule + ",\"enable\":false}]");
			assertEquals(403, bob.get(VERSIONS).status);
			ok(admin, "PUT", "subordinates/$$ALL_ENTITY/1003/enable", null);
			try {
				assertEquals(200, bob.get(VERSIONS).status);
			} finally {
				ok(admin, "PUT", "subordinates/$$ALL_ENTITY/1003/disable", null);
			}
			ok(admin, "DELETE", "userurlrule/" + bobOff, null);
			ok(admin, "DELETE", "userurlrule/" + aliceRule, null);
			assertEquals(403, alice.get(VERSIONS).status);

			// isaccessible answers for any user: olga is not active in the app, an unknown user and a relative url are refused
			assertEquals("true", accessible(admin, 1003, "GET", "http://localhost/demo" + VERSIONS));
			assertEquals("false", accessible(admin, 1005, "GET", "http://localhost/demo" + VERSIONS));
			assertEquals("false", accessible(admin, 99999, "GET", "http://localhost/demo" + VERSIONS));
			assertEquals("false", accessible(admin, 1003, "GET", "/demo" + VERSIONS));

			ok(admin, "PUT", "urlaccess/disable", null);
			assertEquals(200, alice.get(VERSIONS).status);
			assertEquals("true", accessible(admin, 1002, "GET", "http://localhost/demo" + VERSIONS));
		} finally {
			ok(admin, "PUT", "urlaccess/disable", null);
			ok(admin, "DELETE", "urlrule/" + rule, null);
			ok(admin, "DELETE", "role/" + role, null);
		}
	}

	private static String accessible(AppClient client, long uid, String method, String url) throws Exception {
		return ok(client, "GET", "urlaccess/" + uid + "/isaccessible?method=" + method + "&url=" + url, null);
	}

	/** As app code calls it: the seeded virtual schema 7 is the app's, 8 another app's. */
	@Test
	public void virtualSchemaCheck() throws Exception {
		AppClient.base();
		assertTrue(EnterpriseVirtualSchemaConfig.isValid(null));
		assertTrue(EnterpriseVirtualSchemaConfig.isValid(7L));
		assertFalse(EnterpriseVirtualSchemaConfig.isValid(8L));
		assertFalse(EnterpriseVirtualSchemaConfig.isValid(9L));
	}
}
