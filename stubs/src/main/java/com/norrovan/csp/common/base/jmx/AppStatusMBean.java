// Stand-in for the platform: JMX view of AppStatus (read-only attributes StartupState, StartupProgress).
package com.norrovan.csp.common.base.jmx;

public interface AppStatusMBean {

	String getStartupState();

	int getStartupProgress();
}
