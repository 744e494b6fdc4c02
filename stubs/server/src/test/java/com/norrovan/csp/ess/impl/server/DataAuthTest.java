package com.norrovan.csp.ess.impl.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Data authorisation (J24-J31) and the row checks of J15, over HTTP. Each test switches the checks
 * on for entities of its own; the app switch goes off again after each test.
 */
public class DataAuthTest {

	private static final String DA = "/services/1.0/dataauth";

	private static AppClient alice;

	@BeforeClass
	public static void signIn() throws Exception {
		AppClient.base();
		alice = AppClient.signIn("alice", "alice-pass");
	}

	@After
	public void appSwitchOff() throws Exception {
		ok("PUT", DA + "/privilege/apps/disable", null);
	}

	private static String ok(String method, String path, String json) throws Exception {
		AppClient.Response r = alice.call(method, path, json);
		assertEquals(r.body, 200, r.status);
		return r.body;
	}

	private static void error(String errorId, String method, String path, String json) throws Exception {
		AppClient.Response r = alice.call(method, path, json);
		assertEquals(r.body, 400, r.status);
		assertEquals(r.body, errorId, JSON.parseObject(r.body).getString("errorId"));
	}

	private static void checksOn(String... entities) throws Exception {
		ok("PUT", DA + "/privilege/apps/enable", null);
		ok("PUT", DA + "/privilege/entities/enable", JSON.toJSONString(entities));
	}

	private static String can(String entity, long uid, String privilege, String rowIds) throws Exception {
		return ok("GET", DA + "/privilege/query/auth/status/list?entityName=" + entity + "&uid=" + uid + "&privilege="
				+ privilege + "&rowIds=" + rowIds, null);
	}

	private static long grant(String entity, long grantee, Long granter, long objectId) throws Exception {
		return JSON.parseObject(ok("POST", DA + "/grants", "{\"entityName\":\"" + entity
				+ "\",\"dataAuthPrivilege\":\"SELECT\",\"granteeId\":" + grantee + ",\"granterId\":" + granter
				+ ",\"objectId\":" + objectId + "}")).getLongValue("id");
	}

	private static long customer(String name, String city) throws Exception {
		return JSON.parseObject(ok("POST", "/services/1.0/bo/dml/customer/",
				"{\"name\":\"" + name + "\",\"city\":\"" + city + "\",\"permanentKey\":\"" + name + "\"}")).getLongValue("id");
	}

	@Test
	public void grantsGiveRowsAndAreFoundRevokedAndRemoved() throws Exception {
		checksOn("daGrantDoc");
		long g5 = grant("daGrantDoc", 1002, null, 5);
		grant("daGrantDoc", 1002, null, 6);
		assertEquals("[5,6]", can("daGrantDoc", 1002, "SELECT", "4,5,6,x"));
		assertEquals("[]", can("daGrantDoc", 1002, "UPDATE", "5,6"));
		assertEquals(2, JSON.parseArray(ok("GET", DA + "/grants/query/find?entityName=daGrantDoc&granteeId=1002", null)).size());
		assertEquals(5, JSON.parseObject(ok("GET", DA + "/grants/" + g5, null)).getIntValue("objectId"));
		error("INVALID_PARAMETER", "POST", DA + "/grants", "{\"entityName\":\"daGrantDoc\",\"dataAuthPrivilege\":\"SELECT\",\"granteeId\":999,\"objectId\":7}");

		ok("DELETE", DA + "/grants/" + g5, null);
		assertEquals("[6]", can("daGrantDoc", 1002, "SELECT", "5,6"));
		error("DATA_AUTH_QUERY_ERROR", "DELETE", DA + "/grants/" + g5, null);
	}

	@Test
	public void revokeRemovesGrantsWhoseGranterLostTheRightRecursively() throws Exception {
		checksOn("daRevokeDoc");
		long root = grant("daRevokeDoc", 1002, null, 1);
		grant("daRevokeDoc", 1003, 1002L, 1);
		grant("daRevokeDoc", 1005, 1003L, 1);
		grant("daRevokeDoc", 1003, 1002L, 2);
		ok("PUT", DA + "/grants/revoke/?entityName=daRevokeDoc", null);
		assertEquals(3, JSON.parseArray(ok("GET", DA + "/grants/query/find?entityName=daRevokeDoc", null)).size());

		ok("DELETE", DA + "/grants/" + root, null);
		ok("PUT", DA + "/grants/revoke/?entityName=daRevokeDoc&ids=1", null);
		assertEquals("[]", can("daRevokeDoc", 1003, "SELECT", "1"));
		assertEquals("[1]", can("daRevokeDoc", 1005, "SELECT", "1"));
		ok("PUT", DA + "/grants/revokeall/?entityName=daRevokeDoc", null);
		assertEquals("[]", ok("GET", DA + "/grants/query/find?entityName=daRevokeDoc", null));

		grant("daRevokeDoc", 1003, 1002L, 3);
		grant("daRevokeDoc", 1003, 1005L, 3);
		ok("PUT", DA + "/grants/revoke/1002", null);
		assertEquals(1005, JSON.parseArray(ok("GET", DA + "/grants/query/find?entityName=daRevokeDoc", null)).getJSONObject(0).getIntValue("granterId"));
	}

