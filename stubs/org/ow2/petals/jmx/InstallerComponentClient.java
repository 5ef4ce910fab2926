/*
 * Stand-in for the petals-jmx client, written from the callers in this project: see README.
 */
package org.ow2.petals.jmx;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.RuntimeOperationsException;

import org.ow2.petals.jmx.exception.PerformActionErrorException;

/**
 * The installer of one component.
 */
public class InstallerComponentClient extends MBeanClient<PerformActionErrorException> {

	InstallerComponentClient(final MBeanServerConnection connection, final ObjectName name) {
		super(connection, name, PerformActionErrorException::new);
	}

	/**
	 * @return The installer's MBean name; its key property "name" is the component's name.
	 */
	public ObjectName getMBeanName() {
		return this.name;
	}

	/**
	 * @return The client of the installer's configuration MBean.
	 * @throws RuntimeOperationsException
	 *             The installer has no configuration MBean, as a JMX server answers for a null
	 *             name.
	 */
	public ConfigurationInstallerComponentClient getConfigurationInstallerClient()
			throws PerformActionErrorException {
		final ObjectName configuration = (ObjectName) this.invoke("getInstallerConfigurationMBean");
		if (configuration == null) {
			throw new RuntimeOperationsException(new IllegalArgumentException("No configuration MBean for " + this.name));
		}
		return new ConfigurationInstallerComponentClient(this.connection, configuration);
	}

	/**
	 * Installs the component, in state Shutdown.
	 * 
	 * @return The component's MBean name.
	 */
	public ObjectName install() throws PerformActionErrorException {
		return (ObjectName) this.invoke("install");
	}

	/**
	 * @return Whether the component is installed.
	 */
	public boolean isInstalled() throws PerformActionErrorException {
		return (Boolean) this.invoke("isInstalled");
	}

	/**
	 * Uninstalls the component, which must be shut down.
	 */
	public void uninstall() throws PerformActionErrorException {
		this.invoke("uninstall");
	}
}
