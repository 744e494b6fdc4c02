// Stand-in for the platform: the job scheduler, keeping each app's job definitions and triggers in memory and firing them in an in-memory Quartz scheduler.
package com.norrovan.csp.ess.impl.scheduler;

import com.norrovan.csp.common.base.exception.RestMessageIdEnum;
import com.norrovan.csp.common.base.exception.ServiceAppException;
import com.norrovan.csp.common.base.exception.ServiceServerException;
import com.norrovan.csp.scheduler.api.service.SchedulerServiceManager;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.quartz.CronScheduleBuilder;
import org.quartz.Job;
import org.quartz.JobBuilder;
import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SchedulerMetaData;
import org.quartz.SimpleScheduleBuilder;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.quartz.TriggerKey;
import org.quartz.impl.StdSchedulerFactory;
import org.quartz.impl.matchers.GroupMatcher;
import org.quartz.listeners.TriggerListenerSupport;

/**
 * Definitions and triggers are maps as the controller sends them, plus "id" (Long, one sequence per
 * kind), "appId", "createdBy"/"createdTime" and "updatedBy"/"updatedTime". A definition is the Quartz
 * job "job{id}" and a trigger the Quartz trigger "trigger{id}", both in the app's group; a trigger has
 * a cron schedule ("cronExpression") or fires once, at "startTime" (epoch millis, default now), and
 * names its definition in "jobDefinition" (the id, or a map holding it). Names are unique per app
 * within their group. A soft-deleted trigger keeps its record with status "DELETED" and no longer
 * fires. A fire that Quartz skips (its time passed by more than a minute, e.g. a start time in the
 * past) is a misfire, refired by handleMisfire.
 */
public class SchedulerServiceManagerImpl implements SchedulerServiceManager {

	private static final String MANAGER = "manager";
	private static final String TRIGGER_ID = "triggerId";
	private static final int KEPT_FIRES = 100;

	private final AtomicLong lastDefinitionId = new AtomicLong();
	private final AtomicLong lastTriggerId = new AtomicLong();
	private final Map<String, AppJobs> apps = new ConcurrentHashMap<String, AppJobs>();
	private Scheduler scheduler;

	/** One app's records; fires and misfires are written by Quartz threads. */
	private static final class AppJobs {
		final Map<Long, Map<String, Object>> definitions = new TreeMap<Long, Map<String, Object>>();
		final Map<Long, Map<String, Object>> triggers = new TreeMap<Long, Map<String, Object>>();
		final LinkedList<Map<String, Object>> fired = new LinkedList<Map<String, Object>>();
		final Set<Long> misfired = ConcurrentHashMap.newKeySet();
		final AtomicLong firedCount = new AtomicLong();
	}