	@Test
	public void checksFollowTheSwitchesAndSuperUsers() throws Exception {
		String status = DA + "/privilege/query/auth/status?entityName=daSwitchDoc&privilege=DELETE&rowId=3&uid=";
		assertEquals("true", ok("GET", status + 1002, null));
		ok("PUT", DA + "/privilege/apps/enable", null);
		assertEquals("true", ok("GET", DA + "/privilege/apps", null));
		assertEquals("true", ok("GET", status + 1002, null));
		ok("PUT", DA + "/privilege/entities/daSwitchDoc/enable", null);
		assertEquals("{\"daSwitchDoc\":true,\"daOtherDoc\":false}",
				ok("GET", DA + "/privilege/entities/query/fetchEntitiesStatus?entityNames=daSwitchDoc,daOtherDoc", null));
		assertEquals("false", ok("GET", status + 1002, null));
		assertEquals("false", ok("GET", DA + "/privilege/query/auth/insert?entityName=daSwitchDoc&uid=1002", null));
		assertEquals("true", ok("GET", status + 1004, null));

		ok("PUT", DA + "/privilege/users/enable", "[\"1003\"]");
		ok("PUT", DA + "/privilege/users/1002/disable", null);
		assertEquals("{\"1002\":false,\"1003\":true}", ok("GET", DA + "/privilege/users/query/fetchUsersStatus?uids=1002,1003", null));
		assertEquals("true", ok("GET", status + 1002, null));
		ok("PUT", DA + "/privilege/users/1002/enable", null);
		assertEquals("true", ok("GET", DA + "/privilege/users/1003", null));
		error("DATA_AUTH_QUERY_ERROR", "GET", DA + "/privilege/query/auth/status/list?entityName=daSwitchDoc&uid=1002&privilege=SELECT", null);
	}

	@Test
	public void assignmentsToUsersAndRolesCoverRowsByCondition() throws Exception {
		checksOn("daAssignDoc");
		JSONObject a = JSON.parseObject(ok("POST", DA + "/assignments/user/1003", "{\"entityName\":\"daAssignDoc\",\"privilege\":\"UPDATE\"}"));
		assertEquals("[7,8]", can("daAssignDoc", 1003, "UPDATE", "7,8"));
		ok("PUT", DA + "/assignments/" + a.getLong("id") + "/disable", null);
		assertEquals("[]", can("daAssignDoc", 1003, "UPDATE", "7,8"));
		assertEquals(false, JSON.parseObject(ok("GET", DA + "/assignments/" + a.getLong("id"), null)).getBoolean("enable"));

		long role = JSON.parseObject(ok("POST", DA + "/role", "{\"name\":\"daAssignClerk\"}")).getLongValue("id");
		ok("POST", DA + "/userrole", "[{\"userId\":1005,\"roleId\":" + role + "}]");
		ok("POST", DA + "/assignments/role/" + role, "{\"entityName\":\"daAssignDoc\",\"privilege\":\"INSERT\"}");
		assertEquals("true", ok("GET", DA + "/privilege/query/auth/insert?entityName=daAssignDoc&uid=1005", null));
		assertEquals(1, JSON.parseArray(ok("GET", DA + "/assignments/query/findEffective?entityName=daAssignDoc&uid=1005", null)).size());
		assertEquals(2, JSON.parseArray(ok("GET", DA + "/assignments/query/find?entityName=daAssignDoc", null)).size());
		error("DATA_AUTH_CREATION_ERROR", "POST", DA + "/assignments/user/1003", "{\"entityName\":\"daAssignDoc\",\"privilege\":\"UPDATE\",\"condition\":\"a>b\"}");
		ok("DELETE", DA + "/assignments/" + a.getLong("id"), null);
		assertEquals("", ok("GET", DA + "/assignments/" + a.getLong("id"), null));
	}

