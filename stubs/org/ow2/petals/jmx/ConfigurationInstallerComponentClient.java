/*
 * Stand-in for the petals-jmx client, written from the callers in this project: see README.
 */
package org.ow2.petals.jmx;

import java.util.Map;

import javax.management.MBeanAttributeInfo;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

import org.ow2.petals.jmx.exception.AttributeErrorException;

/**
 * The configuration of a component to install: its parameters, set before install.
 */
public class ConfigurationInstallerComponentClient extends MBeanClient {

	ConfigurationInstallerComponentClient(final MBeanServerConnection connection, final ObjectName name) {
		super(connection, name);
	}

	/**
	 * @return Each configuration parameter with its value.
	 */
	public Map<MBeanAttributeInfo, Object> getAttributes() throws AttributeErrorException {
		try {
			return this.readAttributes();
		} catch (final Exception e) {
			throw new AttributeErrorException(e);
		}
	}

	/**
	 * Sets the given configuration parameters.
	 */
	public void setAttributes(final Map<MBeanAttributeInfo, Object> attributes) throws AttributeErrorException {
		try {
			this.writeAttributes(attributes);
		} catch (final Exception e) {
			throw new AttributeErrorException(e);
		}
	}
}
