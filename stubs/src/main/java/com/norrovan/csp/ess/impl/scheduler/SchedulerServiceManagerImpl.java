// Stand-in for the platform: the job scheduler (not served yet).
package com.norrovan.csp.ess.impl.scheduler;

import com.norrovan.csp.scheduler.api.service.SchedulerServiceManager;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SchedulerServiceManagerImpl implements SchedulerServiceManager {

	private static UnsupportedOperationException notHere() {
		return new UnsupportedOperationException("not in the stand-in");
	}

	@Override
	public List<Map<String, Object>> getJobDefinitions(String appId, Long userId, String jobName, String jobGroup) {
		throw notHere();
	}

	@Override
	public Map<String, Object> getJobDefinition(String appId, Long userId, Long id) {
		throw notHere();
	}

	@Override
	public boolean isValidJobDefinition(String appId, Long userId, String jobName, String jobGroup, String jobClassName) {
		throw notHere();
	}

	@Override
	public Map<String, Object> addJobDefinition(String appId, Long userId, Map<String, Object> jobDefinition) {
		throw notHere();
	}

	@Override
	public Map<String, Object> updateJobDefinition(String appId, Long userId, Long id, Map<String, Object> jobDefinition) {
		throw notHere();
	}

	@Override
	public void deleteJobDefinition(String appId, Long userId, Long id) {
		throw notHere();
	}

	@Override
	public List<Map<String, Object>> getJobTriggers(String appId, Long userId, String triggerName, String triggerGroup) {
		throw notHere();
	}

	@Override
	public Map<String, Object> getJobTrigger(String appId, Long userId, Long id) {
		throw notHere();
	}

	@Override
	public boolean isValidJobTrigger(String appId, Long userId, String triggerName, String triggerGroup) {
		throw notHere();
	}

	@Override
	public Map<String, Object> addJobTrigger(String appId, Long userId, Map<String, Object> jobTrigger) {
		throw notHere();
	}

	@Override
	public Map<String, Object> updateJobTrigger(String appId, Long userId, Long id, Map<String, Object> jobTrigger) {
		throw notHere();
	}

	@Override
	public void deleteJobTrigger(String appId, Long userId, Long id, boolean softDelete) {
		throw notHere();
	}

	@Override
	public List<Map<String, Object>> getFiredTriggers(String appId, Long userId) {
		throw notHere();
	}

	@Override
	public Map<String, Object> getMyAppStatus(String appId) {
		throw notHere();
	}

	@Override
	public Map<String, Map<String, Object>> getApplicationStatus() {
		throw notHere();
	}

	@Override
	public Map<String, Object> getSystemStatus() {
		throw notHere();
	}

	@Override
	public LinkedHashMap<String, String> handleMisfire(String appId, Long userId) {
		throw notHere();
	}
}