	@Test
	public void assignmentConditionsAndEnterpriseRulesPickRowsOfTheBo() throws Exception {
		long oslo = customer("daAcme", "Oslo");
		long bergen = customer("daBeta", "Bergen");
		checksOn("customer");
		try {
			JSONObject a = JSON.parseObject(ok("POST", DA + "/assignments/user/1005", "{\"entityName\":\"customer\",\"privilege\":\"DELETE\",\"condition\":\"city=Bergen\"}"));
			assertEquals("[" + bergen + "]", can("customer", 1005, "DELETE", oslo + "," + bergen));
			// the effective assignments narrowed to one assignment, or to those covering a row
			String effective = DA + "/assignments/query/findEffective?entityName=customer&uid=1005";
			assertEquals(1, JSON.parseArray(ok("GET", effective + "&assignmentId=" + a.getLong("id"), null)).size());
			assertEquals(0, JSON.parseArray(ok("GET", effective + "&assignmentId=" + (a.getLong("id") + 1000), null)).size());
			assertEquals(1, JSON.parseArray(ok("GET", effective + "&objectId=" + bergen, null)).size());
			assertEquals(0, JSON.parseArray(ok("GET", effective + "&objectId=" + oslo, null)).size());
			ok("PUT", DA + "/assignments/" + a.getLong("id"), "{\"condition\":\"city=Oslo\"}");
			assertTrue(JSON.parseArray(ok("GET", DA + "/assignments/query/findEntityIds?assignmentId=" + a.getLong("id") + "&entityName=customer", null)).toJavaList(Long.class).contains(oslo));
			assertEquals("[" + oslo + "]", can("customer", 1005, "DELETE", oslo + "," + bergen));

			assertEquals("[]", can("customer", 1003, "SELECT", oslo + "," + bergen));
			assertEquals("city=Oslo", JSON.parseObject(ok("GET", DA + "/enterpriserules/2", null)).getString("condition"));
			ok("PUT", DA + "/enterpriserules/2/enable", null);
			try {
				assertEquals("[" + oslo + "]", can("customer", 1003, "SELECT", oslo + "," + bergen));
			} finally {
				ok("PUT", DA + "/enterpriserules/2/disable", null);
			}
			error("DATA_AUTH_QUERY_ERROR", "PUT", DA + "/enterpriserules/77/enable", null);
		} finally {
			ok("PUT", DA + "/privilege/entities/customer/disable", null);
		}
	}

	@Test
	public void delegationsInForceLendTheDelegatorsRights() throws Exception {
		checksOn("daDelegDoc");
		grant("daDelegDoc", 1002, null, 9);
		JSONObject d = JSON.parseObject(ok("POST", DA + "/delegations",
				"{\"delegator\":1002,\"delegatee\":1005,\"startTimeStamp\":\"2020-01-01 00:00:00\",\"endTimeStamp\":\"2099-12-31\"}"));
		ok("POST", DA + "/delegations", "{\"delegator\":1003,\"delegatee\":1005,\"startTimeStamp\":\"2098-01-01\"}");
		assertEquals("[9]", can("daDelegDoc", 1005, "SELECT", "9"));
		ok("PUT", DA + "/delegations/" + d.getLong("id") + "/deactivate", null);
		assertEquals("[]", can("daDelegDoc", 1005, "SELECT", "9"));
		assertEquals(false, JSON.parseObject(ok("GET", DA + "/delegations/" + d.getLong("id"), null)).getBoolean("active"));
		assertEquals(1, JSON.parseArray(ok("GET", DA + "/delegations/query/find?delegatee=1005&endTime=2050-01-01", null)).size());
		error("DATA_AUTH_CREATION_ERROR", "POST", DA + "/delegations", "{\"delegator\":1002,\"delegatee\":1002}");
		error("DATA_AUTH_QUERY_ERROR", "GET", DA + "/delegations/query/find?startTime=soon", null);
		ok("DELETE", DA + "/delegations/" + d.getLong("id"), null);
	}

