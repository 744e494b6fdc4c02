// Stand-in for the platform: the platform's job scheduler.
package com.norrovan.csp.scheduler.api.service;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public interface SchedulerServiceManager {

	List<Map<String, Object>> getJobDefinitions(String appId, Long userId, String jobName, String jobGroup);

	Map<String, Object> getJobDefinition(String appId, Long userId, Long id);

	boolean isValidJobDefinition(String appId, Long userId, String jobName, String jobGroup, String jobClassName);

	Map<String, Object> addJobDefinition(String appId, Long userId, Map<String, Object> jobDefinition);

	Map<String, Object> updateJobDefinition(String appId, Long userId, Long id, Map<String, Object> jobDefinition);

	void deleteJobDefinition(String appId, Long userId, Long id);

	List<Map<String, Object>> getJobTriggers(String appId, Long userId, String triggerName, String triggerGroup);

	Map<String, Object> getJobTrigger(String appId, Long userId, Long id);

	boolean isValidJobTrigger(String appId, Long userId, String triggerName, String triggerGroup);

	Map<String, Object> addJobTrigger(String appId, Long userId, Map<String, Object> jobTrigger);

	Map<String, Object> updateJobTrigger(String appId, Long userId, Long id, Map<String, Object> jobTrigger);

	void deleteJobTrigger(String appId, Long userId, Long id, boolean softDelete);

	List<Map<String, Object>> getFiredTriggers(String appId, Long userId);

	Map<String, Object> getMyAppStatus(String appId);

	Map<String, Map<String, Object>> getApplicationStatus();

	Map<String, Object> getSystemStatus();

	LinkedHashMap<String, String> handleMisfire(String appId, Long userId);
}
