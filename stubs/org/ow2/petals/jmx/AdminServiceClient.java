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
public class AdminServiceClient extends MBeanClient<AdminServiceErrorException> {

	AdminServiceClient(final MBeanServerConnection connection, final ObjectName name) {
		super(connection, name, AdminServiceErrorException::new);
	}

	/**
	 * @return The MBean names of the installed binding components.
	 */
	public ObjectName[] getBindingComponents() throws AdminServiceErrorException {
		return (ObjectName[]) this.invoke("getBindingComponents");
	}

	/**
	 * @return The MBean names of the installed service engines.
	 */
	public ObjectName[] getEngineComponents() throws AdminServiceErrorException {
		return (ObjectName[]) this.invoke("getEngineComponents");
	}
}
