/*
 * Stand-in for the petals-jmx client, written from the callers in this project: see README.
 */
package org.ow2.petals.jmx;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import javax.management.Attribute;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanException;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.RuntimeMBeanException;

/**
 * The part that every client shares: one MBean of the node, reached over a JMX connection. Every
 * error, the MBean's or the connection's, reaches the caller as the client's exception E.
 */
abstract class MBeanClient<E extends Exception> {

	protected final MBeanServerConnection connection;

	protected final ObjectName name;

	private final Function<Exception, E> error;

	MBeanClient(final MBeanServerConnection connection, final ObjectName name,
			final Function<Exception, E> error) {
		this.connection = connection;
		this.name = name;
		this.error = error;
	}

	/**
	 * Invokes an operation of the MBean. A getter without parameters (getX, isX) reads the
	 * attribute X instead. Parameters are Strings or Booleans.
	 * 
	 * @return What the MBean answers.
	 * @throws E
	 *             Wraps the error that the MBean threw, or the connection's.
	 */
	protected Object invoke(final String operation, final Object... parameters) throws E {
		try {
			if (parameters.length == 0 && operation.matches("(get|is)[A-Z].*")) {
				return this.connection.getAttribute(this.name,
						operation.substring(operation.startsWith("is") ? 2 : 3));
			}
			final String[] signature = new String[parameters.length];
			for (int i = 0; i < parameters.length; i++) {
				signature[i] = parameters[i] instanceof Boolean ? "boolean" : String.class.getName();
			}
			return this.connection.invoke(this.name, operation, parameters, signature);
		} catch (final MBeanException e) {
			throw this.error.apply(e.getTargetException());
		} catch (final RuntimeMBeanException e) {
			throw this.error.apply(e.getTargetException());
		} catch (final Exception e) {
			throw this.error.apply(e);
		}
	}

	/**
	 * Reads every attribute that the MBean declares.
	 */
	protected Map<MBeanAttributeInfo, Object> readAttributes() throws E {
		final Map<MBeanAttributeInfo, Object> attributes = new HashMap<MBeanAttributeInfo, Object>();
		try {
			for (final MBeanAttributeInfo attribute : this.connection.getMBeanInfo(this.name).getAttributes()) {
				attributes.put(attribute, this.connection.getAttribute(this.name, attribute.getName()));
			}
		} catch (final Exception e) {
			throw this.error.apply(e);
		}
		return attributes;
	}

	/**
	 * Writes the given attribute values to the MBean.
	 */
	protected void writeAttributes(final Map<MBeanAttributeInfo, Object> attributes) throws E {
		try {
			for (final Map.Entry<MBeanAttributeInfo, Object> attribute : attributes.entrySet()) {
				this.connection.setAttribute(this.name, new Attribute(attribute.getKey().getName(), attribute.getValue()));
			}
		} catch (final Exception e) {
			throw this.error.apply(e);
		}
	}
}
