// Stand-in for the platform: start-up state and progress of the app, registered as a standard MBean.
package com.norrovan.csp.common.base.jmx;

public class AppStatus implements AppStatusMBean {

	private volatile AppStatusEnum startupState;
	private volatile int startupProgress;

	public void setStartupState(AppStatusEnum startupState) {
		this.startupState = startupState;
	}

	/** The value() of the current state, or null before the first state is set. */
	@Override
	public String getStartupState() {
		return startupState == null ? null : startupState.value();
	}

	public void setStartupProgress(int startupProgress) {
		this.startupProgress = startupProgress;
	}

	@Override
	public int getStartupProgress() {
		return startupProgress;
	}
}
