package com.norrovan.csp.ess.impl.server;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.norrovan.csp.common.base.jmx.AppStatusEnum;

import java.lang.management.ManagementFactory;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.junit.Test;

public class LauncherTest {

	@Test
	public void appStartsAndAnswersSignedInUsersOnly() throws Exception {
		AppClient.base();
		MBeanServer mbeans = ManagementFactory.getPlatformMBeanServer();
		ObjectName status = new ObjectName("NorrovanPlatform:type=App Status,id=90001.com.acme.demo");
		assertEquals(AppStatusEnum.STATUS_APP_COMPLETE.value(), mbeans.getAttribute(status, "StartupState"));
		assertEquals(100, mbeans.getAttribute(status, "StartupProgress"));

		assertEquals(401, AppClient.anonymous().get("/services/1.0/app/versions").status);

		AppClient.Response versions = AppClient.signIn("alice", "alice-pass").get("/services/1.0/app/versions");
		assertEquals(200, versions.status);
		JSONObject body = JSON.parseObject(versions.body);
		assertEquals("1.0.0", body.getString("appWebAppVersion"));
		assertEquals(4, body.size());
	}
}
