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
public class ComponentClient extends MBeanClient {

	ComponentClient(final MBeanServerConnection connection, final ObjectName name) {
		super(connection, name);
	}

	private Object call(final String operation) throws ComponentErrorException {
		try {
			return this.invoke(operation);
		} catch (final Exception e) {
			throw new ComponentErrorException(e);
		}
	}

	/**
	 * @return The component's current state: Started, Stopped or Shutdown.
	 */
	public String getState() throws ComponentErrorException {
		return (String) this.call("getState");
	}

	/**
	 * Starts the component.
	 */
	public void start() throws ComponentErrorException {
		this.call("start");
	}

	/**
	 * Stops the component.
	 */
	public void stop() throws ComponentErrorException {
		this.call("stop");
	}

	/**
	 * Shuts the component down.
	 */
	public void shutdown() throws ComponentErrorException {
		this.call("shutdown");
	}
}
