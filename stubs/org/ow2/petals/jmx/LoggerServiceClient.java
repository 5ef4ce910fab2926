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
public class LoggerServiceClient extends MBeanClient<LoggerServiceErrorException> {

	LoggerServiceClient(final MBeanServerConnection connection, final ObjectName name) {
		super(connection, name, LoggerServiceErrorException::new);
	}

	/**
	 * @return The names of the levels that a logger can have.
	 */
	public String[] getAllLevels() throws LoggerServiceErrorException {
		return (String[]) this.invoke("getAllLevels");
	}

	/**
	 * @return The level in force for the named logger.
	 */
	public String getLevelForLogger(final String logger) throws LoggerServiceErrorException {
		return (String) this.invoke("getLevelForLogger", logger);
	}

	/**
	 * Sets the level of the named logger.
	 */
	public void setLevelForLogger(final String logger, final String level) throws LoggerServiceErrorException {
		this.invoke("setLevelForLogger", logger, level);
	}
}
