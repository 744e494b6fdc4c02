package com.norrovan.csp.ess.impl.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * J42, the infrastructure every /services (and /restlet) call goes through, and J34, JMX.
 */
public class RestInfraTest {

	private static final String APP_STATUS = "NorrovanPlatform:type=App%20Status,id=90001.com.acme.demo";

	private static AppClient alice;

	@BeforeClass
	public static void signIn() throws Exception {
		AppClient.base(); // starts the server and the CIA stand-in before the first sign-in code
		alice = AppClient.signIn("alice", "alice-pass");
	}

	@Test
	public void versionGateSuffixesAndWadl() throws Exception {
		AppClient.Response unversioned = alice.get("/services/app/versions");
		assertEquals(301, unversioned.status);
		assertTrue(unversioned.body.contains("Current supported Versions are"));

		AppClient.Response json = alice.get("/services/1.0/app/versions.json");
		assertEquals(200, json.status);
		assertTrue(json.header("Content-Type").startsWith("application/json"));
		assertEquals("1.0.0", JSON.parseObject(json.body).getString("appWebAppVersion"));
		// the resource produces JSON only: .xml asks for what it cannot give; a method it lacks
		assertEquals(406, alice.get("/services/1.0/app/versions.xml").status);
		AppClient.Response post = alice.call("POST", "/services/1.0/app/versions", null);
		assertEquals(405, post.status);
		assertEquals("Invalid URL or http Method", JSON.parseObject(post.body).getString("errorMessage"));
		assertEquals(404, alice.get("/services/1.0/app/nothing").status);

		AppClient.Response wadl = alice.get("/services/1.0/bo/query?_wadl&_type=xml");
		assertEquals(200, wadl.status);
		assertTrue(wadl.body.contains("path=\"/1.0/bo/query/\""));
		// CommonWadlGenerator lists the enum's values (ExpandMode.None, ...)
		assertTrue(wadl.body.contains("<option value=\"None\"/>"));
	}

	@Test
	public void selectFiltersFieldsAndETagAnswers304() throws Exception {
		JSONObject selected = JSON.parseObject(alice.get("/services/1.0/app/versions?$select=appWebAppVersion,cspVersion").body);
		assertEquals(2, selected.size());
		assertEquals("1.0.0", selected.getString("appWebAppVersion"));

		assertEquals(null, alice.get("/services/1.0/app/versions").header("ETag"));
		AppClient.Response first = alice.call("GET", "/services/1.0/app/versions", null, "If-None-Match", "none");
		String etag = first.header("ETag").trim();
		assertEquals(200, first.status);
		assertEquals(304, alice.call("GET", "/services/1.0/app/versions", null, "If-None-Match", etag).status);
		assertEquals(200, alice.call("GET", "/services/1.0/app/versions?$select=cspVersion", null, "If-None-Match", etag).status);

		// the resource's own headers stay on a selection
		String tag = alice.get("/services/1.0/metadata/application/").header("ETag");
		assertEquals(tag, alice.get("/services/1.0/metadata/application/?$select=id").header("ETag"));
	}

	@Test
	public void errorJsonIsLocalized400ForAppErrors500OtherwiseAndDebugForSuperUsers() throws Exception {
		JSONObject notFound = JSON.parseObject(checked(400, alice.get("/services/1.0/jmx/query?objectName=NoSuch:type=x")));
		assertEquals("JMX_EXT_INVOKE_ERROR", notFound.getString("errorCode"));
		assertEquals("JMX query failed: No MBean matches NoSuch:type=x", notFound.getString("errorMessage"));
		assertEquals("No MBean matches NoSuch:type=x", notFound.getJSONArray("errorArguments").getString(0));
		assertEquals("JMX查询失败: No MBean matches NoSuch:type=x",
				JSON.parseObject(checked(400, alice.get("/services/1.0/jmx/query?objectName=NoSuch:type=x&locale=zh"))).getString("errorMessage"));

		// a malformed name is a server-side failure
		assertFalse(JSON.parseObject(checked(500, alice.get("/services/1.0/jmx/query?objectName=bad&$debug"))).containsKey("exception"));
		AppClient admin = AppClient.signIn("admin", "admin-pass");
		assertTrue(JSON.parseObject(checked(500, admin.get("/services/1.0/jmx/query?objectName=bad&$debug"))).containsKey("exception"));
	}

	@Test
	public void transformerFromCspTransformerPropertiesChangesOnlyItsUrls() throws Exception {
		AppClient.Response note = alice.call("POST", "/restlet/Notes", "{\"text\":\"transformed\"}");
		assertEquals("/demo/restlet/Notes", JSON.parseObject(note.body).getString("self"));
		AppClient.Response customer = alice.call("POST", "/restlet/Customers", "{\"name\":\"Plain\",\"creditLimit\":1}");
		assertFalse(JSON.parseObject(checked(200, customer)).containsKey("self"));
	}

	@Test
	public void jmxReadsThePlatformMBeanServer() throws Exception {
		JSONObject state = JSON.parseObject(checked(200, alice.get("/services/1.0/jmx/query?objectName=" + APP_STATUS + "&attribute=StartupState")));
		assertEquals("APP_COMPLETE", state.getJSONObject("NorrovanPlatform:id=90001.com.acme.demo,type=App Status").getString("StartupState"));

		JSONObject all = JSON.parseObject(checked(200, alice.get("/services/1.0/jmx/query?objectName=" + APP_STATUS)));
		assertEquals(100, all.getJSONObject("NorrovanPlatform:id=90001.com.acme.demo,type=App Status").getIntValue("StartupProgress"));

		JSONObject oldGen = JSON.parseObject(checked(200, alice.get("/services/1.0/jmx/query/domain?domain=java.lang&attribute=Name&queryStr=*Old*")));
		assertTrue(oldGen.size() > 0);
		for (String name : oldGen.keySet()) {
			assertTrue(name, name.startsWith("java.lang:") && name.contains("Old"));
		}

		assertEquals("[\"java.lang:type=Memory\"]", checked(200, alice.get("/services/1.0/jmx/objectnames?domain=java.lang&query=type=Memory")));
		assertTrue(checked(200, alice.get("/services/1.0/jmx/objectnames?domain=NorrovanPlatform")).contains("type=App Status"));

		assertEquals(true, JSON.parseObject(checked(200, alice.get("/services/1.0/jmx/status/dbconnection"))).getBoolean("DBConnectionStatus"));
	}

	private static String checked(int status, AppClient.Response r) {
		assertEquals(r.body, status, r.status);
		return r.body;
	}
}
