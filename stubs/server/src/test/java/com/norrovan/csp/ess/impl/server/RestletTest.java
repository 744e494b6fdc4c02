package com.norrovan.csp.ess.impl.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * J41: the test app's restlets com.acme.demo.restlet.Notes and Customers, and its
 * com.acme.demo.handler.CustomRestletFilter (a delete needs ?confirm=yes).
 */
public class RestletTest {

	private static AppClient alice;
	private static String cookie;

	@BeforeClass
	public static void signIn() throws Exception {
		AppClient.base(); // starts the server and the CIA stand-in before the first sign-in code
		alice = AppClient.signIn("alice", "alice-pass");
		HttpURLConnection c = (HttpURLConnection) new URL(AppClient.base() + "/services/1.0/app/locale?code="
				+ AppClient.code("alice", "alice-pass")).openConnection();
		cookie = c.getHeaderField("Set-Cookie").split(";")[0];
	}

	/** A call with any content type, which AppClient.call (always JSON) cannot send. */
	private static AppClient.Response send(String method, String path, String contentType, String body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(AppClient.base() + path).openConnection();
		c.setRequestMethod(method);
		c.setRequestProperty("Cookie", cookie);
		c.setRequestProperty("Content-Type", contentType);
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.getBytes(StandardCharsets.UTF_8));
		}
		return new AppClient.Response(c);
	}

	private static long id(AppClient.Response r) {
		assertEquals(r.body, 200, r.status);
		return JSON.parseObject(r.body).getLongValue("id");
	}

	@Test
	public void notesRestletAnswersEachVerbWithAndWithoutId() throws Exception {
		long milk = id(alice.call("POST", "/restlet/Notes", "{\"text\":\"buy milk\"}"));
		AppClient.Response text = send("POST", "/restlet/Notes", "text/plain", "call bob");
		assertEquals("text/plain", JSON.parseObject(text.body).getString("type"));
		long bob = id(text);

		JSONObject found = JSON.parseObject(alice.get("/restlet/Notes?q=call").body);
		assertEquals("call bob", found.getString(String.valueOf(bob)));
		assertEquals(null, found.getString(String.valueOf(milk)));

		assertEquals("buy oat milk", JSON.parseObject(alice.call("PUT", "/restlet/Notes/" + milk, "{\"text\":\"buy oat milk\"}").body).getString("text"));
		assertEquals("buy oat milk", JSON.parseObject(alice.get("/restlet/Notes/" + milk).body).getString("text"));

		// method-name suffix, response type and download
		AppClient.Response count = alice.get("/restlet/Notes/count");
		assertTrue(count.header("Content-Type").startsWith("text/plain"));
		assertTrue(Integer.parseInt(count.body) >= 2);
		AppClient.Response export = alice.get("/restlet/Notes/export");
		assertEquals("attachment; filename=notes.txt;", export.header("Content-Disposition"));
		assertTrue(export.body.contains(milk + "\tbuy oat milk\n"));

		String part = "--b1\r\nContent-Disposition: form-data; name=\"file\"; filename=\"todo.txt\"\r\n"
				+ "Content-Type: text/plain\r\n\r\nwater plants\r\n--b1--\r\n";
		AppClient.Response upload = send("POST", "/restlet/Notes", "multipart/form-data; boundary=b1", part);
		assertEquals(upload.body, 200, upload.status);
		long uploaded = JSON.parseObject(upload.body).getLongValue("todo.txt");
		assertEquals("water plants", JSON.parseObject(alice.get("/restlet/Notes/" + uploaded).body).getString("text"));
	}

	@Test
	public void unimplementedMethodAndNonRestletClassGiveTheCodesErrors() throws Exception {
		AppClient.Response put = alice.call("PUT", "/restlet/Notes", "{}");
		assertEquals(400, put.status);
		assertEquals("RESTLET_RUNTIME_ERROR_API_NOT_IMPLEMENTED", JSON.parseObject(put.body).getString("errorId"));
		AppClient.Response notRestlet = alice.get("/restlet/NoteTransformer");
		assertEquals(400, notRestlet.status);
		assertEquals("RESTLET_RUNTIME_ERROR_NOT_EXTEND", JSON.parseObject(notRestlet.body).getString("errorId"));
	}

	@Test
	public void filterAnswersWithItsResponseOrLetsTheRestletRun() throws Exception {
		long id = id(alice.call("POST", "/restlet/Notes", "{\"text\":\"old\"}"));
		AppClient.Response refused = alice.call("DELETE", "/restlet/Notes/" + id, null);
		assertEquals(412, refused.status);
		assertEquals("add ?confirm=yes to delete", JSON.parseObject(refused.body).getString("error"));
		assertEquals(200, alice.get("/restlet/Notes/" + id).status);

		assertEquals(204, alice.call("DELETE", "/restlet/Notes/" + id + "?confirm=yes", null).status);
		assertEquals(204, alice.get("/restlet/Notes/" + id).status);
	}

	@Test
	public void transactionCommitsOrRollsBackTheBoRows() throws Exception {
		long kept = id(alice.call("POST", "/restlet/Customers", "{\"name\":\"Acme\",\"creditLimit\":500}"));
		assertEquals("Acme", JSON.parseObject(alice.get("/restlet/Customers/" + kept).body).getString("name"));

		// the row is written, then the restlet refuses it: rolled back with @WithTransaction ...
		AppClient.Response refused = alice.call("POST", "/restlet/Customers", "{\"name\":\"Bad\",\"creditLimit\":-1}");
		assertEquals(400, refused.status);
		long rolledBack = JSON.parseObject(refused.body).getJSONArray("errorArguments").getLongValue(1);
		assertEquals(204, alice.get("/restlet/Customers/" + rolledBack).status);

		// ... and kept by the @WithoutTransaction method
		AppClient.Response loose = alice.call("POST", "/restlet/Customers/loose", "{\"name\":\"Loose\",\"creditLimit\":-1}");
		assertEquals(400, loose.status);
		long stays = JSON.parseObject(loose.body).getJSONArray("errorArguments").getLongValue(1);
		assertEquals("Loose", JSON.parseObject(alice.get("/restlet/Customers/" + stays).body).getString("name"));
	}
}
