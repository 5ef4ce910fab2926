/*
 * Stand-in for the petals-jmx client, written from the callers in this project: see README.
 */
package org.ow2.petals.jmx;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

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
	 * @return Its name, or null where the node has none.
	 */
	private ObjectName find(final String type, final String name) throws ConnectionErrorException {
		try {
			final ObjectName objectName = new ObjectName("Petals:type=" + type + ",name=" + name);
			return this.connection.isRegistered(objectName) ? objectName : null;
		} catch (final MalformedObjectNameException e) {
			return null;
		} catch (final IOException e) {
			throw new ConnectionErrorException(e);
		}
	}

	/**
	 * @return The client of the named component.
	 */
	public ComponentClient getComponentClient(final String componentName)
			throws ConnectionErrorException, ComponentDoesNotExistException, ComponentErrorException {
		final ObjectName name = this.find("component", componentName);
		if (name == null) {
			throw new ComponentDoesNotExistException("No component " + componentName + " on the node");
		}
		return new ComponentClient(this.connection, name);
	}

	/**
	 * @return The client of the named component's runtime configuration.
	 */
	public RuntimeConfigurationComponentClient getRuntimeConfigurationClient(final String componentName)
			throws ConnectionErrorException, RuntimeConfigurationDoesNotExistException,
			RuntimeConfigurationErrorException {
		final ObjectName name = this.find("configuration", componentName);
		if (name == null) {
			throw new RuntimeConfigurationDoesNotExistException("No runtime configuration for " + componentName);
		}
		return new RuntimeConfigurationComponentClient(this.connection, name);
	}

	/**
	 * @return The client of the node's admin service.
	 */
	public AdminServiceClient getAdminServiceClient()
			throws ConnectionErrorException, AdminDoesNotExistException, AdminServiceErrorException {
		final ObjectName name = this.find("service", "Admin");
		if (name == null) {
			throw new AdminDoesNotExistException("No admin service on the node");
		}
		return new AdminServiceClient(this.connection, name);
	}

	/**
	 * @return The client of the node's deployment service.
	 */
	public DeploymentServiceClient getDeploymentServiceClient() throws ConnectionErrorException,
			DeploymentServiceDoesNotExistException, DeploymentServiceErrorException {
		final ObjectName name = this.find("service", "Deployment");
		if (name == null) {
			throw new DeploymentServiceDoesNotExistException("No deployment service on the node");
		}
		return new DeploymentServiceClient(this.connection, name);
	}

	/**
	 * @return The client of the node's installation service.
	 */
	public InstallationServiceClient getInstallationServiceClient() throws ConnectionErrorException,
			InstallationServiceDoesNotExistException, InstallationServiceErrorException {
		final ObjectName name = this.find("service", "Installation");
		if (name == null) {
			throw new InstallationServiceDoesNotExistException("No installation service on the node");
		}
		return new InstallationServiceClient(this.connection, name);
	}

	/**
	 * @return The client of the node's Petals admin service.
	 */
	public PetalsAdminServiceClient getPetalsAdminServiceClient()
			throws ConnectionErrorException, PetalsAdminDoesNotExistException, PetalsAdminServiceErrorException {
		final ObjectName name = this.find("service", "PetalsAdmin");
		if (name == null) {
			throw new PetalsAdminDoesNotExistException("No Petals admin service on the node");
		}
		return new PetalsAdminServiceClient(this.connection, name);
	}

	/**
	 * @return The client of the node's endpoint registry.
	 */
	public EndpointRegistryClient getEndpointRegistryClient() throws ConnectionErrorException,
			EndpointRegistryServiceDoesNotExistException, EndpointRegistryServiceErrorException {
		final ObjectName name = this.find("service", "EndpointRegistry");
		if (name == null) {
			throw new EndpointRegistryServiceDoesNotExistException("No endpoint registry on the node");
		}
		return new EndpointRegistryClient(this.connection, name);
	}

	/**
	 * @return The client of the node's logger service.
	 */
	public LoggerServiceClient getLoggerServiceClient()
			throws ConnectionErrorException, LoggerDoesNotExistException, LoggerServiceErrorException {
		final ObjectName name = this.find("service", "Logger");
		if (name == null) {
			throw new LoggerDoesNotExistException("No logger service on the node");
		}
		return new LoggerServiceClient(this.connection, name);
	}
}
