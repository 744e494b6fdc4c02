package com.norrovan.csp.ess.impl.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.acme.demo.handler.CustomAppRequestProcessor;
import com.acme.demo.handler.CustomAppUserLoginSessionInitializer;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.norrovan.csp.ccs.impl.CcsUtilManager;
import com.norrovan.csp.entSession.api.EntSession;
import com.norrovan.csp.ess.impl.manager.EssManagerImpl;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Properties;

import org.junit.Test;

/**
 * Sign-in, sign-out, password change, the user's own services and the app API in a request (J3, J4,
 * J6, J10, J40). Users carol (1101), dan (1102, not authorised for the app) and erin (1103), known to
 * CIA only until they sign in, are this test's own, so it may sign them out and change their bosses.
 */
public class SignInTest {

	private static final String INFO = "/services/1.0/user/info";
	private static final String AUTH_CODE = "com.norrovan.csp.authorization.code";
	/** Passwords travel as a form in the body, not in the URL. */
	private static final String[] FORM = { "Content-Type", "application/x-www-form-urlencoded" };

	/** A client signed in with a fresh code; the sign-in response is kept in first. */
	private static AppClient signIn(String user) throws Exception {
		AppClient client = AppClient.anonymous();
		first = client.get("/services/1.0/user/session?code=" + AppClient.code(user, user + "-pass"));
		return client;
	}

	private static AppClient.Response first;

	private static String token(String user, String password) throws Exception {
		return CcsUtilManager.getCiaService().getTokenByCode(AppClient.code(user, password), 90001L).getInfo().getToken();
	}

	private static JSONObject body(AppClient.Response r, int status) {
		assertEquals(r.body, status, r.status);
		return JSON.parseObject(r.body);
	}

	@Test
	public void webSignInKeepsItsSessionAndSyncsTheUserAtFirstLogin() throws Exception {
		assertEquals(401, AppClient.anonymous().get(INFO).status);
		assertEquals(401, AppClient.anonymous().get(INFO + "?code=no-such-code").status);

		// erin (1103) is known to CIA only, until her first sign-in
		assertNull(EssManagerImpl.getInstance().getEnterpriseEntityService().getUserById(null, 1103L));
		String code = AppClient.code("erin", "erin-pass");
		AppClient erin = AppClient.anonymous();
		AppClient.Response signIn = erin.get("/services/1.0/user/session?code=" + code);
		String sessionId = body(signIn, 200).getString("id");
		assertEquals("/demo", JSON.parseObject(signIn.body).getString("path"));
		assertEquals("1103", signIn.header(CustomAppUserLoginSessionInitializer.FIRST_LOGIN));

		// later requests need no code; the first-login hook ran once; erin now has an enterprise record
		AppClient.Response info = erin.get(INFO);
		assertNull(info.header(CustomAppUserLoginSessionInitializer.FIRST_LOGIN));
		assertEquals("{\"id\":1103,\"name\":\"erin\",\"orgId\":\"90001\",\"superUser\":false}", info.body);
		assertEquals(401, AppClient.anonymous().get(INFO + "?code=" + code).status);

		// cross-domain: another client names the session; its own new session stays signed out
		AppClient other = AppClient.anonymous();
		assertEquals("erin", body(other.get(INFO + "?CSP_SESSIONID=" + sessionId), 200).getString("name"));
		assertEquals(401, other.get(INFO).status);
	}

	@Test
	public void mobileSignInUsesTheTokenWhenDeviceHeadersSayNotWeb() throws Exception {
		String token = token("bob", "bob-pass");
		AppClient.Response r = AppClient.anonymous().call("GET", INFO, null, "Token", token, "Device-Serial", "S-1",
				"Device-Type", "Android");
		assertEquals("bob", body(r, 200).getString("name"));
		assertEquals("1003", r.header(CustomAppUserLoginSessionInitializer.FIRST_LOGIN));
		// the kept session answers the misspelt serial header too
		r = AppClient.anonymous().call("GET", INFO, null, "Token", token, "Device-Searal", "S-1", "Device-Type", "Apple");
		assertEquals("bob", body(r, 200).getString("name"));

		assertEquals(401, AppClient.anonymous().call("GET", INFO, null, "Token", token, "Device-Serial", "S-1",
				"Device-Type", "Web").status);
		assertEquals(401, AppClient.anonymous().call("GET", INFO, null, "Token", "no-such-token", "Device-Serial", "S-1",
				"Device-Type", "Android").status);
	}