	/** The Quartz job of every definition: it records the fire for the app. */
	public static class PlatformJob implements Job {
		@Override
		public void execute(JobExecutionContext context) {
			try {
				((SchedulerServiceManagerImpl) context.getScheduler().getContext().get(MANAGER)).fired(context);
			} catch (SchedulerException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	private synchronized Scheduler scheduler() {
		if (scheduler == null) {
			Properties p = new Properties();
			p.setProperty("org.quartz.scheduler.instanceName", "CspScheduler");
			p.setProperty("org.quartz.scheduler.makeSchedulerThreadDaemon", "true");
			p.setProperty("org.quartz.scheduler.skipUpdateCheck", "true");
			p.setProperty("org.quartz.threadPool.class", "org.quartz.simpl.SimpleThreadPool");
			p.setProperty("org.quartz.threadPool.threadCount", "3");
			p.setProperty("org.quartz.threadPool.makeThreadsDaemons", "true");
			p.setProperty("org.quartz.jobStore.class", "org.quartz.simpl.RAMJobStore");
			p.setProperty("org.quartz.jobStore.misfireThreshold", "60000");
			try {
				Scheduler s = new StdSchedulerFactory(p).getScheduler();
				s.getContext().put(MANAGER, this);
				s.getListenerManager().addTriggerListener(new TriggerListenerSupport() {
					@Override
					public String getName() {
						return "misfires";
					}

					@Override
					public void triggerMisfired(Trigger trigger) {
						if (trigger.getJobDataMap().containsKey(TRIGGER_ID)) {
							app(trigger.getKey().getGroup()).misfired.add(trigger.getJobDataMap().getLong(TRIGGER_ID));
						}
					}
				});
				s.start();
				scheduler = s;
			} catch (SchedulerException e) {
				throw new ServiceServerException(RestMessageIdEnum.SERVICE_EXCEPTION, e);
			}
		}
		return scheduler;
	}

	private AppJobs app(String appId) {
		return apps.computeIfAbsent(appId, id -> new AppJobs());
	}

	private static JobKey jobKey(String appId, Long definitionId) {
		return new JobKey("job" + definitionId, appId);
	}

	private static TriggerKey triggerKey(String appId, Long triggerId) {
		return new TriggerKey("trigger" + triggerId, appId);
	}

	private static Long toLong(Object value) {
		if (value instanceof Map) {
			value = ((Map<?, ?>) value).get("id");
		}
		return value == null ? null : Long.valueOf(value.toString());
	}

	private static Map<String, Object> record(Map<Long, Map<String, Object>> records, Long id) {
		Map<String, Object> found = records.get(id);
		if (found == null) {
			throw new ServiceAppException(RestMessageIdEnum.DATA_NOT_FOUND, new Object[] { id });
		}
		return found;
	}

	private static boolean isBlank(String s) {
		return s == null || s.trim().isEmpty();
	}

	private static boolean nameTaken(Map<Long, Map<String, Object>> records, String nameKey, String groupKey, String name,
			String group) {
		for (Map<String, Object> r : records.values()) {
			if (name.equals(r.get(nameKey)) && group.equals(r.get(groupKey))) {
				return true;
			}
		}
		return false;
	}

	private static void stamp(Map<String, Object> record, Long userId, boolean created) {
		Timestamp now = new Timestamp(System.currentTimeMillis());
		if (created) {
			record.put("createdBy", userId);
			record.put("createdTime", now);
		}
		record.put("updatedBy", userId);
		record.put("updatedTime", now);
	}

	@Override
	public synchronized List<Map<String, Object>> getJobDefinitions(String appId, Long userId, String jobName, String jobGroup) {
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> d : app(appId).definitions.values()) {
			if ((jobName == null || jobName.equals(d.get("jobName"))) && (jobGroup == null || jobGroup.equals(d.get("jobGroup")))) {
				found.add(new LinkedHashMap<String, Object>(d));
			}
		}
		return found;
	}

	@Override
	public synchronized Map<String, Object> getJobDefinition(String appId, Long userId, Long id) {
		return new LinkedHashMap<String, Object>(record(app(appId).definitions, id));
	}

	/** Name and group given and not used by another definition of the app; the class name well formed. */
	@Override
	public synchronized boolean isValidJobDefinition(String appId, Long userId, String jobName, String jobGroup, String jobClassName) {
		return !isBlank(jobName) && !isBlank(jobGroup) && jobClassName != null
				&& jobClassName.matches("([A-Za-z_$][\\w$]*\\.)*[A-Za-z_$][\\w$]*")
				&& !nameTaken(app(appId).definitions, "jobName", "jobGroup", jobName, jobGroup);
	}

	@Override
	public synchronized Map<String, Object> addJobDefinition(String appId, Long userId, Map<String, Object> jobDefinition) {
		Map<String, Object> d = new LinkedHashMap<String, Object>(jobDefinition);
		Long id = lastDefinitionId.incrementAndGet();
		d.put("id", id);
		d.put("appId", appId);
		stamp(d, userId, true);
		storeJob(appId, d);
		app(appId).definitions.put(id, d);
		return new LinkedHashMap<String, Object>(d);
	}

	private void storeJob(String appId, Map<String, Object> d) {
		try {
			Long id = (Long) d.get("id");
			scheduler().addJob(JobBuilder.newJob(PlatformJob.class).withIdentity(jobKey(appId, id)).storeDurably()
					.usingJobData("definitionId", id).usingJobData("jobData", (String) d.get("jobData")).build(), true);
		} catch (SchedulerException e) {
			throw new ServiceServerException(RestMessageIdEnum.SERVICE_EXCEPTION, e);
		}
	}

	@Override
	public synchronized Map<String, Object> updateJobDefinition(String appId, Long userId, Long id, Map<String, Object> jobDefinition) {
		Map<String, Object> d = record(app(appId).definitions, id);
		d.putAll(jobDefinition);
		d.put("id", id);
		d.put("appId", appId);
		stamp(d, userId, false);
		storeJob(appId, d);
		return new LinkedHashMap<String, Object>(d);
	}

	/** Deletes the definition with its triggers. */
	@Override
	public synchronized void deleteJobDefinition(String appId, Long userId, Long id) {
		AppJobs app = app(appId);
		record(app.definitions, id);
		try {
			scheduler().deleteJob(jobKey(appId, id));
		} catch (SchedulerException e) {
			throw new ServiceServerException(RestMessageIdEnum.SERVICE_EXCEPTION, e);
		}
		app.definitions.remove(id);
		for (Iterator<Map<String, Object>> it = app.triggers.values().iterator(); it.hasNext();) {
			Map<String, Object> t = it.next();
			if (id.equals(t.get("jobDefinition"))) {
				app.misfired.remove(t.get("id"));
				it.remove();
			}
		}
	}

	@Override
	public synchronized List<Map<String, Object>> getJobTriggers(String appId, Long userId, String triggerName, String triggerGroup) {
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> t : app(appId).triggers.values()) {
			if ((triggerName == null || triggerName.equals(t.get("triggerName")))
					&& (triggerGroup == null || triggerGroup.equals(t.get("triggerGroup")))) {
				found.add(withFireTimes(appId, t));
			}
		}
		return found;
	}

