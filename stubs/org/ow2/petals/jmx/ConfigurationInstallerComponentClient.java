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
public class ConfigurationInstallerComponentClient extends MBeanClient<AttributeErrorException> {

	ConfigurationInstallerComponentClient(final MBeanServerConnection connection, final ObjectName name) {
		super(connection, name, AttributeErrorException::new);
	}

	/**
	 * @return Each configuration parameter with its value.
	 */
	public Map<MBeanAttributeInfo, Object> getAttributes() throws AttributeErrorException {
		return this.readAttributes();
	}

	/**
	 * Sets the given configuration parameters.
	 */
	public void setAttributes(final Map<MBeanAttributeInfo, Object> attributes) throws AttributeErrorException {
		this.writeAttributes(attributes);
	}
}
