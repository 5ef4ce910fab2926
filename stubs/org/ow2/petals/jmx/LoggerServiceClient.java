/*
 * Stand-in for the petals-jmx client, written from the callers in this project: see README.
 */
package org.ow2.petals.jmx;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

import org.ow2.petals.jmx.exception.LoggerServiceErrorException;

/**
 * The node's logger service: the levels of its loggers.
 */
public class LoggerServiceClient extends MBeanClient {

	LoggerServiceClient(final MBeanServerConnection connection, final ObjectName name) {
		super(connection, name);
	}

	private Object call(final String operation, final Object... parameters) throws LoggerServiceErrorException {
		try {
			return this.invoke(operation, parameters);
		} catch (final Exception e) {
			throw new LoggerServiceErrorException(e);
		}
	}

	/**
	 * @return The names of the levels that a logger can have.
	 */
	public String[] getAllLevels() throws LoggerServiceErrorException {
		return (String[]) this.call("getAllLevels");
	}

	/**
	 * @return The level in force for the named logger.
	 */
	public String getLevelForLogger(final String logger) throws LoggerServiceErrorException {
		return (String) this.call("getLevelForLogger", logger);
	}

	/**
	 * Sets the level of the named logger.
	 */
	public void setLevelForLogger(final String logger, final String level) throws LoggerServiceErrorException {
		this.call("setLevelForLogger", logger, level);
	}
}
