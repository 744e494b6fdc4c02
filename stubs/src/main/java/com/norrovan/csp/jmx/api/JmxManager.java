// Stand-in for the platform: registers app MBeans with the platform's MBean server.
package com.norrovan.csp.jmx.api;

public interface JmxManager {

	void registerMBean(Object mbean, Class mbeanClass, String objectName);

	void unregisterMBean(String objectName);

	void updateMBean(Object mbean, String objectName);
}
