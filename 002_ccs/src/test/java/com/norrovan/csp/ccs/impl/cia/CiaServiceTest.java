/*
 * Runs the CiaService calls against CiaServer, started once for the class, covering sign-in and
 * code-for-token exchange, user and organization lookups, token upkeep, app and manager
 * authorisation, password change, logout and error messages. Calls such as changeTokenOrg, logout,
 * changePass and the authorisation calls take no token and act for the session on
 * EnterpriseContext, so the signIn helper must run before them. The server's data is shared by
 * every test, and JUnit fixes no method order, so authorisation and changePassword put back what
 * they change before ending.
 */
package com.norrovan.csp.ccs.impl.cia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.norrovan.csp.ccs.api.cia.CiaService;
import com.norrovan.csp.ccs.api.cia.OrgUserInfo;
import com.norrovan.csp.ccs.api.cia.Organization;
import com.norrovan.csp.ccs.api.cia.OrgSubscription;
import com.norrovan.csp.ccs.api.cia.TokenInfo;
import com.norrovan.csp.ccs.api.common.EnterpriseContext;
import com.norrovan.csp.ccs.api.common.Result;
import com.norrovan.csp.ccs.api.common.SessionInfo;
import com.norrovan.csp.ccs.impl.CcsUtilManager;
import com.norrovan.csp.ess.impl.cia.CiaServer;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The CIA calls of CiaServiceImpl against the CIA stand-in (users and orgs of platform-data.json).
 */
public class CiaServiceTest {

	private final CiaService cia = CcsUtilManager.getCiaService();

	@BeforeClass
	public static void startCia() {
		// One server for the whole class, so a change made by one test is seen by every later one.
		CiaServer.start();
	}

	/** Signs in with client auth and makes the token this thread's session token. */
	private String signIn(String username, String password) {
		// Relies on clientAuth succeeding; the token is then resolved to its user so the session
		// holds both the user and the token.
		String token = cia.clientAuth(username, password).getInfo();
		SessionInfo session = new SessionInfo(cia.getUserInfoByToken(token).getInfo(), null);
		session.setAccessToken(token);
		// The session goes on EnterpriseContext because the token-less calls of the other tests
		// act for whoever it holds.
		EnterpriseContext.set(session);
		return token;
	}

	@Test
	public void signIn() {
		assertEquals("alice", cia.getUserInfoByToken(signIn("alice", "alice-pass")).getInfo().getUsername());
		Map<String, String> jsonp = cia.authorizedByJsonp(new HashMap<String, String>()).getInfo();
		assertEquals(Long.valueOf(1003), cia.getUserInfoByToken(cia.sigin("bob", "bob-pass", jsonp.get("auth_code")).getInfo())
				.getInfo().getUserLongId());
		// the CIC cookie of that sign-in gives codes for bob; a code serves once and for bob's orgs only
		String cic = jsonp.values().stream().filter(v -> v.startsWith("CIC=")).findFirst().get().split(";")[0];
		// cic is cut at the first ';' so only the "CIC=" name and value go back as the Cookie
		// header; each authorizedByJsonp call with it yields a fresh code.
		String code = cia.authorizedByJsonp(Collections.singletonMap("Cookie", cic)).getInfo().get("code");
		TokenInfo token = cia.getTokenByCode(code, 90001L).getInfo();
		assertEquals("bob", cia.getUserInfoByToken(token.getToken()).getInfo().getUsername());
		// substring(4) drops the "CIC=" prefix, so the login key of the exchanged token equals the
		// cookie value itself.
		assertEquals(cic.substring(4), token.getLoginKey());
		// Exchanging the same code a second time is refused with code 25004.
		assertEquals("25004", cia.getTokenByCode(code, 90001L).getCode());
		code = cia.authorizedByJsonp(Collections.singletonMap("Cookie", cic)).getInfo().get("code");
		assertEquals("invalid_grant with error orgId", cia.getTokenByCode(code, 90002L).getCode());
	}