	@Test
	public void anotherOrgsUserAndAUserCiaDoesNotAuthoriseGet403() throws Exception {
		for (String user : new String[] { "olga", "dan" }) {
			signIn(user);
			assertEquals(user, 403, first.status);
			assertEquals("APP_NOT_AUTHORIZED", first.header(AUTH_CODE));
		}
	}

	@Test
	public void skipAndPublicUrlsNeedNoSignInOthersDo() throws Exception {
		AppClient anonymous = AppClient.anonymous();
		assertEquals(404, anonymous.get("/static/app.css").status);
		assertEquals(404, anonymous.get("/favicon.ico").status);
		// public URLs run as user 2 (the app's request hook answers the probe)
		AppClient.Response r = anonymous.call("GET", "/restlet/publicAccess/report", null, CustomAppRequestProcessor.PROBE, "k");
		assertEquals(2, body(r, 200).getIntValue("user"));
		// the welcome file is not a skip URL, and the monitor URLs are privileged only for the enterprise app
		assertEquals(401, anonymous.get("/").status);
		assertEquals(401, anonymous.get("/services/1.0/jmx/status/dbconnection").status);
		assertEquals(401, anonymous.get("/services/1.0/jobdata/application/status").status);
	}

	@Test
	public void tokenIsExtendedOnlyNearExpiry() throws Exception {
		AppClient alice = signIn("alice");
		EntSession session = EssManagerImpl.getInstance().getCspEntSessionManager().getSession(body(first, 200).getString("id"));
		long hour = 3600 * 1000L;
		session.setAccessTokenExpiredTime(System.currentTimeMillis() + 3 * hour);
		Long kept = session.getAccessTokenExpiredTime();
		assertEquals(200, alice.get(INFO).status);
		assertEquals(kept, session.getAccessTokenExpiredTime());

		session.setAccessTokenExpiredTime(System.currentTimeMillis() + hour);
		assertEquals(200, alice.get(INFO).status);
		assertTrue(session.getAccessTokenExpiredTime() > System.currentTimeMillis() + 11 * hour);
	}

	@Test
	public void signOutEndsTheSessionsItNames() throws Exception {
		// GET user/logout: the sessions of that CIA sign-in only
		AppClient a = signIn("carol");
		AppClient b = signIn("carol");
		assertEquals(200, a.get("/services/1.0/user/logout").status);
		assertEquals(401, a.get(INFO).status);
		assertEquals(200, b.get(INFO).status);

		// csp_session_logout: this HTTP session only
		AppClient c = signIn("carol");
		assertEquals(401, c.get(INFO + "?csp_session_logout").status);
		assertEquals(401, c.get(INFO).status);
		assertEquals(200, b.get(INFO).status);

		// csp_logout=<uid> acts for a super user only; a bad uid is ignored
		AppClient admin = signIn("admin");
		assertEquals("carol", body(b.get(INFO + "?csp_logout=1004"), 200).getString("name"));
		assertEquals("carol", body(b.get(INFO + "?csp_logout=carol"), 200).getString("name"));
		assertEquals(200, admin.get(INFO).status);
		assertEquals("admin", body(admin.get(INFO + "?csp_logout=1101"), 200).getString("name"));
		assertEquals(401, b.get(INFO).status);

		// blank csp_logout: all the user's own sessions
		AppClient d = signIn("carol");
		AppClient e = signIn("carol");
		assertEquals(401, d.get(INFO + "?csp_logout=").status);
		assertEquals(401, e.get(INFO).status);
		assertEquals(200, admin.get(INFO).status);
	}

	@Test
	public void changePasswordChecksTheOldOneAndSendsTheLevel() throws Exception {
		AppClient carol = signIn("carol");
		AppClient.Response wrong = carol.call("PUT", "/services/1.0/user/password", "oldPass=nope&newPass=pass12", FORM);
		assertEquals("USER_CHAHGE_PASSWORD_FAILURE", body(wrong, 400).getString("errorCode"));
		try {
			assertEquals(200, carol.call("PUT", "/services/1.0/user/password", "oldPass=carol-pass&newPass=pass12", FORM).status);
			assertNull(AppClient.code("carol", "carol-pass"));
			assertEquals("2", ciaUser("carol", "pass12").getString("passwordLevel"));
		} finally {
			assertEquals(200, carol.call("PUT", "/services/1.0/user/password", "oldPass=pass12&newPass=carol-pass", FORM).status);
		}
		assertEquals("3", ciaUser("carol", "carol-pass").getString("passwordLevel"));
	}

