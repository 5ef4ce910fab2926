/*
 * Stand-in for the petals-jmx client, written from the callers in this project: see README.
 */
package org.ow2.petals.jmx;

import java.net.URL;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

import org.ow2.petals.jmx.exception.InstallationServiceErrorException;
import org.ow2.petals.jmx.exception.InstallerComponentDoesNotExistException;

/**
 * The node's installation service: component installers and shared libraries.
 */
public class InstallationServiceClient extends MBeanClient<InstallationServiceErrorException> {

	InstallationServiceClient(final MBeanServerConnection connection, final ObjectName name) {
		super(connection, name, InstallationServiceErrorException::new);
	}

	/**
	 * Loads the installer of the component zip at the given URL.
	 * 
	 * @return Its installer.
	 */
	public InstallerComponentClient loadNewInstaller(final URL componentURL)
			throws InstallationServiceErrorException {
		return new InstallerComponentClient(this.connection,
				(ObjectName) this.invoke("loadNewInstaller", componentURL.toString()));
	}

	/**
	 * @return The installer of a loaded or installed component.
	 * @throws InstallerComponentDoesNotExistException
	 *             The node knows no such component.
	 */
	public InstallerComponentClient loadInstaller(final String componentName)
			throws InstallationServiceErrorException, InstallerComponentDoesNotExistException {
		final ObjectName installer = (ObjectName) this.invoke("loadInstaller", componentName);
		if (installer == null) {
			throw new InstallerComponentDoesNotExistException("No installer for " + componentName);
		}
		return new InstallerComponentClient(this.connection, installer);
	}

	/**
	 * @return Whether the installer was unloaded.
	 */
	public boolean unloadInstaller(final String componentName) throws InstallationServiceErrorException {
		return (Boolean) this.invoke("unloadInstaller", componentName);
	}

	/**
	 * @return false where no such installer is loaded.
	 */
	public boolean forceUnloadInstaller(final String componentName) throws InstallationServiceErrorException {
		return (Boolean) this.invoke("forceUnloadInstaller", componentName);
	}

	/**
	 * @return The names of the unloaded installers.
	 */
	public String[] unloadAllInstallers(final boolean force) throws InstallationServiceErrorException {
		return (String[]) this.invoke("unloadAllInstallers", force);
	}

	/**
	 * @return The component names of the loaded installers.
	 */
	public String[] getInstallers() throws InstallationServiceErrorException {
		return (String[]) this.invoke("getInstallers");
	}

	/**
	 * @return The names of the components uninstalled, those that were shut down.
	 */
	public String[] uninstallAllComponents() throws InstallationServiceErrorException {
		return (String[]) this.invoke("uninstallAllComponents");
	}

	/**
	 * Installs the shared-library zip at the given URL.
	 * 
	 * @return The library's name.
	 */
	public String installSharedLibrary(final URL slURL) throws InstallationServiceErrorException {
		return (String) this.invoke("installSharedLibrary", slURL.toString());
	}

	/**
	 * @return false where no such library is installed.
	 */
	public boolean uninstallSharedLibrary(final String slName) throws InstallationServiceErrorException {
		return (Boolean) this.invoke("uninstallSharedLibrary", slName);
	}

	/**
	 * @return The names of the installed shared libraries.
	 */
	public String[] getInstalledSharedLibraries() throws InstallationServiceErrorException {
		return (String[]) this.invoke("getInstalledSharedLibraries");
	}

	/**
	 * @return The names of the uninstalled shared libraries.
	 */
	public String[] uninstallAllSharedLibrary() throws InstallationServiceErrorException {
		return (String[]) this.invoke("uninstallAllSharedLibrary");
	}
}
