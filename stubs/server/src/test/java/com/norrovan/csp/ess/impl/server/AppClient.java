package com.norrovan.csp.ess.impl.server;

import com.alibaba.fastjson.JSON;
import com.norrovan.csp.ess.impl.cia.CiaServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * Test helper: starts the Launcher once per test JVM and calls the app over HTTP as a signed-in user.
 */
public class AppClient {

	private static String base;

	/** Base URL of the app, e.g. http://localhost:PORT/demo; starts the server on first use. */
	public static synchronized String base() throws Exception {
		if (base == null) {
			int port;
			try (ServerSocket socket = new ServerSocket(0)) {
				port = socket.getLocalPort();
			}
			System.setProperty("csp.port", String.valueOf(port));
			Launcher.start();
			base = "http://localhost:" + port + "/demo";
		}
		return base;
	}

	/** A sign-in code from the CIA stand-in for a user of platform-data.json. */
	public static String code(String username, String password) throws Exception {
		base();
		Properties common = new Properties();
		common.load(AppClient.class.getResourceAsStream("/common.properties"));
		HttpURLConnection c = (HttpURLConnection) new URL(common.getProperty("url.cia.host") + CiaServer.AUTHORIZE
				+ "?username=" + username + "&password=" + password).openConnection();
		c.setRequestMethod("POST");
		return JSON.parseObject(new Response(c).body).getString("code");
	}

	private String cookie;

	/** A client signed in as the given user: its first call carries the code, later ones the session cookie. */
	public static AppClient signIn(String username, String password) throws Exception {
		AppClient client = new AppClient();
		Response r = client.call("GET", "/services/1.0/app/locale?code=" + code(username, password), null);
		if (r.status != 200) {
			throw new IllegalStateException("sign-in failed: " + r.status + " " + r.body);
		}
		return client;
	}

	public static AppClient anonymous() {
		return new AppClient();
	}

	/** Calls path (under the context) with an optional body, JSON unless the headers give its Content-Type. */
	public Response call(String method, String path, String json, String... headers) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(base() + path).openConnection();
		c.setRequestMethod(method);
		c.setInstanceFollowRedirects(false);
		if (cookie != null) {
			c.setRequestProperty("Cookie", cookie);
		}
		for (int i = 0; i + 1 < headers.length; i += 2) {
			c.setRequestProperty(headers[i], headers[i + 1]);
		}
		if (json != null) {
			c.setDoOutput(true);
			if (c.getRequestProperty("Content-Type") == null) {
				c.setRequestProperty("Content-Type", "application/json");
			}
			try (OutputStream out = c.getOutputStream()) {
				out.write(json.getBytes(StandardCharsets.UTF_8));
			}
		}
		Response r = new Response(c);
		String set = c.getHeaderField("Set-Cookie");
		if (set != null && set.startsWith("JSESSIONID=")) {
			cookie = set.split(";")[0];
		}
		return r;
	}

	public Response get(String path) throws Exception {
		return call("GET", path, null);
	}

	public static class Response {
		public final int status;
		public final String body;
		public final HttpURLConnection connection;

		Response(HttpURLConnection c) throws Exception {
			connection = c;
			status = c.getResponseCode();
			InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
			body = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}

		public String header(String name) {
			return connection.getHeaderField(name);
		}
	}
}
