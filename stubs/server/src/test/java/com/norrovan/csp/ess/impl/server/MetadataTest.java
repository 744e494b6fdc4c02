package com.norrovan.csp.ess.impl.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Metadata jobs J13 (named query metadata), J16 (BO and picker metadata), J17 (application,
 * enterprise, entity, event), J18 (enums, cascade enums) and J19 (field, fieldAndEnum, message,
 * relationship). Customizations use names of their own ("meta..."), as the server is shared.
 */
public class MetadataTest {

	private static final String M = "/services/1.0/metadata/";

	private static AppClient alice;

	@BeforeClass
	public static void signIn() throws Exception {
		AppClient.base();
		alice = AppClient.signIn("alice", "alice-pass");
	}

	private static JSONObject ok(AppClient.Response r) {
		assertEquals(r.body, 200, r.status);
		return JSON.parseObject(r.body);
	}

	private static void fails(int status, String messageId, AppClient.Response r) {
		assertEquals(r.body, status, r.status);
		assertEquals(messageId, JSON.parseObject(r.body).getString("errorId"));
	}

	private static JSONObject value(JSONObject anEnum, String value) {
		for (Object entry : anEnum.getJSONArray("values")) {
			if (value.equals(((JSONObject) entry).getString("value"))) {
				return (JSONObject) entry;
			}
		}
		return null;
	}

	@Test
	public void applicationPlainExpandedAndMobile() throws Exception {
		AppClient.Response plain = alice.get(M + "application/");
		assertEquals("com.acme.demo", ok(plain).getString("id"));
		assertNotNull(plain.header("ETag"));
		assertFalse(ok(plain).containsKey("enums"));

		JSONObject expanded = ok(alice.get(M + "application/?$expand=enums,events"));
		assertTrue(expanded.getJSONObject("enums").containsKey("priority"));
		assertTrue(expanded.getJSONObject("events").containsKey("orderPlaced"));
		assertFalse(expanded.containsKey("entities"));
		assertTrue(ok(alice.get(M + "application/?$expandMode=all")).containsKey("queries"));
		fails(400, "INVALID_PARAMETER", alice.get(M + "application/?$expand=enums,entitys"));

		// mobile: only what the app's client cache names: the fields of two entities, the values of one enum
		AppClient.Response mobile = alice.get(M + "application/?$expandMode=mobile");
		JSONObject body = ok(mobile);
		assertEquals(2, body.size());
		assertEquals("[fields]", body.getJSONObject("entities").getJSONObject("customer").keySet().toString());
		assertEquals("[priority]", body.getJSONObject("enums").keySet().toString());
		assertEquals(mobile.body, alice.get(M + "application/?$expandMode=mobile&other=1").body);
	}

	@Test
	public void enterpriseEntitiesAndEventsWithEtag() throws Exception {
		AppClient.Response enterprise = alice.get(M + "enterprise/");
		assertEquals("90001", ok(enterprise).getString("id"));
		String etag = enterprise.header("ETag");
		assertEquals(304, alice.call("GET", M + "entity/", null, "If-None-Match", etag).status);
		assertEquals(304, alice.call("GET", M + "event/", null, "If-None-Match", "0cc175b9 " + etag).status);
		assertEquals(200, alice.call("GET", M + "event/", null, "If-None-Match", "0cc175b9 other").status);

		JSONObject entities = ok(alice.get(M + "entity/"));
		assertTrue(entities.containsKey("customer") && entities.containsKey("order"));
		assertEquals("order", ok(alice.get(M + "entity/com.acme.demo.order")).getString("name"));
		assertEquals("DECIMAL", ok(alice.get(M + "entity/customer")).getJSONObject("fields")
				.getJSONObject("creditLimit").getString("type"));
		// a primary entity is refused like an unknown one
		fails(400, "METADATA_ENTITY_INVALID_IDENTIFIER", alice.get(M + "entity/user"));
		fails(400, "METADATA_ENTITY_INVALID_IDENTIFIER", alice.get(M + "entity/com.acme.demo.nothing"));

		assertEquals(2, ok(alice.get(M + "event/")).size());
		assertEquals("customerMoved", ok(alice.get(M + "event/?eventId=com.acme.demo.customerMoved&eventName=orderPlaced"))
				.getString("name"));
		assertEquals("com.acme.demo.orderPlaced", ok(alice.get(M + "event/?eventName=orderPlaced")).getString("id"));
		fails(500, "METADATA_EVENT_INVALID_IDENTIFIER", alice.get(M + "event/?eventName=nothing"));
	}

