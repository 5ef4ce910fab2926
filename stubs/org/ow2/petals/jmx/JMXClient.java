/*
 * Stand-in for the petals-jmx client, written from the callers in this project: see README.
 */
package org.ow2.petals.jmx;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import javax.management.MBeanServerConnection;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

import org.ow2.petals.jmx.exception.AdminDoesNotExistException;
import org.ow2.petals.jmx.exception.AdminServiceErrorException;
import org.ow2.petals.jmx.exception.ComponentDoesNotExistException;
import org.ow2.petals.jmx.exception.ComponentErrorException;
import org.ow2.petals.jmx.exception.ConnectionErrorException;
import org.ow2.petals.jmx.exception.DeploymentServiceDoesNotExistException;
import org.ow2.petals.jmx.exception.DeploymentServiceErrorException;
import org.ow2.petals.jmx.exception.EndpointRegistryServiceDoesNotExistException;
import org.ow2.petals.jmx.exception.EndpointRegistryServiceErrorException;
import org.ow2.petals.jmx.exception.InstallationServiceDoesNotExistException;
import org.ow2.petals.jmx.exception.InstallationServiceErrorException;
import org.ow2.petals.jmx.exception.LoggerDoesNotExistException;
import org.ow2.petals.jmx.exception.LoggerServiceErrorException;
import org.ow2.petals.jmx.exception.PetalsAdminDoesNotExistException;
import org.ow2.petals.jmx.exception.PetalsAdminServiceErrorException;
import org.ow2.petals.jmx.exception.RuntimeConfigurationDoesNotExistException;
import org.ow2.petals.jmx.exception.RuntimeConfigurationErrorException;

/**
 * A JMX connection to a Petals node, handing out one client for each of the node's MBeans.
 */
public class JMXClient {

	private final JMXConnector connector;

	private final MBeanServerConnection connection;

	/**
	 * Connects to the node's JMX RMI connector.
	 * 
	 * @throws ConnectionErrorException
	 *             Nothing answers, or the credentials are refused.
	 */
	public JMXClient(final String host, final int port, final String login, final String password)
			throws ConnectionErrorException {
		final Map<String, Object> environment = new HashMap<String, Object>();
		environment.put(JMXConnector.CREDENTIALS, new String[] { login, password });
		try {
			this.connector = JMXConnectorFactory.connect(
					new JMXServiceURL("service:jmx:rmi:///jndi/rmi://" + host + ":" + port + "/jmxrmi"), environment);
			this.connection = this.connector.getMBeanServerConnection();
		} catch (final IOException | SecurityException e) {
			throw new ConnectionErrorException(e);
		}
	}

	/**
	 * Closes the connection: every later request answers ConnectionErrorException.
	 * 
	 * @throws ConnectionErrorException
	 *             The connection could not be closed.
	 */
	public void disconnect() throws ConnectionErrorException {
		try {
			this.connector.close();
		} catch (final IOException e) {
			throw new ConnectionErrorException(e);
		}
	}

	/**
	 * Looks up the node's MBean of the given type and name.
	 * 
	 * @param missing
	 *            Makes the exception thrown where the node has no such MBean.
	 * @return Its name.
	 */
	private <E extends Exception> ObjectName find(final String type, final String name,
			final Function<String, E> missing) throws ConnectionErrorException, E {
		try {
			final ObjectName objectName = new ObjectName("Petals:type=" + type + ",name=" + name);
			if (this.connection.isRegistered(objectName)) {
				return objectName;
			}
		} catch (final MalformedObjectNameException e) {
			// no MBean can have such a name
		} catch (final IOException e) {
			throw new ConnectionErrorException(e);
		}
		throw missing.apply("The node has no " + type + " " + name);
	}

	/**
	 * @return The client of the named component.
	 */
	public ComponentClient getComponentClient(final String componentName)
			throws ConnectionErrorException, ComponentDoesNotExistException, ComponentErrorException {
		return new ComponentClient(this.connection,
				this.find("component", componentName, ComponentDoesNotExistException::new));
	}

	/**
	 * @return The client of the named component's runtime configuration.
	 */
	public RuntimeConfigurationComponentClient getRuntimeConfigurationClient(final String componentName)
			throws ConnectionErrorException, RuntimeConfigurationDoesNotExistException,
			RuntimeConfigurationErrorException {
		return new RuntimeConfigurationComponentClient(this.connection,
				this.find("configuration", componentName, RuntimeConfigurationDoesNotExistException::new));
	}

	/**
	 * @return The client of the node's admin service.
	 */
	public AdminServiceClient getAdminServiceClient()
			throws ConnectionErrorException, AdminDoesNotExistException, AdminServiceErrorException {
		return new AdminServiceClient(this.connection,
				this.find("service", "Admin", AdminDoesNotExistException::new));
	}

	/**
	 * @return The client of the node's deployment service.
	 */
	public DeploymentServiceClient getDeploymentServiceClient() throws ConnectionErrorException,
			DeploymentServiceDoesNotExistException, DeploymentServiceErrorException {
		return new DeploymentServiceClient(this.connection,
				this.find("service", "Deployment", DeploymentServiceDoesNotExistException::new));
	}

	/**
	 * @return The client of the node's installation service.
	 */
	public InstallationServiceClient getInstallationServiceClient() throws ConnectionErrorException,
			InstallationServiceDoesNotExistException, InstallationServiceErrorException {
		return new InstallationServiceClient(this.connection,
				this.find("service", "Installation", InstallationServiceDoesNotExistException::new));
	}

	/**
	 * @return The client of the node's Petals admin service.
	 */
	public PetalsAdminServiceClient getPetalsAdminServiceClient()
			throws ConnectionErrorException, PetalsAdminDoesNotExistException, PetalsAdminServiceErrorException {
		return new PetalsAdminServiceClient(this.connection,
				this.find("service", "PetalsAdmin", PetalsAdminDoesNotExistException::new));
	}

	/**
	 * @return The client of the node's endpoint registry.
	 */
	public EndpointRegistryClient getEndpointRegistryClient() throws ConnectionErrorException,
			EndpointRegistryServiceDoesNotExistException, EndpointRegistryServiceErrorException {
		return new EndpointRegistryClient(this.connection,
				this.find("service", "EndpointRegistry", EndpointRegistryServiceDoesNotExistException::new));
	}

	/**
	 * @return The client of the node's logger service.
	 */
	public LoggerServiceClient getLoggerServiceClient()
			throws ConnectionErrorException, LoggerDoesNotExistException, LoggerServiceErrorException {
		return new LoggerServiceClient(this.connection,
				this.find("service", "Logger", LoggerDoesNotExistException::new));
	}
}
