/*
 * Stand-in for the petals-jmx client, written from the callers in this project: see README.
 */
package org.ow2.petals.jmx;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

import org.ow2.petals.jmx.exception.ComponentErrorException;

/**
 * The lifecycle of one installed component.
 */
public class ComponentClient extends MBeanClient<ComponentErrorException> {

	ComponentClient(final MBeanServerConnection connection, final ObjectName name) {
		super(connection, name, ComponentErrorException::new);
	}

	/**
	 * @return The component's current state: Started, Stopped or Shutdown.
	 */
	public String getState() throws ComponentErrorException {
		return (String) this.invoke("getState");
	}

	/**
	 * Starts the component.
	 */
	public void start() throws ComponentErrorException {
		this.invoke("start");
	}

	/**
	 * Stops the component.
	 */
	public void stop() throws ComponentErrorException {
		this.invoke("stop");
	}

	/**
	 * Shuts the component down.
	 */
	public void shutdown() throws ComponentErrorException {
		this.invoke("shutdown");
	}
}