	@Test
	public void enumsChangeInCommittedSessionsAndMoveTheEtag() throws Exception {
		String before = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - 1000))
				.replace(" ", "%20");
		AppClient.Response list = alice.get(M + "enum/");
		String etag = list.header("ETag");
		assertTrue(ok(list).containsKey("customerStatus"));

		JSONObject added = ok(alice.call("POST", M + "enum/",
				"{\"enumName\":\"metaSize\",\"enumLabel\":\"Size\",\"enumValues\":[{\"value\":\"s\",\"label\":\"Small\"},{\"value\":\"l\",\"label\":\"Large\"}]}"));
		assertEquals(2, added.getJSONArray("values").size());
		assertEquals(200, alice.call("GET", M + "enum/", null, "If-None-Match", etag).status);
		assertEquals("Size", ok(alice.get(M + "enum/com.acme.demo.enum.metaSize")).getString("label"));

		JSONObject changed = ok(alice.call("PUT", M + "enum/",
				"{\"enumName\":\"metaSize\",\"enumValues\":[{\"value\":\"m\",\"label\":\"Medium\"},{\"value\":\"s\",\"label\":\"Tiny\"}]}"));
		assertEquals("Size", changed.getString("label"));
		assertEquals(3, changed.getJSONArray("values").size());
		assertEquals("Tiny", value(changed, "s").getString("label"));

		assertFalse(value(ok(alice.call("PUT", M + "enum/disable/metaSize/m", null)), "m").getBooleanValue("enabled"));
		assertTrue(value(ok(alice.call("PUT", M + "enum/enable/metaSize/m", null)), "m").getBooleanValue("enabled"));
		assertNull(value(ok(alice.call("DELETE", M + "enum/metaSize/l", null)), "l"));
		// an unknown value or enum is rolled back and reported by the controller
		fails(400, "METADATA_ENUM_INVALID_IDENTIFIER", alice.call("DELETE", M + "enum/metaSize/xl", null));
		fails(400, "METADATA_ENUM_INVALID_IDENTIFIER", alice.call("PUT", M + "enum/disable/metaNothing/s", null));
		fails(400, "METADATA_ENUM_INVALID_IDENTIFIER", alice.call("POST", M + "enum/", "{\"enumName\":\"metaEmpty\",\"enumValues\":[]}"));
		fails(400, "METADATA_ENUM_INVALID_IDENTIFIER", alice.call("PUT", M + "enum/", "{\"enumName\":\"metaSize\",\"enumValues\":[{\"label\":\"No value\"}]}"));
		assertEquals(2, ok(alice.get(M + "enum/metaSize")).getJSONArray("values").size());
		fails(500, "METADATA_ENUM_INVALID_IDENTIFIER", alice.get(M + "enum/metaEmpty"));

		JSONArray history = JSON.parseArray(alice.get(M + "entity/history/enum?timestamp=" + before).body);
		assertTrue(history.toString().contains("\"com.acme.demo.enum.metaSize\""));
		assertEquals("[]", alice.get(M + "entity/history/enum?timestamp=2999-01-01%2000:00:00").body);
		fails(400, "INVALID_PARAMETER", alice.get(M + "entity/history/enums?timestamp=" + before));
		fails(400, "INVALID_PARAMETER", alice.get(M + "entity/history/enum"));
	}

	@Test
	public void cascadeEnumsKeepTheirParents() throws Exception {
		assertTrue(ok(alice.get(M + "cascadeenum/")).containsKey("region"));
		String spec = "\"cascadeEnumSpecElements\":[{\"level\":1,\"name\":\"row\"},{\"level\":2,\"name\":\"slot\"}]";
		ok(alice.call("POST", M + "cascadeenum/", "{\"enumName\":\"metaShelf\"," + spec
				+ ",\"cascadeEnumValues\":[{\"value\":\"a\"},{\"value\":\"a1\",\"parentValue\":\"a\"}]}"));
		JSONObject changed = ok(alice.call("PUT", M + "cascadeenum/",
				"{\"enumName\":\"metaShelf\",\"cascadeEnumValues\":[{\"value\":\"a2\",\"parentValue\":\"a\"}]}"));
		assertEquals(3, changed.getJSONArray("values").size());
		assertEquals(2, changed.getJSONArray("specElements").size());
		// a value under an unknown parent is refused and nothing of that request is kept
		fails(400, "METADATA_ENUM_INVALID_IDENTIFIER", alice.call("PUT", M + "cascadeenum/",
				"{\"enumName\":\"metaShelf\",\"cascadeEnumValues\":[{\"value\":\"b\"},{\"value\":\"c1\",\"parentValue\":\"c\"}]}"));
		fails(400, "METADATA_ENUM_INVALID_IDENTIFIER", alice.call("POST", M + "cascadeenum/",
				"{\"enumName\":\"metaNoSpec\",\"cascadeEnumValues\":[{\"value\":\"a\"}]}"));
		assertFalse(value(ok(alice.call("PUT", M + "cascadeenum/disable/metaShelf/a1", null)), "a1").getBooleanValue("enabled"));
		ok(alice.call("DELETE", M + "cascadeenum/metaShelf/a2", null));
		JSONObject shelf = ok(alice.get(M + "cascadeenum/com.acme.demo.cascadeEnum.metaShelf"));
		assertEquals(2, shelf.getJSONArray("values").size());
		assertNull(value(shelf, "b"));
	}

	@Test
	public void fieldAddedWithItsEnumIsListed() throws Exception {
		JSONObject field = ok(alice.call("POST", M + "fieldAndEnum/", "{\"entityName\":\"customer\",\"fieldName\":\"metaSegment\","
				+ "\"fieldLabel\":\"Segment\",\"fieldType\":\"enum\",\"enumName\":\"metaSegment\","
				+ "\"enumValues\":[{\"value\":\"smb\",\"label\":\"SMB\"},{\"value\":\"ent\",\"label\":\"Enterprise\"}]}"));
		assertEquals("com.acme.demo.customer.metaSegment", field.getString("id"));
		assertTrue(ok(alice.get(M + "field/customer/")).containsKey("metaSegment"));
		assertEquals("metaSegment", ok(alice.get(M + "field/com.acme.demo.customer/?fieldId=com.acme.demo.customer.metaSegment"))
				.getString("enumName"));
		assertEquals(2, ok(alice.get(M + "enum/metaSegment")).getJSONArray("values").size());
		ok(alice.call("POST", M + "fieldAndEnum/", "{\"entityName\":\"order\",\"fieldName\":\"metaNote\",\"fieldType\":\"string\"}"));
		assertEquals("STRING", ok(alice.get(M + "field/order/?fieldName=metaNote")).getString("type"));

		fails(400, "METADATA_FIELD_INVALID_IDENTIFIER", alice.call("POST", M + "fieldAndEnum/",
				"{\"entityName\":\"customer\",\"fieldName\":\"metaSegment\",\"fieldType\":\"string\"}"));
		// an enum field needs an enum: neither the field nor the enum of the refused request is kept
		fails(400, "METADATA_FIELD_INVALID_IDENTIFIER", alice.call("POST", M + "fieldAndEnum/",
				"{\"entityName\":\"order\",\"fieldName\":\"metaKind\",\"fieldType\":\"enum\",\"enumName\":\"metaNoSuchEnum\"}"));
		fails(400, "METADATA_FIELD_INVALID_IDENTIFIER", alice.get(M + "field/order/?fieldName=metaKind"));
		fails(400, "INVALID_PARAMETER", alice.call("POST", M + "fieldAndEnum/",
				"{\"entityName\":\"order\",\"fieldName\":\"metaKind\",\"fieldType\":\"text\"}"));
		fails(400, "METADATA_ENTITY_INVALID_IDENTIFIER", alice.call("POST", M + "fieldAndEnum/",
				"{\"entityName\":\"invoice\",\"fieldName\":\"metaKind\",\"fieldType\":\"string\"}"));
		fails(400, "METADATA_ENTITY_INVALID_IDENTIFIER", alice.get(M + "field/invoice/"));
	}

	@Test
	public void messagesAndRelationships() throws Exception {
		assertEquals(2, ok(alice.get(M + "message/")).size());
		assertEquals("Welcome, {0}", ok(alice.get(M + "message/?messageName=welcome")).getString("text"));
		fails(400, "METADATA_MESSAGE_INVALID_IDENTIFIER", alice.get(M + "message/?messageName=goodbye"));
		assertTrue(ok(alice.get(M + "relationship/")).containsKey("customerOrders"));
		assertEquals("customerOrders", ok(alice.get(M + "relationship/?relationshipId=com.acme.demo.relationship.customerOrders"))
				.getString("name"));
		fails(400, "METADATA_RELATIONSHIP_INVALID_IDENTIFIER", alice.get(M + "relationship/?relationshipName=none"));
	}

	@Test
	public void boPickerAndNamedQueryMetadata() throws Exception {
		JSONArray bos = JSON.parseArray(alice.get(M + "bo/").body);
		assertEquals("customer", bos.getJSONObject(0).getString("name"));
		JSONObject customer = ok(alice.get(M + "bo/customer"));
		assertEquals("decimal", customer.getJSONObject("fields").getString("creditLimit"));
		assertEquals("customerId", customer.getJSONObject("children").getString("order"));
		assertEquals("\"com.norrovan.csp.bo.api.IBusinessObjectRow\"", alice.get(M + "bo/order/javaClass/").body);
		fails(400, "BO_NAME_INVALID", alice.get(M + "bo/invoice"));

		assertEquals("customer", ok(alice.get(M + "picker/")).getJSONObject("customerPicker").getString("refBOName"));
		assertTrue(ok(alice.get(M + "picker/bigOrderPicker")).getString("jsonQuerySpec").contains("amount"));
		fails(400, "DATA_INVALID_IDENTIFIER", alice.get(M + "picker/nothing"));

		assertEquals(3, ok(alice.get(M + "namedquery/")).size());
		assertEquals("[ordersOfCustomer]", ok(alice.get(M + "namedquery/?boName=order")).keySet().toString());
		fails(500, "BO_RUNTIME_ERROR", alice.get(M + "namedquery/?boName=invoice"));
		JSONObject query = ok(alice.get(M + "namedquery/customersByCity"));
		assertEquals("customer", query.getString("refBOName"));
		assertEquals("[\"name\",\"city\"]", query.getJSONArray("fieldNames").toJSONString());
		fails(500, "BO_RUNTIME_ERROR", alice.get(M + "namedquery/nothing"));
	}
}
