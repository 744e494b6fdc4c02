// Stand-in for the platform: the identity service (CIA) on loopback, from in-memory users, orgs, codes and tokens.
package com.norrovan.csp.ess.impl.cia;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.norrovan.csp.ess.impl.PlatformData;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * Answers the paths of the url.* keys in common.properties (the CIA calls of CiaServiceImpl), plus
 * AUTHORIZE, where a user gets a sign-in code for a username and password. Client and app credentials
 * are checked against ccs.properties. Users and orgs come from PlatformData ("users", "orgs",
 * "ciaUsers": users the enterprise has no record of yet, "appAuthorised": false for one not authorised
 * for the org's apps, and "ciaMemberships": user id to further orgs); a user's first org is the default
 * one. Errors are {"errorCode", "error_info"} with ServiceError's codes.
 */
public final class CiaServer {

	/** POST ?username=&password= (plain text) gives {"code", "expires_in"} and the CIC sign-in cookie. */
	public static final String AUTHORIZE = "/oauth/authorize";

	private static final long TOKEN_SECONDS = 12 * 3600;
	private static final long CODE_SECONDS = 300;
	private static final LocalDate STARTED = LocalDate.now();

	private static HttpServer server;
	private static Properties ccs;
	private static final Map<String, String> routes = new HashMap<String, String>();
	private static final Map<Long, User> users = new LinkedHashMap<Long, User>();
	private static final Map<String, JSONObject> orgs = new LinkedHashMap<String, JSONObject>();
	private static final Map<String, Integer> orgVersions = new HashMap<String, Integer>();
	private static final Map<String, Set<Long>> orgManagers = new HashMap<String, Set<Long>>();
	private static final Map<String, Set<Long>> authorised = new HashMap<String, Set<Long>>();
	private static final Map<String, Set<Long>> appManagers = new HashMap<String, Set<Long>>();
	/** Codes and auth codes (user null until the sign-in that takes the auth code) and tokens. */
	private static final Map<String, Grant> codes = new HashMap<String, Grant>();
	private static final Map<String, Grant> tokens = new HashMap<String, Grant>();
	/** CIC cookie value to the user signed in with it (null while not signed in). */
	private static final Map<String, Long> cics = new HashMap<String, Long>();

	private static final class User {
		Long id;
		String username, name, password, passwordLevel;
		List<String> orgIds = new ArrayList<String>();
		long version = 1;
	}

	private static final class Grant {
		Long userId;
		String orgId, cic;
		long expires;
	}

	private static final class Refusal extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final String code;

		Refusal(String code, String info) {
			super(info);
			this.code = code;
		}
	}

	private CiaServer() {
	}

	public static synchronized void start() {
		if (server == null) {
			try {
				server = create();
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
	}

	private static HttpServer create() throws IOException {
		Properties common = load("common.properties");
		ccs = load("ccs.properties");
		URI host = URI.create(common.getProperty("url.cia.host"));
		for (String key : common.stringPropertyNames()) {
			if (key.startsWith("url.") && !key.startsWith("url.oss") && !key.equals("url.cia.host")) {
				routes.put(host.getPath() + common.getProperty(key), key);
			}
		}
		routes.put(host.getPath() + AUTHORIZE, "authorize");
		JSONObject data = PlatformData.get();
		for (Object o : data.getJSONArray("orgs")) {
			JSONObject org = (JSONObject) o;
			orgs.put(org.getString("orgId"), org);
			orgVersions.put(org.getString("orgId"), 1);
		}
		JSONObject more = data.getJSONObject("ciaMemberships");
		List<Object> rows = new ArrayList<Object>(data.getJSONArray("users"));
		if (data.containsKey("ciaUsers")) {
			rows.addAll(data.getJSONArray("ciaUsers"));
		}
		for (Object o : rows) {
			JSONObject row = (JSONObject) o;
			User u = new User();
			u.id = row.getLong("id");
			u.username = row.getString("username");
			u.name = row.getString("name");
			u.password = DigestUtils.md5Hex(row.getString("password"));
			u.orgIds.add(row.getString("orgId"));
			if (more != null && more.containsKey(u.id.toString())) {
				u.orgIds.addAll(more.getJSONArray(u.id.toString()).toJavaList(String.class));
			}
			users.put(u.id, u);
			if (row.getBooleanValue("superUser")) {
				set(orgManagers, row.getString("orgId")).add(u.id);
			}
			for (Object app : orgs.get(row.getString("orgId")).getJSONArray("subscribedApps")) {
				if (!Boolean.FALSE.equals(row.getBoolean("appAuthorised"))) {
					set(authorised, (String) app).add(u.id);
				}
			}
		}
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), host.getPort()), 0);
		http.createContext("/", CiaServer::handle);
		http.start();
		return http;
	}

	/** The user as a member of the org sees it (userinfo's fields), or null when not a member. */
	public static synchronized JSONObject user(Long userId, String orgId) {
		User u = users.get(userId);
		return u == null || !u.orgIds.contains(orgId) ? null : userJson(u, orgId, false);
	}

	private static Properties load(String name) throws IOException {
		Properties p = new Properties();
		try (InputStream in = CiaServer.class.getClassLoader().getResourceAsStream(name)) {
			if (in == null) {
				throw new IOException(name + " not found on the class path");
			}
			p.load(in);
		}
		return p;
	}

	private static synchronized void handle(HttpExchange ex) throws IOException {
		Map<String, String> p = new HashMap<String, String>();
		String query = ex.getRequestURI().getRawQuery();
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : ((query == null ? "" : query) + "&" + body).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				p.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		String key = routes.get(ex.getRequestURI().getPath());
		int status = key == null ? 404 : 200;
		JSONObject reply;
		try {
			if (key == null) {
				throw new Refusal("10001", "no such endpoint: " + ex.getRequestURI().getPath());
			}
			reply = answer(key, p, ex);
		} catch (Refusal r) {
			reply = new JSONObject(true).fluentPut("errorCode", r.code).fluentPut("error_info", r.getMessage());
		} catch (JSONException e) {
			reply = new JSONObject(true).fluentPut("errorCode", "10005").fluentPut("error_info", e.getMessage());
		}
		String text = "url.auth_jsonp".equals(key) ? p.get("callback") + "(" + reply.toJSONString() + ")"
				: reply.toJSONString();
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
		ex.sendResponseHeaders(status, bytes.length);
		ex.getResponseBody().write(bytes);
		ex.close();
	}

	private static JSONObject answer(String key, Map<String, String> p, HttpExchange ex) {
		JSONObject reply = new JSONObject(true);
		switch (key) {
		case "authorize": {
			User u = signIn(p.get("username"), DigestUtils.md5Hex(String.valueOf(p.get("password"))));
			String cic = UUID.randomUUID().toString();
			cics.put(cic, u.id);
			ex.getResponseHeaders().add("Set-Cookie", "CIC=" + cic + "; Path=/; HttpOnly");
			return reply.fluentPut("code", grant(codes, u.id, u.orgIds.get(0), cic, CODE_SECONDS))
					.fluentPut("expires_in", CODE_SECONDS);
		}
		case "url.auth_jsonp": {
			client(p, false);
			String cookie = String.valueOf(ex.getRequestHeaders().getFirst("Cookie"));
			String cic = cookie.replaceAll("(^|.*;)\\s*CIC=([^;]*).*", "$2");
			Long userId = cics.get(cic);
			if (userId == null) {
				cic = UUID.randomUUID().toString();
				cics.put(cic, null);
			}
			ex.getResponseHeaders().add("Set-Cookie", "CIC=" + cic + "; Path=/; HttpOnly");
			return reply.fluentPut(userId == null ? "auth_code" : "code",
					grant(codes, userId, userId == null ? null : users.get(userId).orgIds.get(0), cic, CODE_SECONDS));
		}
		case "url.clientauth": {
			client(p, true);
			appKey(p, false);
			User u = signIn(p.get("auth_username"), p.get("password"));
			String orgId = p.containsKey("entpoint_id") ? p.get("entpoint_id") : u.orgIds.get(0);
			member(u, orgId);
			return issue(u.id, orgId, null);
		}
		case "url.singin": {
			client(p, true);
			Grant code = codes.remove(String.valueOf(p.get("auth_code")));
			if (code == null || code.userId != null || code.expires < System.currentTimeMillis()) {
				throw new Refusal("25004", "no such auth code");
			}
			User u = signIn(p.get("auth_username"), p.get("password"));
			cics.put(code.cic, u.id);
			return issue(u.id, u.orgIds.get(0), code.cic);
		}
		case "url.token": {
			client(p, true);
			if (!ccs.getProperty("clientGrantType").equals(p.get("grant_type"))) {
				throw new Refusal("25011", "unsupported grant type " + p.get("grant_type"));
			}
			Grant code = codes.remove(String.valueOf(p.get("code")));
			if (code == null || code.userId == null || code.expires < System.currentTimeMillis()) {
				throw new Refusal("25004", "no such code");
			}
			String orgId = p.containsKey("org_id") ? p.get("org_id") : code.orgId;
			if (!users.get(code.userId).orgIds.contains(orgId)) {
				return reply.fluentPut("error", "invalid_grant with error orgId");
			}
			return issue(code.userId, orgId, code.cic);
		}
		case "url.userinfo": {
			appKey(p, false);
			Grant t = token(p.get("access_token"));
			return userJson(users.get(t.userId), t.orgId, "1".equals(p.get("needOrgLists")));
		}
		case "url.organization": {
			appKey(p, false);
			return orgJson(token(p.get("access_token")).orgId);
		}
		case "url.org_user": {
			appKey(p, false);
			Grant t = token(p.get("access_token"));
			JSONArray list = new JSONArray();
			for (User u : users.values()) {
				if (u.orgIds.contains(t.orgId) && (!p.containsKey("userId") || u.id.toString().equals(p.get("userId")))) {
					JSONObject user = userJson(u, t.orgId, false);
					JSONArray apps = new JSONArray();
					for (String appId : subscribed(t.orgId)) {
						if (set(authorised, appId).contains(u.id)) {
							apps.add(new JSONObject(true).fluentPut("appId", appId).fluentPut("appName", appName(appId))
									.fluentPut("isAppManager", set(appManagers, appId).contains(u.id)));
						}
					}
					list.add(user.fluentPut("appInfos", apps));
				}
			}
			if (list.isEmpty()) {
				throw new Refusal("20108", "user " + p.get("userId") + " is not in org " + t.orgId);
			}
			return reply.fluentPut("orgId", t.orgId).fluentPut("orgVersion", orgVersions.get(t.orgId)).fluentPut("users", list);
		}
		case "url.extendtokenvaliditytime": {
			appKey(p, true);
			Grant t = token(p.get("access_token"));
			t.expires = System.currentTimeMillis() + TOKEN_SECONDS * 1000;
			return reply.fluentPut("expires_in", (t.expires - System.currentTimeMillis()) / 1000);
		}
		case "url.change_token_org": {
			appKey(p, false);
			Grant t = token(p.get("access_token"));
			member(users.get(t.userId), p.get("orgId"));
			t.orgId = p.get("orgId");
			return reply.fluentPut("result", true).fluentPut("orgId", t.orgId);
		}
		case "url.logout": {
			client(p, false);
			token(p.get("access_token"));
			tokens.remove(p.get("access_token"));
			return reply.fluentPut("result", true);
		}
		case "url.orgsubscrible": {
			Grant t = token(p.get("access_token"));
			p.put("appKey", JSON.parseObject(p.get("entSubInfo")).getString("appKey"));
			appKey(p, false);
			return reply.fluentPut("entSubApps", subscriptions(t.orgId));
		}
		case "url.orgsubscrible_byid": {
			appKey(p, true);
			if (!orgs.containsKey(p.get("orgId"))) {
				throw new Refusal("20204", "no such org " + p.get("orgId"));
			}
			return reply.fluentPut("entSubApps", subscriptions(p.get("orgId")));
		}
		case "url.checkapp": {
			appKey(p, false);
			Grant t = token(p.get("access_token"));
			String appId = JSON.parseObject(p.get("userSubscribeAppInfo")).getString("appId");
			return reply.fluentPut("result", subscribed(t.orgId).contains(appId) && set(authorised, appId).contains(t.userId));
		}
		case "url.changepass": {
			appKey(p, false);
			User u = users.get(token(p.get("access_token")).userId);
			JSONObject info = JSON.parseObject(p.get("passwordInfo"));
			if (!u.password.equals(info.getString("oldPassword"))) {
				throw new Refusal("20109", "wrong password of " + u.username);
			}
			u.password = info.getString("newPassword");
			u.passwordLevel = info.getString("passwordLevel");
			u.version++;
			return reply.fluentPut("result", true);
		}
		case "url.authuser":
		case "url.unauthuser":
		case "url.appmanager":
		case "url.cancelappmanager":
		case "url.orgmanager":
		case "url.cancelorgmanager":
			return change(key, p);
		default:
			throw new Refusal("10001", key + " is not in the stand-in");
		}
	}

	/** Authorising a user for an app and org or app manager on and off, in the org of the token. */
	private static JSONObject change(String key, Map<String, String> p) {
		appKey(p, false);
		Grant t = token(p.get("access_token"));
		String field = key.equals("url.authuser") ? "authroizeInfo" : key.equals("url.unauthuser") ? "unauthroizeInfo"
				: key.endsWith("orgmanager") ? "orgManagerInfo" : "appManagerInfo";
		JSONObject info = JSON.parseObject(p.get(field));
		User u = users.get(info.getLong("userId"));
		if (u == null) {
			throw new Refusal("20106", "no user " + info.getString("userId"));
		}
		member(u, t.orgId);
		String appId = info.getString("appId");
		if (!key.endsWith("orgmanager") && !subscribed(t.orgId).contains(appId)) {
			throw new Refusal("20310", "org " + t.orgId + " has not subscribed app " + appId);
		}
		boolean on = !key.contains("unauth") && !key.contains("cancel");
		Set<Long> set = key.endsWith("orgmanager") ? set(orgManagers, t.orgId)
				: set(key.endsWith("appmanager") ? appManagers : authorised, appId);
		if (!on && key.equals("url.cancelorgmanager") && u.id.equals(t.userId)) {
			throw new Refusal("20132", "a user cannot cancel their own org manager role");
		}
		if (on ? !set.add(u.id) && !key.endsWith("orgmanager") : !set.remove(u.id)) {
			String code = key.endsWith("orgmanager") ? "20131" : key.endsWith("appmanager") ? (on ? "20315" : "20316")
					: (on ? "20311" : "20312");
			throw new Refusal(code, "nothing to change for user " + u.id);
		}
		orgVersions.put(t.orgId, orgVersions.get(t.orgId) + 1);
		u.version++;
		return new JSONObject(true).fluentPut("result", true);
	}

	private static void client(Map<String, String> p, boolean secret) {
		if (!ccs.getProperty("clientId").equals(p.get("client_id"))
				|| secret && !ccs.getProperty("clientSecret").equals(p.get("client_secret"))) {
			throw new Refusal("25019", "wrong client credentials");
		}
	}

	private static void appKey(Map<String, String> p, boolean secret) {
		if (!ccs.getProperty("appKey").equals(p.get("appKey"))) {
			throw new Refusal("10006", "unknown appKey " + p.get("appKey"));
		}
		if (secret && !ccs.getProperty("appSecret").equals(p.get("appSecret"))) {
			throw new Refusal("25019", "wrong appSecret");
		}
	}

	private static User signIn(String username, String md5) {
		for (User u : users.values()) {
			if (u.username.equals(username)) {
				if (!u.password.equals(md5)) {
					throw new Refusal("20109", "wrong password of " + username);
				}
				return u;
			}
		}
		throw new Refusal("20106", "no user " + username);
	}

	private static void member(User u, String orgId) {
		if (!u.orgIds.contains(orgId)) {
			throw new Refusal("20108", "user " + u.id + " is not in org " + orgId);
		}
	}

	private static Grant token(String token) {
		Grant t = tokens.get(token);
		if (t == null) {
			throw new Refusal("25022", "invalid access token");
		}
		if (t.expires < System.currentTimeMillis()) {
			throw new Refusal("25033", "access token expired");
		}
		return t;
	}

	/** Stores a new code or token in the given map and returns it. */
	private static String grant(Map<String, Grant> map, Long userId, String orgId, String cic, long seconds) {
		Grant g = new Grant();
		g.userId = userId;
		g.orgId = orgId;
		g.cic = cic;
		g.expires = System.currentTimeMillis() + seconds * 1000;
		String key = UUID.randomUUID().toString();
		map.put(key, g);
		return key;
	}

	/** A token; its loginKey is the browser sign-in (CIC) it came from, else the token itself. */
	private static JSONObject issue(Long userId, String orgId, String cic) {
		String token = grant(tokens, userId, orgId, cic, TOKEN_SECONDS);
		return new JSONObject(true).fluentPut("access_token", token).fluentPut("loginKey", cic == null ? token : cic)
				.fluentPut("expires_in", TOKEN_SECONDS).fluentPut("userId", userId).fluentPut("orgId", orgId);
	}

	private static JSONObject userJson(User u, String orgId, boolean withOrgs) {
		JSONObject j = new JSONObject(true).fluentPut("userId", u.id).fluentPut("username", u.username)
				.fluentPut("name", u.name).fluentPut("orgId", orgId).fluentPut("orgName", orgs.get(orgId).getString("orgName"))
				.fluentPut("orgType", orgJson(orgId).get("orgType")).fluentPut("defaultOrganization", u.orgIds.get(0))
				.fluentPut("isOrgManager", set(orgManagers, orgId).contains(u.id)).fluentPut("userVersion", u.version)
				.fluentPut("passwordLevel", u.passwordLevel);
		if (withOrgs) {
			JSONArray list = new JSONArray();
			for (String id : u.orgIds) {
				list.add(orgJson(id));
			}
			j.put("orgListInfo", new JSONObject().fluentPut("orgList", list));
		}
		return j;
	}

	private static JSONObject orgJson(String orgId) {
		JSONObject j = new JSONObject(true);
		j.putAll(orgs.get(orgId));
		j.remove("subscribedApps");
		j.putIfAbsent("orgType", 1);
		return j;
	}

	private static List<String> subscribed(String orgId) {
		return orgs.get(orgId).getJSONArray("subscribedApps").toJavaList(String.class);
	}

	private static JSONArray subscriptions(String orgId) {
		JSONArray list = new JSONArray();
		long members = users.values().stream().filter(u -> u.orgIds.contains(orgId)).count();
		for (String appId : subscribed(orgId)) {
			list.add(new JSONObject(true).fluentPut("appId", appId).fluentPut("appName", appName(appId))
					.fluentPut("startDate", STARTED.toString()).fluentPut("endDate", STARTED.plusYears(1).toString())
					.fluentPut("license", members).fluentPut("subscribeId", orgId + "-" + appId)
					.fluentPut("status", 1).fluentPut("type", 1));
		}
		return list;
	}

	/** The name of the platform's application with this CIA app id, else the CIA app id. */
	private static String appName(String appId) {
		JSONObject app = PlatformData.get().getJSONObject("application");
		return app != null && appId.equals(app.getString("ccsAppId")) ? app.getString("name") : appId;
	}

	private static Set<Long> set(Map<String, Set<Long>> map, String key) {
		return map.computeIfAbsent(key, k -> new LinkedHashSet<Long>());
	}
}
