package com.acme.demo.event;

import com.norrovan.csp.appmanager.AppWorkManager;
import com.norrovan.csp.common.base.usertype.PermanentKey;
import com.norrovan.csp.ess.api.messageBus.ICspEventListener;
import com.norrovan.csp.ess.api.messageBus.ICspEventPayload;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

/**
 * Records the events it receives under its name; on "chainTo" it publishes that event in turn, and it
 * holds each event while its name is in "held" (so the event trace tree can be seen).
 */
public class RecordingListener implements ICspEventListener {

	public static final Map<String, List<Map<String, Object>>> RECEIVED = new ConcurrentHashMap<String, List<Map<String, Object>>>();
	public static final Map<String, CountDownLatch> HELD = new ConcurrentHashMap<String, CountDownLatch>();

	private final String name;
	private final DemoEvents chainTo;

	public RecordingListener(String name, DemoEvents chainTo) {
		this.name = name;
		this.chainTo = chainTo;
		RECEIVED.putIfAbsent(name, new ArrayList<Map<String, Object>>());
	}

	@Override
	public void onEvent(ICspEventPayload payload) {
		Map<String, Object> got = new LinkedHashMap<String, Object>();
		got.put("eventId", payload.getEventId());
		got.put("boId", payload.getBOId());
		got.put("key", String.valueOf(payload.getPermanentKey()));
		got.put("publishingUserId", payload.getPublishingUserId());
		got.put("runAs", AppWorkManager.getCurrAppUserId());
		got.put("thread", Thread.currentThread().getName());
		if (chainTo != null) {
			AppWorkManager.publishCspEvent(chainTo, payload.getBOId(), new PermanentKey(payload.getPermanentKey() + "-" + name));
		}
		CountDownLatch held = HELD.get(name);
		try {
			if (held != null) {
				held.await();
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		List<Map<String, Object>> list = RECEIVED.get(name);
		synchronized (list) {
			list.add(got);
		}
	}

	@Override
	public String toString() {
		return name;
	}
}
