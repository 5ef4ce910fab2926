/*
 * Stand-in for the petals-jmx client, written from the callers in this project: see README.
 */
package org.ow2.petals.jmx;

import java.util.Map;

import javax.management.MBeanAttributeInfo;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

import org.ow2.petals.jmx.exception.PerformActionErrorException;
import org.ow2.petals.jmx.exception.RuntimeConfigurationErrorException;

/**
 * The runtime configuration of an installed component.
 */
public class RuntimeConfigurationComponentClient extends MBeanClient<RuntimeConfigurationErrorException> {

	RuntimeConfigurationComponentClient(final MBeanServerConnection connection, final ObjectName name) {
		super(connection, name, RuntimeConfigurationErrorException::new);
	}

	/**
	 * @return Each runtime parameter with its value.
	 */
	public Map<MBeanAttributeInfo, Object> getConfigurationMBeanAttributes()
			throws RuntimeConfigurationErrorException, PerformActionErrorException {
		return this.readAttributes();
	}

	/**
	 * Sets the given runtime parameters.
	 */
	public void setAttributes(final Map<MBeanAttributeInfo, Object> attributes)
			throws RuntimeConfigurationErrorException, PerformActionErrorException {
		this.writeAttributes(attributes);
	}
}
