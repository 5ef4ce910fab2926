/*
 * Stand-in for the petals-jmx client, written from the callers in this project: see README.
 */
package org.ow2.petals.jmx;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

import org.ow2.petals.jmx.exception.AdminServiceErrorException;

/**
 * The node's admin service: its installed components.
 */
public class AdminServiceClient extends MBeanClient {

	AdminServiceClient(final MBeanServerConnection connection, final ObjectName name) {
		super(connection, name);
	}

	private ObjectName[] call(final String operation) throws AdminServiceErrorException {
		try {
			return (ObjectName[]) this.invoke(operation);
		} catch (final Exception e) {
			throw new AdminServiceErrorException(e);
		}
	}

	/**
	 * @return The MBean names of the installed binding components.
	 */
	public ObjectName[] getBindingComponents() throws AdminServiceErrorException {
		return this.call("getBindingComponents");
	}

	/**
	 * @return The MBean names of the installed service engines.
	 */
	public ObjectName[] getEngineComponents() throws AdminServiceErrorException {
		return this.call("getEngineComponents");
	}
}