	@Test
	public void subordinateSwitchLendsTheSubordinatesRights() throws Exception {
		checksOn("daSubDoc");
		grant("daSubDoc", 1002, null, 4);
		assertEquals("[]", can("daSubDoc", 1003, "SELECT", "4"));
		ok("PUT", DA + "/subordinates/daSubDoc/1003/enable", null);
		assertEquals("true", ok("GET", DA + "/subordinates/query/status?entityName=daSubDoc&uid=1003", null));
		assertEquals("{\"daSubDoc\":true,\"daOtherDoc\":false}",
				ok("GET", DA + "/privilege/subordinates/query/fetchSubordinatesStatus/1003?entityNames=daSubDoc,daOtherDoc", null));
		assertEquals("[4]", can("daSubDoc", 1003, "SELECT", "4"));
		assertEquals("[]", can("daSubDoc", 1002, "SELECT", "5"));
		ok("DELETE", DA + "/subordinates/daSubDoc/1003", null);
		assertEquals("[]", can("daSubDoc", 1003, "SELECT", "4"));
	}

	@Test
	public void visibilityExposesObjectsToAnotherApp() throws Exception {
		String list = DA + "/visibilities/query/";
		ok("POST", DA + "/visibilities", "{\"exposeEntityName\":\"daVisDoc\",\"objectIds\":[5,6],\"exposeToAppId\":\"com.acme.other\"}");
		assertEquals(1, JSON.parseArray(ok("GET", list + "listExposeAppVisibilities?exposeEntityName=daVisDoc&objectId=5", null)).size());
		assertEquals("{\"com.acme.other\":\"ALL\"}", ok("GET", list + "listAccessEntitiesOfObject?entityName=daVisDoc&objectId=6", null));
		assertEquals("{\"com.acme.other\":\"PARTIAL\"}", ok("GET", list + "listAccessEntities?entityName=daVisDoc", null));
		error("INVALID_PARAMETER", "POST", DA + "/visibilities", "{\"exposeEntityName\":\"daVisDoc\",\"objectIds\":[5],\"exposeToAppId\":\"com.nowhere\"}");
		ok("DELETE", DA + "/visibilities/daVisDoc/5/com.acme.other", null);
		ok("DELETE", DA + "/visibilities/daVisDoc/com.acme.other?objectIds=6", null);
		assertEquals("{}", ok("GET", list + "listAccessEntities?entityName=daVisDoc", null));
		error("DATA_AUTH_QUERY_ERROR", "DELETE", DA + "/visibilities/daVisDoc/com.acme.other?objectPKs=,", null);
	}

	@Test
	public void statusReportsTheSwitches() throws Exception {
		checksOn("daStatusDoc");
		JSONObject status = JSON.parseObject(ok("GET", DA + "/query/facade/authstatus", null));
		assertEquals(true, status.getBoolean("enable"));
		assertEquals(true, status.getJSONObject("entities").getBoolean("daStatusDoc"));
	}

	@Test
	public void boAuthChecksTheCurrentUserAndIdfilterAGivenUser() throws Exception {
		checksOn("daBoDoc");
		grant("daBoDoc", 1002, null, 5);
		assertEquals("true", ok("GET", "/services/1.0/bo/auth/daBoDoc/isauthorized?privilege=SELECT&rowId=5", null));
		assertEquals("[5]", ok("GET", "/services/1.0/bo/auth/daBoDoc/isauthorizedlist?privilege=SELECT&objIds=5,6", null));
		assertEquals("false", ok("GET", "/services/1.0/bo/auth/daBoDoc/isauthorizedinsert", null));
		AppClient admin = AppClient.signIn("admin", "admin-pass");
		assertEquals("[5,6]", admin.get("/services/1.0/bo/auth/daBoDoc/isauthorizedlist?privilege=SELECT&objIds=5,6").body);

		long oslo = customer("daIdf", "Oslo");
		checksOn("customer");
		ok("POST", DA + "/grants", "{\"entityName\":\"customer\",\"dataAuthPrivilege\":\"UPDATE\",\"granteeId\":1003,\"objectPK\":\"daIdf\"}");
		assertEquals("[" + oslo + "]", ok("POST", "/services/1.0/data/idfilter",
				"{\"userId\":\"1003\",\"entity\":\"customer\",\"privilege\":\"UPDATE\",\"objIds\":\"" + oslo + ",999\"}"));
		error("INVALID_PARAMETER", "GET", "/services/1.0/data/idfilter?userId=1003&entity=customer&privilege=INSERT&objIds=1", null);
		ok("PUT", DA + "/privilege/apps/disable", null);
		assertEquals("[" + oslo + ",999]", ok("GET", "/services/1.0/data/idfilter?userId=1003&entity=customer&privilege=UPDATE&objIds=" + oslo + ",999", null));
		ok("PUT", DA + "/privilege/entities/customer/disable", null);
	}
}