	@Override
	public synchronized Map<String, Object> getJobTrigger(String appId, Long userId, Long id) {
		return withFireTimes(appId, record(app(appId).triggers, id));
	}

	/** A copy of the trigger with Quartz's previous and next fire time (null when not scheduled). */
	private Map<String, Object> withFireTimes(String appId, Map<String, Object> t) {
		Map<String, Object> copy = new LinkedHashMap<String, Object>(t);
		try {
			Trigger q = scheduler().getTrigger(triggerKey(appId, (Long) t.get("id")));
			copy.put("previousFireTime", q == null || q.getPreviousFireTime() == null ? null : new Timestamp(q.getPreviousFireTime().getTime()));
			copy.put("nextFireTime", q == null || q.getNextFireTime() == null ? null : new Timestamp(q.getNextFireTime().getTime()));
		} catch (SchedulerException e) {
			throw new ServiceServerException(RestMessageIdEnum.SERVICE_EXCEPTION, e);
		}
		return copy;
	}

	/** Name and group given and not used by another trigger of the app. */
	@Override
	public synchronized boolean isValidJobTrigger(String appId, Long userId, String triggerName, String triggerGroup) {
		return !isBlank(triggerName) && !isBlank(triggerGroup)
				&& !nameTaken(app(appId).triggers, "triggerName", "triggerGroup", triggerName, triggerGroup);
	}

	@Override
	public synchronized Map<String, Object> addJobTrigger(String appId, Long userId, Map<String, Object> jobTrigger) {
		Map<String, Object> t = new LinkedHashMap<String, Object>(jobTrigger);
		Long id = lastTriggerId.incrementAndGet();
		t.put("id", id);
		t.put("appId", appId);
		t.put("jobDefinition", toLong(t.get("jobDefinition")));
		t.put("status", "ACTIVE");
		record(app(appId).definitions, (Long) t.get("jobDefinition"));
		stamp(t, userId, true);
		schedule(appId, t);
		app(appId).triggers.put(id, t);
		return withFireTimes(appId, t);
	}