	@Test
	public void userAndOrgInfo() {
		String token = signIn("alice", "alice-pass");
		List<Organization> orgs = cia.getUserInfoByToken(token, true).getInfo().getOrgList();
		// Checks order as well as content: 90001 comes before 90002.
		assertEquals(Arrays.asList("90001", "90002"), orgs.stream().map(Organization::getOrgId).collect(Collectors.toList()));
		assertEquals("Acme", cia.getOrganization(token).getInfo().getOrgName());
		OrgUserInfo org = cia.getOrgUserInfoById(90001L, null).getInfo();
		// The count of six and the first user's first app, 10001, come from the server's seed
		// data, so editing that data changes these expectations.
		assertEquals(6, org.getUsers().size());
		assertEquals(Long.valueOf(10001), org.getUsers().get(0).getAppInfos().get(0).getAppId());
		assertEquals("403", cia.getOrgUserInfoById(90002L, 1002L).getCode());
		List<OrgSubscription> subscriptions = cia.getOrgSubscription(token).getInfo();
		assertEquals("10001", subscriptions.get(0).getAppId());
		// The lookup by token and the lookup by org id "90001" give the same first subscription.
		assertEquals(subscriptions.get(0).getSubscribeId(), cia.getOrgSubscriptionById("90001").getInfo().get(0).getSubscribeId());
	}

	@Test
	public void tokenUpkeep() {
		String token = signIn("alice", "alice-pass");
		assertEquals("43200", cia.extendToken(token).getInfo().get("expires_in"));
		// The token string is unchanged by switching organization, yet the next lookup reports the
		// new org, so the switch is held against the token on the server.
		assertEquals(token, cia.changeTokenOrg(90002L).getInfo());
		assertEquals("90002", cia.getUserInfoByToken(token).getInfo().getOrgId());
		// Switching to an organization that is not in the data gives code 20108.
		assertEquals("20108", cia.changeTokenOrg(99999L).getCode());
	}

	@Test
	public void authorisation() {
		// Bob's token is taken without making it the session, so the calls that follow act as
		// admin while checkAppAuthorization reports on bob.
		String bob = cia.clientAuth("bob", "bob-pass").getInfo();
		signIn("admin", "admin-pass");
		assertTrue(cia.checkAppAuthorization(bob).getInfo());
		assertTrue(cia.unAuthUser("1003", "10001").getInfo());
		// Removing an authorisation that is already gone gives code 20312 rather than true.
		assertEquals("20312", cia.unAuthUser("1003", "10001").getCode());
		assertFalse(cia.checkAppAuthorization(bob).getInfo());
		assertTrue(cia.authUser("1003", "10001").getInfo());
		assertTrue(cia.checkAppAuthorization(bob).getInfo());
		assertTrue(cia.setAppManager(10001L, 1003L).getInfo());
		// Passing bob's id narrows the users list to him, so get(0) is bob.
		assertTrue(cia.getOrgUserInfoById(90001L, 1003L).getInfo().getUsers().get(0).getAppInfos().get(0).isAppManager());
		assertTrue(cia.cancelAppManager(10001L, 1003L).getInfo());
		assertTrue(cia.setOrgManager(1003L).getInfo());
		assertTrue(cia.getUserInfoByToken(bob).getInfo().isOrgManager());
		assertTrue(cia.cancelOrgManager(1003L).getInfo());
		// Cancelling a manager flag that is already off gives code 20131; by here every change
		// made to bob has been undone.
		assertEquals("20131", cia.cancelOrgManager(1003L).getCode());
	}

	@Test
	public void changePassword() {
		signIn("bob", "bob-pass");
		assertTrue(cia.changePass("bob-pass", "bob-new", "2").getInfo());
		// The old password no longer works and gives 20109, the same code a wrong password gives
		// in clientAuth.
		assertEquals("20109", cia.changePass("bob-pass", "bob-new", "2").getCode());
		assertTrue(cia.clientAuth("bob", "bob-new").isOK());
		// Puts bob's password back so other tests can still sign in with "bob-pass".
		assertTrue(cia.changePass("bob-new", "bob-pass", "2").getInfo());
	}

	@Test
	public void logout() {
		String token = signIn("alice", "alice-pass");
		assertTrue(cia.logout().getInfo());
		// After logout the token gives 25022, the same code an unknown token gives.
		assertEquals("25022", cia.getUserInfoByToken(token).getCode());
	}

	@Test
	public void errorsCarryServiceErrorText() {
		Result<String> wrong = cia.clientAuth("alice", "wrong");
		assertEquals("20109", wrong.getCode());
		// The message is the ServiceError text for the returned code, so msg follows code.
		assertEquals(ServiceError.getErrorMessageByCode("20109"), wrong.getMsg());
		assertEquals(ServiceError.getErrorMessageByCode("25022"), cia.getUserInfoByToken("no-such-token").getMsg());
	}
}
