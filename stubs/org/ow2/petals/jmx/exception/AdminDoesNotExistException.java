/*
 * Stand-in for the petals-jmx client, written from the callers in this project: see README.
 */
package org.ow2.petals.jmx.exception;

/**
 * Thrown by the client when the node has no such MBean.
 */
public class AdminDoesNotExistException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * @param message
	 *            What is missing.
	 */
	public AdminDoesNotExistException(final String message) {
		super(message);
	}
}