	private void schedule(String appId, Map<String, Object> t) {
		Long id = (Long) t.get("id");
		Object start = t.get("startTime");
		String cron = (String) t.get("cronExpression");
		TriggerBuilder<Trigger> b = TriggerBuilder.newTrigger().withIdentity(triggerKey(appId, id))
				.forJob(jobKey(appId, (Long) t.get("jobDefinition"))).usingJobData(TRIGGER_ID, id)
				.startAt(start == null ? new Date() : new Date(Long.parseLong(start.toString())));
		try {
			if (isBlank(cron)) {
				b.withSchedule(SimpleScheduleBuilder.simpleSchedule().withMisfireHandlingInstructionNextWithRemainingCount());
			} else {
				b.withSchedule(CronScheduleBuilder.cronSchedule(cron).withMisfireHandlingInstructionDoNothing());
			}
			scheduler().unscheduleJob(triggerKey(appId, id));
			scheduler().scheduleJob(b.build());
		} catch (SchedulerException e) {
			throw new ServiceAppException(RestMessageIdEnum.JOB_TRIGGER_INVALID, new Object[] { e.getMessage() });
		}
	}

	@Override
	public synchronized Map<String, Object> updateJobTrigger(String appId, Long userId, Long id, Map<String, Object> jobTrigger) {
		Map<String, Object> t = record(app(appId).triggers, id);
		Map<String, Object> updated = new LinkedHashMap<String, Object>(t);
		updated.putAll(jobTrigger);
		updated.put("id", id);
		updated.put("appId", appId);
		Long definitionId = toLong(jobTrigger.get("jobDefinition"));
		updated.put("jobDefinition", definitionId == null ? t.get("jobDefinition") : definitionId);
		updated.put("status", t.get("status"));
		record(app(appId).definitions, (Long) updated.get("jobDefinition"));
		stamp(updated, userId, false);
		if ("ACTIVE".equals(updated.get("status"))) {
			schedule(appId, updated);
		}
		t.putAll(updated);
		return withFireTimes(appId, t);
	}

	@Override
	public synchronized void deleteJobTrigger(String appId, Long userId, Long id, boolean softDelete) {
		AppJobs app = app(appId);
		Map<String, Object> t = record(app.triggers, id);
		try {
			scheduler().unscheduleJob(triggerKey(appId, id));
		} catch (SchedulerException e) {
			throw new ServiceServerException(RestMessageIdEnum.SERVICE_EXCEPTION, e);
		}
		app.misfired.remove(id);
		if (softDelete) {
			t.put("status", "DELETED");
			stamp(t, userId, false);
		} else {
			app.triggers.remove(id);
		}
	}

	/** Called by PlatformJob on a Quartz thread. */
	void fired(JobExecutionContext context) {
		JobDataMap data = context.getMergedJobDataMap();
		String appId = context.getJobDetail().getKey().getGroup();
		Map<String, Object> fire = new LinkedHashMap<String, Object>();
		fire.put("triggerId", data.containsKey(TRIGGER_ID) ? data.getLong(TRIGGER_ID) : null);
		fire.put("jobDefinition", data.getLong("definitionId"));
		fire.put("firedTime", new Timestamp(context.getFireTime().getTime()));
		fire.put("scheduledTime", context.getScheduledFireTime() == null ? null : new Timestamp(context.getScheduledFireTime().getTime()));
		fire.put("refired", data.getBooleanValue("refired"));
		AppJobs app = app(appId);
		app.firedCount.incrementAndGet();
		synchronized (app.fired) {
			app.fired.addFirst(fire);
			if (app.fired.size() > KEPT_FIRES) {
				app.fired.removeLast();
			}
		}
	}

	/** The app's latest fires, newest first, with the trigger's and job's names. */
	@Override
	public synchronized List<Map<String, Object>> getFiredTriggers(String appId, Long userId) {
		AppJobs app = app(appId);
		List<Map<String, Object>> fires;
		synchronized (app.fired) {
			fires = new ArrayList<Map<String, Object>>(app.fired);
		}
		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> fire : fires) {
			Map<String, Object> f = new LinkedHashMap<String, Object>(fire);
			Map<String, Object> t = app.triggers.get(fire.get("triggerId"));
			Map<String, Object> d = app.definitions.get(fire.get("jobDefinition"));
			f.put("triggerName", t == null ? null : t.get("triggerName"));
			f.put("triggerGroup", t == null ? null : t.get("triggerGroup"));
			f.put("jobName", d == null ? null : d.get("jobName"));
			f.put("jobGroup", d == null ? null : d.get("jobGroup"));
			result.add(f);
		}
		return result;
	}