	/** The user as the CIA stand-in's userinfo endpoint reports it. */
	private static JSONObject ciaUser(String user, String password) throws Exception {
		Properties p = new Properties();
		p.load(SignInTest.class.getResourceAsStream("/common.properties"));
		p.load(SignInTest.class.getResourceAsStream("/ccs.properties"));
		URL url = new URL(p.getProperty("url.cia.host") + p.getProperty("url.userinfo") + "?appKey=" + p.getProperty("appKey")
				+ "&access_token=" + token(user, password));
		HttpURLConnection c = (HttpURLConnection) url.openConnection();
		return JSON.parseObject(new String(c.getInputStream().readAllBytes(), "UTF-8"));
	}

	@Test
	public void bossesAndSubordinatesFollowTheSuperUserRule() throws Exception {
		AppClient carol = signIn("carol");
		try {
			assertEquals(200, carol.call("POST", "/services/1.0/user/boss?userids=1002", null).status);
			assertEquals("[{\"name\":\"alice\"}]", carol.get("/services/1.0/user/boss?attrs=name").body);
			assertEquals("[{\"id\":1002},{\"id\":1003}]", carol.get("/services/1.0/user/allboss?attrs=id").body);
			assertEquals(200, carol.call("POST", "/services/1.0/user/boss?userids=1004&isAppend=true", null).status);
			assertEquals("[{\"id\":1002},{\"id\":1004}]", carol.get("/services/1.0/user/boss/1101?attrs=id").body);
			assertEquals("[{\"id\":1002}]", carol.get("/services/1.0/user/subuser/1003?attrs=id").body);
			assertEquals("[{\"id\":1002},{\"id\":1101}]", carol.get("/services/1.0/user/allsubuser/1003?attrs=id").body);

			// only a super user changes another user's bosses
			AppClient.Response denied = carol.call("POST", "/services/1.0/user/boss/1002?userids=1004", null);
			assertEquals("DATA_AUTH_PERMISSION_DENIED", body(denied, 400).getString("errorCode"));
			denied = carol.call("DELETE", "/services/1.0/user/boss/1002?userids=1003", null);
			assertEquals("DATA_AUTH_PERMISSION_DENIED", body(denied, 400).getString("errorCode"));
			AppClient admin = signIn("admin");
			assertEquals(200, admin.call("POST", "/services/1.0/user/boss/1101?userids=1003", null).status);
			assertEquals("[{\"id\":1003}]", carol.get("/services/1.0/user/boss?attrs=id").body);
			assertEquals("[{\"id\":1003}]", admin.get("/services/1.0/user/allboss/1101?attrs=id").body);

			AppClient.Response bad = carol.call("POST", "/services/1.0/user/boss?userids=1003,x", null);
			assertEquals("INVALID_PARAMETER", body(bad, 400).getString("errorCode"));
		} finally {
			assertEquals(200, carol.call("DELETE", "/services/1.0/user/boss?userids=1002,1003,1004", null).status);
		}
		assertEquals("[]", carol.get("/services/1.0/user/allboss").body);
	}

	@Test
	public void appCodeSeesTheUserAppAndCachesOfItsRequest() throws Exception {
		AppClient alice = signIn("alice");
		String probe = CustomAppRequestProcessor.PROBE;
		JSONObject p = body(alice.call("GET", "/services/1.0/app/locale?set=one", null, probe, "demo.k"), 200);
		assertEquals(1002L, p.getLongValue("user"));
		assertEquals("com.acme.demo", p.getString("app"));
		assertNull(p.get("sessionCache"));
		assertEquals("/demo/services/1.0/app/locale", p.getString("requestCacheAfterSet"));
		assertEquals(1002L, p.getLongValue("firstLogin"));
		assertEquals("[\"index.html\"]", p.getString("welcomeFiles"));
		assertEquals("[\"/services/*\",\"/restlet/*\"]", p.getString("protectedUrls"));
		assertEquals("[\"/static/*\"]", p.getString("skipUrls"));
		assertEquals("[\"/error/401.html\",\"/error/403.html\",\"/error/404.html\",\"/error/error.html\"]", p.getString("errorUrls"));
		assertEquals("1.0.0", p.getString("version"));
		assertEquals("3f6c1e0a9d2b4c7e", p.getString("checksum"));

		// the session cache lives on with the HTTP session, the request cache does not
		p = body(alice.call("GET", "/services/1.0/app/locale", null, probe, "demo.k"), 200);
		assertEquals("{\"v\":\"one\"}", p.getString("sessionCacheJson"));
		assertEquals("one", p.getJSONObject("sessionCache").getString("v"));
		assertNull(p.get("requestCache"));
		p = body(signIn("alice").call("GET", "/services/1.0/app/locale", null, probe, "demo.k"), 200);
		assertNull(p.get("sessionCache"));
	}
}
