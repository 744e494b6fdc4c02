package com.norrovan.csp.ess.impl.server;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.norrovan.csp.common.base.jmx.AppStatusEnum;
import com.norrovan.csp.ess.impl.cia.CiaServer;

import java.io.InputStream;
import java.lang.management.ManagementFactory;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.apache.catalina.startup.Tomcat;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class LauncherTest {

	private static Tomcat tomcat;
	private static String versions;

	@BeforeClass
	public static void startServer() throws Exception {
		int port;
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		System.setProperty("csp.port", String.valueOf(port));
		tomcat = Launcher.start();
		versions = "http://localhost:" + port + "/demo/services/1.0/app/versions";
	}

	@AfterClass
	public static void stopServer() {
		Launcher.stop(tomcat);
	}

	@Test
	public void appStartsAndAnswersSignedInUsersOnly() throws Exception {
		MBeanServer mbeans = ManagementFactory.getPlatformMBeanServer();
		ObjectName status = new ObjectName("NorrovanPlatform:type=App Status,id=90001.com.acme.demo");
		assertEquals(AppStatusEnum.STATUS_APP_COMPLETE.value(), mbeans.getAttribute(status, "StartupState"));
		assertEquals(100, mbeans.getAttribute(status, "StartupProgress"));

		assertEquals(401, open(versions, "GET").getResponseCode());

		Properties common = new Properties();
		common.load(LauncherTest.class.getResourceAsStream("/common.properties"));
		String code = JSON.parseObject(read(open(common.getProperty("url.cia.host") + CiaServer.AUTHORIZE
				+ "?username=alice&password=alice-pass", "POST"))).getString("code");
		HttpURLConnection signedIn = open(versions + "?code=" + code, "GET");
		assertEquals(200, signedIn.getResponseCode());
		JSONObject body = JSON.parseObject(read(signedIn));
		assertEquals("1.0.0", body.getString("appWebAppVersion"));
		assertEquals(4, body.size());
	}

	private static HttpURLConnection open(String url, String method) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setRequestMethod(method);
		return connection;
	}

	private static String read(HttpURLConnection connection) throws Exception {
		try (InputStream in = connection.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