	@Override
	public synchronized Map<String, Object> getMyAppStatus(String appId) {
		AppJobs app = app(appId);
		int active = 0;
		Date next = null;
		for (Map<String, Object> t : app.triggers.values()) {
			if ("ACTIVE".equals(t.get("status"))) {
				active++;
				Timestamp n = (Timestamp) withFireTimes(appId, t).get("nextFireTime");
				next = n != null && (next == null || n.before(next)) ? n : next;
			}
		}
		Map<String, Object> status = new LinkedHashMap<String, Object>();
		status.put("appId", appId);
		status.put("jobDefinitions", app.definitions.size());
		status.put("activeTriggers", active);
		status.put("deletedTriggers", app.triggers.size() - active);
		status.put("misfiredTriggers", app.misfired.size());
		status.put("firedCount", app.firedCount.get());
		synchronized (app.fired) {
			status.put("lastFiredTime", app.fired.isEmpty() ? null : app.fired.getFirst().get("firedTime"));
		}
		status.put("nextFireTime", next);
		return status;
	}

	@Override
	public synchronized Map<String, Map<String, Object>> getApplicationStatus() {
		Map<String, Map<String, Object>> status = new TreeMap<String, Map<String, Object>>();
		for (String appId : apps.keySet()) {
			status.put(appId, getMyAppStatus(appId));
		}
		return status;
	}

	@Override
	public synchronized Map<String, Object> getSystemStatus() {
		Map<String, Object> status = new LinkedHashMap<String, Object>();
		try {
			SchedulerMetaData meta = scheduler().getMetaData();
			status.put("schedulerName", meta.getSchedulerName());
			status.put("version", meta.getVersion());
			status.put("started", meta.isStarted());
			status.put("inStandbyMode", meta.isInStandbyMode());
			status.put("shutdown", meta.isShutdown());
			status.put("runningSince", meta.getRunningSince() == null ? null : new Timestamp(meta.getRunningSince().getTime()));
			status.put("numberOfJobsExecuted", meta.getNumberOfJobsExecuted());
			status.put("threadPoolSize", meta.getThreadPoolSize());
			status.put("jobStore", meta.getJobStoreClass().getName());
			status.put("applications", apps.size());
			status.put("jobs", scheduler().getJobKeys(GroupMatcher.anyJobGroup()).size());
			status.put("triggers", scheduler().getTriggerKeys(GroupMatcher.anyTriggerGroup()).size());
		} catch (SchedulerException e) {
			throw new ServiceServerException(RestMessageIdEnum.SERVICE_EXCEPTION, e);
		}
		return status;
	}

	/** Fires the job of each active trigger that misfired once now; "group.name" of the trigger to "group.name" of its job. */
	@Override
	public synchronized LinkedHashMap<String, String> handleMisfire(String appId, Long userId) {
		AppJobs app = app(appId);
		LinkedHashMap<String, String> refired = new LinkedHashMap<String, String>();
		for (Long id : new ArrayList<Long>(app.misfired)) {
			app.misfired.remove(id);
			Map<String, Object> t = app.triggers.get(id);
			if (t == null || !"ACTIVE".equals(t.get("status"))) {
				continue;
			}
			Long definitionId = (Long) t.get("jobDefinition");
			Map<String, Object> d = app.definitions.get(definitionId);
			JobDataMap data = new JobDataMap();
			data.put(TRIGGER_ID, id);
			data.put("refired", true);
			try {
				scheduler().triggerJob(jobKey(appId, definitionId), data);
			} catch (SchedulerException e) {
				throw new ServiceServerException(RestMessageIdEnum.SERVICE_EXCEPTION, e);
			}
			refired.put(t.get("triggerGroup") + "." + t.get("triggerName"), d.get("jobGroup") + "." + d.get("jobName"));
		}
		return refired;
	}
}
