// Stand-in for the platform: registers app MBeans with the JVM's platform MBean server.
package com.norrovan.csp.ess.impl.jmx;

import com.norrovan.csp.ess.api.EssRuntimeException;
import com.norrovan.csp.jmx.api.JmxManager;

import java.lang.management.ManagementFactory;

import javax.management.JMException;
import javax.management.MBeanServer;
import javax.management.ObjectName;

public class JmxManagerImpl implements JmxManager {

	private final MBeanServer server = ManagementFactory.getPlatformMBeanServer();

	/**
	 * The bean must be a standard MBean (class X implementing XMBean), so mbeanClass is not needed. A bean
	 * already registered under the name (an earlier deployment) is replaced.
	 */
	@Override
	public synchronized void registerMBean(Object mbean, Class mbeanClass, String objectName) {
		try {
			ObjectName name = new ObjectName(objectName);
			if (server.isRegistered(name)) {
				server.unregisterMBean(name);
			}
			server.registerMBean(mbean, name);
		} catch (JMException e) {
			throw new EssRuntimeException(e);
		}
	}

	@Override
	public synchronized void unregisterMBean(String objectName) {
		try {
			ObjectName name = new ObjectName(objectName);
			if (server.isRegistered(name)) {
				server.unregisterMBean(name);
			}
		} catch (JMException e) {
			throw new EssRuntimeException(e);
		}
	}

	/** Nothing to do: the server reads the attributes from the registered object itself. */
	@Override
	public void updateMBean(Object mbean, String objectName) {
	}
}
