/*
 * Stand-in for the petals-jmx client, written from the callers in this project: see README.
 */
package org.ow2.petals.jmx.exception;

/**
 * Thrown by the client when the node reports an error or cannot be reached.
 */
public class RuntimeConfigurationErrorException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * @param cause
	 *            The error that the node or the connection reported.
	 */
	public RuntimeConfigurationErrorException(final Throwable cause) {
		super(cause);
	}
}
