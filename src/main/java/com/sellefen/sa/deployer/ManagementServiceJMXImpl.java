/*
 * Wraps a Petals JMX client in one facade that deploys to and administers a node. It covers the
 * component, service assembly and shared library lifecycles, plus inventories, the endpoint
 * registry, runtime configuration, topology and logger levels. Each public operation first obtains
 * a service-specific client through a private getter; on a connection error, that getter
 * reconnects once with the stored hostname, port, login and password and then retries. Library
 * exceptions are rewrapped as PetalsServiceTechnicalException, and a lifecycle request made in the
 * wrong state raises PetalsServiceFunctionalException instead. The shared jmxClient field must be
 * set through setJmxClient or reInitializeConnection before any operation, and the connection
 * fields must be set for a reconnect to reach the intended server.
 */
package com.sellefen.sa.deployer;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.management.MBeanAttributeInfo;
import javax.management.ObjectName;
import javax.management.RuntimeOperationsException;

import org.ow2.petals.jmx.AdminServiceClient;
import org.ow2.petals.jmx.ComponentClient;
import org.ow2.petals.jmx.ConfigurationInstallerComponentClient;
import org.ow2.petals.jmx.DeploymentServiceClient;
import org.ow2.petals.jmx.EndpointRegistryClient;
import org.ow2.petals.jmx.InstallationServiceClient;
import org.ow2.petals.jmx.InstallerComponentClient;
import org.ow2.petals.jmx.JMXClient;
import org.ow2.petals.jmx.LoggerServiceClient;
import org.ow2.petals.jmx.PetalsAdminServiceClient;
import org.ow2.petals.jmx.RuntimeConfigurationComponentClient;
import org.ow2.petals.jmx.exception.AdminDoesNotExistException;
import org.ow2.petals.jmx.exception.AdminServiceErrorException;
import org.ow2.petals.jmx.exception.AttributeErrorException;
import org.ow2.petals.jmx.exception.ComponentDoesNotExistException;
import org.ow2.petals.jmx.exception.ComponentErrorException;
import org.ow2.petals.jmx.exception.ConnectionErrorException;
import org.ow2.petals.jmx.exception.DeploymentServiceDoesNotExistException;
import org.ow2.petals.jmx.exception.DeploymentServiceErrorException;
import org.ow2.petals.jmx.exception.EndpointRegistryServiceDoesNotExistException;
import org.ow2.petals.jmx.exception.EndpointRegistryServiceErrorException;
import org.ow2.petals.jmx.exception.InstallationServiceDoesNotExistException;
import org.ow2.petals.jmx.exception.InstallationServiceErrorException;
import org.ow2.petals.jmx.exception.InstallerComponentDoesNotExistException;
import org.ow2.petals.jmx.exception.LoggerDoesNotExistException;
import org.ow2.petals.jmx.exception.LoggerServiceErrorException;
import org.ow2.petals.jmx.exception.PerformActionErrorException;
import org.ow2.petals.jmx.exception.PetalsAdminDoesNotExistException;
import org.ow2.petals.jmx.exception.PetalsAdminServiceErrorException;
import org.ow2.petals.jmx.exception.RuntimeConfigurationDoesNotExistException;
import org.ow2.petals.jmx.exception.RuntimeConfigurationErrorException;

public class ManagementServiceJMXImpl {

	/**
	 * The logger name is the fully qualified class name, so the package's configuration applies.
	 */
	private static final Logger LOGGER = Logger
			.getLogger(ManagementServiceJMXImpl.class.getName());
	/**
	 * The connection every operation goes through. It is replaced by setJmxClient, by
	 * reInitializeConnection, and by any private getter that reconnects after a
	 * ConnectionErrorException, and it is disconnected in finalize.
	 */
	private JMXClient jmxClient;
	/**
	 * Holds the name key property of the installer MBean last loaded by getComponentConfiguration,
	 * and stays null until that method gets that far. installComponent takes its installer name as
	 * a parameter and neither reads nor updates this field.
	 */
	private String loadedInstaller;
	/**
	 * These four connection fields feed every reconnect made by the private getters.
	 * reInitializeConnection overwrites all four only after a successful connect, while the
	 * setters change them without touching the current client.
	 */
	private String hostname;
	private Integer port;
	private String login;
	private String password;

	/**
	 * Package-private, so only code in this package creates instances. Nothing is connected until
	 * a client is supplied through setJmxClient or reInitializeConnection.
	 */
	ManagementServiceJMXImpl() {
	}

	/**
	 * Replaces the client used by all later operations but leaves the stored hostname, port, login
	 * and password as they were. A later reconnect therefore still targets the last stored server,
	 * not necessarily the one this client talks to.
	 */
	public void setJmxClient(JMXClient jmxClient) {
		this.jmxClient = jmxClient;
	}

	/**
	 * Start the component, called 'componentName'.
	 * 
	 * @param componentName
	 *            The component name.
	 * @throws PetalsServiceFunctionalException
	 *             The given component's name corresponds to a component is not in the good state.
	 * @throws PetalsServiceTechnicalException
	 *             A technical error has occurred.
	 */
	public void startComponent(final String componentName)
			throws PetalsServiceTechnicalException,
			PetalsServiceFunctionalException {

		try {

			// When no client can be obtained, even after one reconnect, the getter throws
			// PetalsServiceTechnicalException itself, outside the ComponentErrorException handler
			// below.
			final ComponentClient cc = this.getComponentClient(componentName);

			// An already Started component is rejected as a functional error rather than ignored,
			// so the second of two start calls fails.
			if ("Started".equals(cc.getState())) {

				LOGGER.warning("Component: "
						+ componentName + " already started");
				throw new PetalsServiceFunctionalException("Component: "
						+ componentName + " already started");
			} else if ("Shutdown".equals(cc.getState())
					|| "Stopped".equals(cc.getState())) {

				// Only Shutdown and Stopped are startable. getState is called anew for each
				// comparison, so the client is asked up to three times before start runs.
				cc.start();
			} else {

				// Any state other than Started, Shutdown or Stopped lands here, and the message
				// reads the state once more.
				LOGGER.warning("Can't perform start action, because the component: "
						+ componentName
						+ " is in the following state: "
						+ cc.getState());
				throw new PetalsServiceFunctionalException("Can't perform start action, because the component: "
								+ componentName
								+ " is in the following state: " + cc.getState());
			}
		} catch (ComponentErrorException e) {

			// A ComponentErrorException from getState, from start or from the state re-reads
			// becomes a technical error that carries the original cause.
			LOGGER.severe("Error occurred during "
					+ componentName + " component starting");
			throw new PetalsServiceTechnicalException(e);
		}
	}

	/**
	 * Stop the component, called 'componentName'.
	 * 
	 * @param componentName
	 *            The component name.
	 * @throws PetalsServiceFunctionalException
	 *             The given component's name corresponds to a component is not in the good state.
	 * @throws PetalsServiceTechnicalException
	 *             A technical error has occurred.
	 */
	public void stopComponent(final String componentName)
			throws PetalsServiceTechnicalException,
			PetalsServiceFunctionalException {

		try {

			final ComponentClient cc = this.getComponentClient(componentName);

			// Only Started can be stopped. Stopped, Shutdown or any other state raises a
			// functional error whose message names that state.
			if ("Started".equals(cc.getState())) {

				cc.stop();
			} else {

				LOGGER.warning("Can't stop the component: "
						+ componentName + " because, is it in the following state: "
						+ cc.getState());
				throw new PetalsServiceFunctionalException("Can't stop the component: "
						+ componentName + " because, is it in the following state: " + cc.getState());
			}
		} catch (ComponentErrorException e) {

			LOGGER.severe("Error occurred during "
					+ componentName + " component stoping");
			throw new PetalsServiceTechnicalException(e);
		}
	}

	/**
	 * Shutdown the component, called 'componentName'.
	 * 
	 * @param componentName
	 *            The component name.
	 * @throws PetalsServiceFunctionalException
	 *             The given component's name corresponds to a component is not in the good state.
	 * @throws PetalsServiceTechnicalException
	 *             A technical error has occurred.
	 */
	public void shutdownComponent(final String componentName)
			throws PetalsServiceTechnicalException,
			PetalsServiceFunctionalException {

		try {

			final ComponentClient cc = this.getComponentClient(componentName);

			// Shutdown requires Stopped, so a Started component must go through stopComponent
			// first. uninstallAllComponents performs that stop-then-shutdown sequence itself.
			if ("Stopped".equals(cc.getState())) {

				cc.shutdown();
			} else {

				LOGGER.warning("Can't shutdown the component: "
						+ componentName + " because, is it in the following state: "
						+ cc.getState());
				throw new PetalsServiceFunctionalException("Can't shutdown the component: "
						+ componentName + " because, is it in the following state: " + cc.getState());
			}
		} catch (ComponentErrorException e) {

			LOGGER.severe("Error occurred during "
					+ componentName + " component shutdown");
			throw new PetalsServiceTechnicalException(e);
		}
	}

	/**
	 * Recover the binding/engine components' inventory.
	 * 
	 * @return A list of object names representing the component's inventory.
	 * @throws PetalsServiceTechnicalException
	 *             A technical error has occurred.
	 */
	public List<ObjectName> componentsInventory() throws PetalsServiceTechnicalException {

		// Obtained outside the try, so a failure to get the admin client surfaces as the getter's
		// own PetalsServiceTechnicalException rather than through the handler below.
		final AdminServiceClient asc = this.getAdminServiceClient();

		try {

			final ObjectName[] bcs = asc.getBindingComponents();
			LOGGER.finest(bcs.length
					+ " binding components recovered");
			final ObjectName[] ses = asc.getEngineComponents();
			LOGGER.finest(ses.length
					+ " engine components recovered");

			// Bindings come first, then engines. With 2 bindings and 3 engines, indexes 0-1 hold
			// bindings and 2-4 engines. The list is not deduplicated, so a name present in both
			// arrays appears twice.
			final List<ObjectName> res = new ArrayList<ObjectName>();
			res.addAll(Arrays.asList(bcs));
			res.addAll(Arrays.asList(ses));

			return res;
		} catch (AdminServiceErrorException e) {

			LOGGER.severe("Error occurred during binding component inventory");
			throw new PetalsServiceTechnicalException(e);
		}
	}

	/**
	 * Recover the container's engine inventory.
	 * 
	 * @return An array of object names representing the engine inventory.
	 * @throws PetalsServiceTechnicalException
	 *             A technical error has occurred.
	 */
	public ObjectName[] enginesInventory() throws PetalsServiceTechnicalException {

		final AdminServiceClient asc = this.getAdminServiceClient();

		try {

			// Returns the admin client's array unchanged; these are the same engine names that
			// componentsInventory appends after the bindings.
			final ObjectName[] ses = asc.getEngineComponents();
			LOGGER.finest(ses.length
					+ " service engines recovered");
			return ses;
		} catch (AdminServiceErrorException e) {

			LOGGER.severe("Error occurred during service engine inventory");
			throw new PetalsServiceTechnicalException(e);
		}
	}

	/**
	 * Recover the service assemblies' inventory.
	 * 
	 * @return An array of strings representing the service assemblies' inventory.
	 * @throws PetalsServiceTechnicalException
	 *             A technical error has occurred.
	 */
	public String[] serviceAssembliesInventory() throws PetalsServiceTechnicalException {

		final DeploymentServiceClient dsc = this.getDeploymentServiceClient();

		try {

			// Returns the names of the deployed assemblies unchanged.
			// uninstallAllServiceAssemblies iterates the result of this same client call.
			final String[] sas = dsc.getDeployedServiceAssemblies();
			LOGGER.finest(sas.length
					+ " service assemblies recovered");
			return sas;
		} catch (DeploymentServiceErrorException e) {

			LOGGER.severe("Error occurred during service assemblies inventory");
			throw new PetalsServiceTechnicalException(e);
		}
	}

	/**
	 * Recover the shared libraries' inventory.
	 * 
	 * @return An array of strings representing the shared libraries inventory.
	 * @throws PetalsServiceTechnicalException
	 *             A technical error has occurred.
	 */
	public String[] sharedLibrariesInventory() throws PetalsServiceTechnicalException {

		final InstallationServiceClient isc = this.getInstallationServiceClient();

		try {

			// Returns the installation service's array of installed library names unchanged.
			final String[] sls = isc.getInstalledSharedLibraries();
			LOGGER.finest(sls.length
					+ " shared libraries recovered");
			return sls;
		} catch (InstallationServiceErrorException e) {

			LOGGER.severe("Error occurred during shared libraries inventory");
			throw new PetalsServiceTechnicalException(e);
		}
	}

	/**
	 * Install a component.
	 * 
	 * @param fileURL
	 *            The file's URL of the component to install.
	 * @param attributes
	 *            The attribute to set on the component to install.
	 * @param loadedInstaller
	 *            The name of the installer to load.
	 * @throws PetalsServiceTechnicalException
	 *             A technical error has occurred.
	 */
	public void installComponent(final URL fileURL,
			final Map<MBeanAttributeInfo, Object> attributes, final String loadedInstaller)
			throws PetalsServiceTechnicalException {

		// The installer name comes from the loadedInstaller parameter, which shadows the field of
		// the same name. The field keeps whatever getComponentConfiguration last stored.
		final InstallationServiceClient isc = this.getInstallationServiceClient();

		try {

			// Retrieve the installer component client for the given installer name.
			final InstallerComponentClient icc = isc.loadInstaller(loadedInstaller);
			// A null installer client is treated as a technical failure, so no configuration or
			// install step is attempted.
			if (icc == null) {

				LOGGER.warning(loadedInstaller
						+ " installer not correctly loaded during component installation");
				throw new PetalsServiceTechnicalException(loadedInstaller
						+ " installer not correctly loaded component installation");
			} else {

				LOGGER.finest(loadedInstaller
						+ " installer correctly loaded component installation");
			}

			// attributes must not be null, because isEmpty is called on it. An empty map, such as
			// the one getComponentConfiguration returns when reading the configuration raises
			// RuntimeOperationsException, skips the configuration client and goes straight to
			// install.
			if (!attributes.isEmpty()) {

				// Retrieve the configuration installer client.
				final ConfigurationInstallerComponentClient ccic = icc.getConfigurationInstallerClient();
				try {
					// The attributes are applied before install runs, because install is the last
					// step this method takes.
					ccic.setAttributes(attributes);
				} catch (AttributeErrorException e) {

					LOGGER.severe("Error occurred during the getting of configuration installer client for: "
									+ loadedInstaller + " installer");
					throw new PetalsServiceTechnicalException(e);
				}
			}

			// Installation action.
			icc.install();

			LOGGER.finest("Component for " + loadedInstaller
					+ " loaded installer correctly installed");
		} catch (InstallationServiceErrorException e) {

			LOGGER.severe("Error occurred during component installation for: "
					+ loadedInstaller + " installer");
			throw new PetalsServiceTechnicalException(e);
		} catch (PerformActionErrorException e) {

			LOGGER.severe("Error occurred during component installation for: "
					+ loadedInstaller + " installer");
			throw new PetalsServiceTechnicalException(e);
		} catch (InstallerComponentDoesNotExistException e) {

			// This exception is rewrapped without a log entry, unlike the two handlers above.
			throw new PetalsServiceTechnicalException(e);
		}
	}

	/**
	 * Install the service assembly located at 'saURL'.
	 * 
	 * @param saURL
	 *            The service assembly's URL to install.
	 * @return Result of the service assembly deployment action.
	 * @throws PetalsServiceTechnicalException
	 *             A technical error has occurred.
	 */
	public String installServiceAssembly(final URL saURL)
			throws PetalsServiceTechnicalException {

		final DeploymentServiceClient dsc = this.getDeploymentServiceClient();

		try {

			// The result string is returned without inspection. Only
			// DeploymentServiceErrorException is turned into an exception here.
			final String result = dsc.deploy(saURL);

			LOGGER.finest("Result: " + result
					+ " for service assembly deployment of " + saURL);
			return result;
		} catch (DeploymentServiceErrorException e) {

			LOGGER.severe("Error occurred during service assembly deployment for: "
							+ saURL);
			throw new PetalsServiceTechnicalException(e);
		}
	}

	/**
	 * Install the shared library located at 'slURL'.
	 * 
	 * @param slURL
	 *            The shared library's URL to install.
	 * @return Result of the shared library installation action.
	 * @throws PetalsServiceTechnicalException
	 *             A technical error has occurred.
	 */
	public String installSharedLibrary(final URL slURL) throws PetalsServiceTechnicalException {

		final InstallationServiceClient isc = this.getInstallationServiceClient();

		try {

			// As with service assemblies, the result string is passed back unparsed, and only
			// InstallationServiceErrorException becomes a technical error.
			final String result = isc.installSharedLibrary(slURL);

			LOGGER.finest("Result: " + result
					+ " for shared library installation of " + slURL);
			return result;
		} catch (InstallationServiceErrorException e) {

			LOGGER.severe("Error occurred during shared library  installation for: "
							+ slURL);
			throw new PetalsServiceTechnicalException(e);
		}
	}

	/**
	 * Start the service assembly, called 'saName'.
	 * 
	 * @param saName
	 *            The service assembly's name.
	 * @throws PetalsServiceFunctionalException
	 *             A functional error has occurred.
	 * @throws PetalsServiceTechnicalException
	 *             A technical error has occurred.
	 */
	public void startServiceAssembly(final String saName)
			throws PetalsServiceTechnicalException,
			PetalsServiceFunctionalException {

		final DeploymentServiceClient dsc = this.getDeploymentServiceClient();

		try {

			// Deployment is checked before any state read, so an unknown name yields a functional
			// error without reaching getState.
			if (!dsc.isServiceAssemblyDeployed(saName)) {

				LOGGER.warning(saName
						+ " service-assembly is not deployed");
				throw new PetalsServiceFunctionalException(saName
						+ " service-assembly is not deployed.");
			}

			// Shutdown and Stopped are both startable, matching startComponent. getState is called
			// separately for each comparison and again when building the message.
			if ("Shutdown".equals(dsc.getState(saName))
					|| "Stopped".equals(dsc.getState(saName))) {

				dsc.start(saName);

				LOGGER.finest(saName
						+ " service assembly correclty started");
			} else if ("Started".equals(dsc.getState(saName))) {

				// A second start is refused as a functional error, so a caller that wants repeated
				// starts to succeed must check getServiceAssemblyState first.
				LOGGER.warning(saName
						+ " service-assembly already started");
				throw new PetalsServiceFunctionalException(saName
						+ " service-assembly already started");
			} else {

				LOGGER.warning("Can't start: " + saName
						+ " service assembly, " + "because is in the following state: "
						+ dsc.getState(saName));
				throw new PetalsServiceFunctionalException("Can't start: " + saName
						+ " service assembly, "
						+ "because is in the following state: "
						+ dsc.getState(saName));
			}
		} catch (DeploymentServiceErrorException e) {

			LOGGER.severe("Error occured during the start action of "
					+ saName + " service assembly");
			throw new PetalsServiceTechnicalException(e);
		}
	}

	/**
	 * Stop the service assembly, called 'saName'.
	 * 
	 * @param saName
	 *            The service assembly's name.
	 * @throws PetalsServiceFunctionalException
	 *             A functional error has occurred.
	 * @throws PetalsServiceTechnicalException
	 *             A technical error has occurred.
	 */
	public void stopServiceAssembly(final String saName)
			throws PetalsServiceTechnicalException,
			PetalsServiceFunctionalException {

		final DeploymentServiceClient dsc = this.getDeploymentServiceClient();

		try {

			if (!dsc.isServiceAssemblyDeployed(saName)) {

				LOGGER.warning("Can't perform stop action, because the service-assembly: "
						+ saName + " is not deployed.");
				throw new PetalsServiceFunctionalException("Can't perform stop action, because the service-assembly: "
								+ saName + " is not deployed.");
			}

			// Only Started can be stopped. For example, a Shutdown assembly reaches the else
			// branch, and the exception message names Shutdown.
			if ("Started".equals(dsc.getState(saName))) {

				dsc.stop(saName);

				LOGGER.finest(saName
						+ " service assembly correclty stopped");
			} else {

				LOGGER.warning("Can't stop " + saName
						+ " service assembly, " + "because is in the following state: "
						+ dsc.getState(saName));
				throw new PetalsServiceFunctionalException("Can't stop " + saName
						+ " service assembly, "
						+ "because is in the following state: "
						+ dsc.getState(saName));
			}
		} catch (DeploymentServiceErrorException e) {

			LOGGER.severe("Error occured during the stop action of "
					+ saName + " service assembly");
			throw new PetalsServiceTechnicalException(e);
		}
	}

	/**
	 * Uninstall the component, called 'componentName'
	 * 
	 * @param componentName
	 *            The component's name.
	 * @throws PetalsServiceTechnicalException
	 *             A technical error has occurred.
	 */
	public void uninstallComponent(final String componentName)
			throws PetalsServiceTechnicalException {

		final InstallationServiceClient isc = this.getInstallationServiceClient();

		try {

			// Here the installer is looked up by the component's own name, and the same name is
			// later used to unload it.
			final InstallerComponentClient icc = isc.loadInstaller(componentName);
			if (icc == null) {

				LOGGER.warning(componentName
						+ " installer not correctly loaded for component uninstallation");
				throw new PetalsServiceTechnicalException(componentName
						+ " installer not correctly loaded for component uninstallation");
			} else {

				LOGGER.finest(componentName
						+ " installer correctly loaded for component uninstallation");
			}

			// Checking if the component is already installed or not.
			if (icc.isInstalled()) {

				// A component that is not installed is not an error; the method still unloads the
				// installer below.
				icc.uninstall();
				LOGGER.finest(componentName
						+ " component correctly uninstalled");
			}

			// Unloading runs whether or not uninstall happened, so the installer loaded above is
			// released on both normal paths. An exception thrown by an earlier step skips it and
			// goes to a handler.
			isc.unloadInstaller(componentName);
			LOGGER.finest(componentName
					+ " installer correctly unloaded for component uninstallation");
		} catch (InstallationServiceErrorException e) {

			LOGGER.severe("Error occurred during " + componentName
					+ "component uninstallation");
			throw new PetalsServiceTechnicalException(e);
		} catch (PerformActionErrorException e) {

			LOGGER.severe("Error occurred during " + componentName
					+ " component uninstallation");
			throw new PetalsServiceTechnicalException(e);
		} catch (InstallerComponentDoesNotExistException e) {

			// Rewrapped without logging, as in installComponent.
			throw new PetalsServiceTechnicalException(e);
		}
	}

	/**
	 * Uninstall the service assembly, called 'saName'.
	 * 
	 * @param saName
	 *            The service assembly's name.
	 * @return Result of the service assembly uninstall action.
	 * @throws PetalsServiceTechnicalException
	 *             A technical error has occurred.
	 */
	public String uninstallServiceAssembly(final String saName)
			throws PetalsServiceTechnicalException {

		final DeploymentServiceClient dsc = this.getDeploymentServiceClient();

		try {

			// There is no deployed or state check here, unlike the start, stop and shutdown
			// methods. The deployment service decides the outcome, and its result string is
			// returned as is.
			final String result = dsc.undeploy(saName);

			LOGGER.finest("Result: " + result
					+ " for service assembly uninstallation of: " + saName);
			return result;
		} catch (DeploymentServiceErrorException e) {

			LOGGER.severe("Error occurred during " + saName
					+ " service assembly uninstallation");
			throw new PetalsServiceTechnicalException(e);
		}
	}

	/**
	 * Uninstall the shared library, called 'slName'.
	 * 
	 * @param slName
	 *            The shared library's name.
	 * @return Result of the shared library uninstall action.
	 * @throws PetalsServiceTechnicalException
	 *             A technical error has occurred.
	 */
	public boolean uninstallSharedLibrary(final String slName)
			throws PetalsServiceTechnicalException {

		final InstallationServiceClient isc = this.getInstallationServiceClient();

		try {

			// The boolean is returned exactly as the installation service reports it; false does
			// not raise an exception.
			final boolean result = isc.uninstallSharedLibrary(slName);

			LOGGER.finest("Result: " + result
					+ " for shared library uninstallation of: " + slName);
			return result;
		} catch (InstallationServiceErrorException e) {

			LOGGER.severe("Error occurred during " + slName
					+ " shared library uninstallation");
			throw new PetalsServiceTechnicalException(e);
		}
	}

	/**
	 * Shutdown the service assembly, called 'saName'.
	 * 
	 * @param saName
	 *            The service assembly's name.
	 * @return Result of the service assembly shutdown action.
	 * @throws PetalsServiceFunctionalException
	 *             A functional error has occurred.
	 * @throws PetalsServiceTechnicalException
	 *             A technical error has occurred.
	 */
	public String shutdownServiceAssembly(final String saName)
			throws PetalsServiceTechnicalException,
			PetalsServiceFunctionalException {

		final DeploymentServiceClient dsc = this.getDeploymentServiceClient();

		try {

			// Like start and stop, this checks deployment first, so an unknown name becomes a
			// functional error before any state is read.
			if (!dsc.isServiceAssemblyDeployed(saName)) {

				LOGGER.warning("Service assembly: " + saName
						+ ", isn't deployed");
				throw new PetalsServiceFunctionalException("Service assembly: " + saName
						+ ", isn't deployed");
			}

			// Only Stopped is accepted, so a Started assembly needs stopServiceAssembly first.
			// Unlike startServiceAssembly, the result string from shutdown is returned to the
			// caller.
			if ("Stopped".equals(dsc.getState(saName))) {

				final String result = dsc.shutdown(saName);

				LOGGER.finest("Result: " + result
						+ " for service assembly shutdown of: " + saName);
				return result;
			} else {

				LOGGER.warning("Can't shutdown the service assembly: "
						+ saName + " because, is in the following state: "
						+ dsc.getState(saName));
				throw new PetalsServiceFunctionalException("Can't shutdown the service assembly: "
								+ saName
								+ " because, is in the following state: "
								+ dsc.getState(saName));
			}
		} catch (DeploymentServiceErrorException e) {

			LOGGER.severe("Error occurred during service assembly shutdown of: "
							+ saName);
			throw new PetalsServiceTechnicalException(e);
		}
	}

	/**
	 * Retrieve the domain topology through the Petals admin service.
	 * 
	 * @param hostname
	 *            The node's host name, used in log messages.
	 * @param port
	 *            The node's port, used in log messages.
	 * @param login
	 *            The login (not used).
	 * @param password
	 *            The password (not used).
	 * @return The retrieved topology.
	 * @throws PetalsServiceTechnicalException
	 *             A technical error has occurred.
	 */
	public Set<Map<String, String>> getTopology(final String hostname, final Integer port,
			final String login, final String password)
			throws PetalsServiceTechnicalException {

		final PetalsAdminServiceClient pasc = this.getPetalsAdminServiceClient();

		try {

			// The topology comes only from retrieveTopology on whatever server jmxClient currently
			// targets. The hostname and port parameters appear only in the log lines and the
			// exception message.
			final Set<Map<String, String>> topology = pasc.retrieveTopology();

			LOGGER.finest("Domain topology where " + hostname + "/"
					+ port + " [hostname/port] node is hosted, correctly retrieved");
			
			return topology;
		} catch (PetalsAdminServiceErrorException e) {

			LOGGER.severe("Error occurred during domain topology retrieving for "
							+ hostname + "/" + port + " [hostname/port] node");
			// Unlike most handlers here, this exception carries a message naming the node as well
			// as the cause.
			throw new PetalsServiceTechnicalException("Can't get petals topology for " + hostname
					+ "/" + port + " [hostname/port] node", e);
		}
	}

	/**
	 * Recovering the state of the component, called 'componentName'.
	 * 
	 * @param componentName
	 *            The component's name.
	 * @return The component's state.
	 * @throws PetalsServiceTechnicalException
	 *             A technical error has occurred.
	 */
	public String getComponentState(final String componentName)
			throws PetalsServiceTechnicalException {

		// The client is fetched before the try, so a missing component surfaces as the getter's
		// technical exception, while a failing getState is rewrapped below.
		final ComponentClient cc = this.getComponentClient(componentName);
		try {

			final String state = cc.getState();

			LOGGER.finest("State: " + state + " for " + componentName
					+ " component recovered");
			return state;
		} catch (ComponentErrorException e) {

			LOGGER.severe("Error occurred during state retrieving for: "
					+ componentName + " component");
			throw new PetalsServiceTechnicalException(e);
		}
	}

	/**
	 * Recovering all the endpoints known by the endpoint registry.
	 * 
	 * @return All the endpoints known by the endpoint registry.
	 * @throws PetalsServiceTechnicalException
	 *             A technical error has occurred.
	 */
	public List<Map<String, Object>> getAllEndpoints() throws PetalsServiceTechnicalException {

		final EndpointRegistryClient erc = this.getEndpointRegistryClient();
		try {

			// Each map describes one endpoint as the registry returns it, and the list is passed
			// through unchanged.
			final List<Map<String, Object>> endpoints = erc.getAllEndpoints();
			LOGGER.finest(endpoints.size()
					+ " endpoints recovered");
			return endpoints;
		} catch (EndpointRegistryServiceErrorException e) {

			LOGGER.severe("Error occurred during endpoints recovering");
			throw new PetalsServiceTechnicalException(e);
		}
	}

	/**
	 * Recovering the state of the service assembly, called 'saName'.
	 * 
	 * @param saName
	 *            The service assembly's name.
	 * @return The service assembly's state.
	 * @throws PetalsServiceTechnicalException
	 *             A technical error has occurred.
	 */
	public String getServiceAssemblyState(final String saName)
			throws PetalsServiceTechnicalException {

		final DeploymentServiceClient dsc = this.getDeploymentServiceClient();
		try {

			// No deployed check is made first, so whatever the deployment service does for an
			// unknown name is returned, or thrown and rewrapped, as is.
			final String state = dsc.getState(saName);

			LOGGER.finest("State: " + state + " for " + saName
					+ " service assembly recovered");
			return state;
		} catch (DeploymentServiceErrorException e) {

			LOGGER.severe("Error occurred during state retrieving for: "
					+ saName + " component");
			throw new PetalsServiceTechnicalException(e);
		}
	}

	/**
	 * Recovering configuration of a component to install.
	 * 
	 * @param fileURL
	 *            The file's URL of the component to install.
	 * @return A map representing the configuration of a component to install.
	 * @throws PetalsServiceTechnicalException
	 *             A technical error has occurred.
	 */
	public Map<MBeanAttributeInfo, Object> getComponentConfiguration(
			final URL fileURL) throws PetalsServiceTechnicalException {

		// Assigned on every path that reaches the return: either from the configuration client, or
		// as an empty map when RuntimeOperationsException is raised.
		Map<MBeanAttributeInfo, Object> attributes;
		final InstallationServiceClient isc = this.getInstallationServiceClient();
		try {

			// Retrieve the installer component client for the given URL.
			final InstallerComponentClient icc = isc.loadNewInstaller(fileURL);
			// A null installer client is a technical failure, and nothing is recorded in
			// loadedInstaller in that case.
			if (icc == null) {

				LOGGER.warning("Component installer for: " + fileURL + " not correctly loaded");
				throw new PetalsServiceTechnicalException("Component installer for: " + fileURL + 
						" not correctly loaded");
			}
			
			LOGGER.info("Component installer for: " + fileURL + " correctly loaded");

			// Records the installer MBean's name key property; for example, an ObjectName whose
			// name key is X stores X. It is set before the attributes are read, so it stays
			// updated even when reading them fails, and the installer is not unloaded by this
			// method.
			this.loadedInstaller = icc.getMBeanName().getKeyProperty("name");
			
			try
			{
				// Retrieve the configuration installer client.
				final ConfigurationInstallerComponentClient cicc = icc.getConfigurationInstallerClient();
				attributes = cicc.getAttributes();
			}
			catch ( final AttributeErrorException e )
			{
				LOGGER.severe( "Error occurred during the getting of client installer configuration for: " + fileURL );
				throw new PetalsServiceTechnicalException( e );
			}
			catch ( final PerformActionErrorException e )
			{
				LOGGER.severe( "Error occurred during the getting of client installer configuration for: " + fileURL );
				throw new PetalsServiceTechnicalException( e );
			}
			catch ( RuntimeOperationsException e )
			{
				// RuntimeOperationsException, the JMX runtime exception wrapper, is treated as
				// having no configuration. It yields an empty map, which makes installComponent
				// skip setting attributes.
				attributes = new HashMap<MBeanAttributeInfo, Object>();
			}
			LOGGER.finest(attributes.size()
						+ " attributes recovered for: " + fileURL + " component configuration");

		} catch (InstallationServiceErrorException e) {

			LOGGER.severe("Error occurred during component configuration getting");
			throw new PetalsServiceTechnicalException(e);
		}

		return attributes;
	}

	/**
	 * Recover the WSDL document for the given 'serviceName' and 'endpointName'.
	 * 
	 * @param serviceName
	 *            The service of the future document.
	 * @param endpointName
	 *            The endpoint of the future document.
	 * @return the WSDL document of the endpoint corresponding to the 'serviceName' and the 'endpointName'
	 *         parameters, or null if one of them is null or empty.
	 * @throws PetalsServiceTechnicalException
	 *         A technical error has occurred.
	 */
	public String getDocument(final String serviceName, final String endpointName)
			throws PetalsServiceTechnicalException {

		// Both names must be non-null and non-empty. For example, ("svc", "") skips the registry
		// call and returns null, while a name made only of spaces still passes the check.
		if (serviceName != null && !serviceName.equals("") && endpointName != null
				&& !endpointName.equals("")) {

			final EndpointRegistryClient erc = this.getEndpointRegistryClient();
			try {

				// Returns the registry's description string unchanged for this service and
				// endpoint pair.
				return erc.getDescription(serviceName, endpointName);
			} catch (EndpointRegistryServiceErrorException e) {

				LOGGER.severe("Error occurred during document getting of "
						+ serviceName + endpointName + " [service/endpoint]");
				throw new PetalsServiceTechnicalException(e);
			}
		}

		return null;
	}

	/**
	 * Getting the name of the last loaded installer.
	 * 
	 * @return the name of the last loaded installer.
	 */
	public String getLoadedInstaller() {

		// Null until getComponentConfiguration has read an installer name. installComponent and
		// uninstallComponent never clear or change it.
		return this.loadedInstaller;
	}

	/**
	 * Getting all the MBean attributes values.
	 * 
	 * @param componentName
	 *            The component's name.
	 * @return Returns All the MBean attributes values.
	 * @throws PetalsServiceTechnicalException
	 *             A technical error has occurred.
	 */
	public Map<MBeanAttributeInfo, Object> recoverRuntimeAttributes(final String componentName)
			throws PetalsServiceTechnicalException {

		// Starts as null, but every normal return has it assigned, because a missing client or a
		// failing read throws before the return.
		Map<MBeanAttributeInfo, Object> attributes = null;
		final RuntimeConfigurationComponentClient rccc = this.getRuntimeConfigurationComponentClient(componentName);

		if (rccc != null) {

			try {

				// Reads the current runtime configuration values from the component's
				// configuration MBean, keyed by attribute metadata. The map is returned unchanged.
				attributes = rccc.getConfigurationMBeanAttributes();
			} catch (RuntimeConfigurationErrorException e) {

				LOGGER.severe("Error occurred during runtime attributes recovering for: "
						+ componentName);
				throw new PetalsServiceTechnicalException(e);
			} catch (PerformActionErrorException e) {

				LOGGER.severe("Error occurred during runtime attributes recovering for: "
						+ componentName);
				throw new PetalsServiceTechnicalException(e);
			}

			LOGGER.finest(attributes.size()
					+ " runtime attributes recovered for: " + componentName);
		} else {

			LOGGER.warning("Runtime configuration component client not corretly recovered for: "
					+ componentName);
			throw new PetalsServiceTechnicalException("Runtime configuration component client not corretly recovered for: "
							+ componentName);
		}

		return attributes;
	}

	/**
	 * Setting attributes for corresponding component.
	 * 
	 * @param attributes
	 *            The new runtime attributes for the component, called 'componentName'.
	 * @param componentName
	 *            The component's name.
	 * @throws PetalsServiceTechnicalException
	 *             A technical error has occurred.
	 */
	public void setRuntimeAttributes(final Map<MBeanAttributeInfo, Object> attributes,
			final String componentName) throws PetalsServiceTechnicalException {

		final RuntimeConfigurationComponentClient rccc = this.getRuntimeConfigurationComponentClient(componentName);

		// Set the runtime attributes
		if (rccc != null) {

			try {

				// All entries go to the client in one call, with no comparison against what
				// recoverRuntimeAttributes returned.
				rccc.setAttributes(attributes);
				LOGGER.finest(attributes.size()
						+ " runtime attributes set for: " + componentName + " component");
			} catch (RuntimeConfigurationErrorException e) {

				LOGGER.severe("Error occurred during runtime attributes setting for: "
						+ componentName);
				throw new PetalsServiceTechnicalException(e);
			} catch (PerformActionErrorException e) {

				LOGGER.severe("Error occurred during runtime attributes setting for: "
						+ componentName);
				throw new PetalsServiceTechnicalException(e);
			}
		} else {

			LOGGER.warning("Runtime configuration component client not corretly recovered for: "
					+ componentName);
			throw new PetalsServiceTechnicalException("Runtime configuration component client not corretly recovered for: "
							+ componentName);
		}
	}

	/**
	 * Force the unloading of the installer, called 'componentName'.
	 * 
	 * @param componentName
	 *            The component's name.
	 * @return Result of the force unload installer action.
	 * @throws PetalsServiceTechnicalException
	 *             A technical error has occurred.
	 */
	public boolean forceUnloadInstaller(final String componentName)
			throws PetalsServiceTechnicalException {

		final InstallationServiceClient isc = this.getInstallationServiceClient();

		if (isc != null) {

			try {

				// The forced unload result is a boolean; false is returned to the caller, not
				// thrown.
				final boolean result = isc.forceUnloadInstaller(componentName);

				LOGGER.finest("Result: " + result
						+ " for the force unload installer action on " + componentName
						+ " component");
				return result;
			} catch (InstallationServiceErrorException e) {

				LOGGER.severe("Error occurred during the force unload installer action on "
						+ componentName + " component");
				throw new PetalsServiceTechnicalException(e);
			}
		} else {

			LOGGER.warning("Installation service client not correctly recovered for "
					+ componentName + " component");
			throw new PetalsServiceTechnicalException("Installation service client not correctly recovered for "
							+ componentName + " component");
		}
	}

	/**
	 * Force the undeployment of the service assembly, called 'saName'.
	 * 
	 * @param saName
	 *            The service assembly's name.
	 * @return Result of the force undeploy service assembly action.
	 * @throws PetalsServiceTechnicalException
	 *             A technical error has occurred.
	 */
	public boolean forceUnDeploy(final String saName) throws PetalsServiceTechnicalException {

		final DeploymentServiceClient dsc = this.getDeploymentServiceClient();

		if (dsc != null) {

			try {

				// A false result is returned to the caller here, whereas
				// uninstallAllServiceAssemblies uses the same client call to filter out assemblies
				// that were not undeployed.
				final boolean result = dsc.forceUndeploy(saName);

				LOGGER.finest("Result: " + result
						+ " for force undeploy action of " + saName + " service assembly");
				return result;
			} catch (DeploymentServiceErrorException e) {

				LOGGER.severe("Error occurred during the force undeploy action of "
						+ saName + " service assembly");
				throw new PetalsServiceTechnicalException(e);
			}
		} else {

			LOGGER.warning("Deployment service client not correctly recovered for "
					+ saName + " service assembly");
			throw new PetalsServiceTechnicalException("Deployment service client not correctly recovered for "
							+ saName + " service assemblyt");
		}
	}

	/**
	 * Disconnect the JMX client.
	 * 
	 * @throws Throwable
	 *             If something wrong happened.
	 */
	@Override
	protected void finalize() throws Throwable {

		// Runs only when the garbage collector finalizes the instance, so the timing is not under
		// the caller's control. jmxClient must be non-null by then or this call throws.
		this.jmxClient.disconnect();

		LOGGER.finest("JMX Client correctly disconnected for "
				+ this.hostname + "/" + this.port + " [host/port] server");

		// Reached only when disconnect does not throw.
		super.finalize();
	}

	/**
	 * Reconnect the JMX client and remember the connection parameters.
	 * 
	 * @param hostname
	 *            The server's host name.
	 * @param port
	 *            The server's port.
	 * @param login
	 *            The login.
	 * @param password
	 *            The password.
	 * @throws PetalsServiceTechnicalException
	 *             A technical error has occurred.
	 */
	public void reInitializeConnection(final String hostname, final Integer port,
			final String login, final String password)
			throws PetalsServiceTechnicalException {

		final JMXClient client = ConnectionHelper.connect(hostname, port, login, password, true);
		// On a null client, the old client and the stored parameters stay in place, so later
		// reconnects still use the previous server.
		if (client == null) {

			LOGGER.warning("JMX Client not correctly reinitialized for "
					+ hostname + "/" + port + " [host/port] server");
			throw new PetalsServiceTechnicalException("JMX Client not correctly reinitialized for "
					+ hostname + "/" + port + " [host/port] server");
		}
		// Fields are replaced only after a successful connect, which keeps jmxClient and the
		// stored parameters describing the same server.
		this.jmxClient = client;
		this.hostname = hostname;
		this.port = port;
		this.login = login;
		this.password = password;

		LOGGER.finest("JMX Client correclty reinitialized for "
				+ this.hostname + "/" + this.port + " [host/port] server");
	}

	public String getHostname() {

		return this.hostname;
	}

	/**
	 * Changes only the target of later reconnects; the current jmxClient keeps its existing
	 * connection.
	 */
	public void setHostname(final String hostname) {

		this.hostname = hostname;
	}

	public Integer getPort() {

		return this.port;
	}

	/**
	 * As with setHostname, the new port takes effect at the next reconnect.
	 */
	public void setPort(final Integer port) {

		this.port = port;
	}

	public String getLogin() {

		return this.login;
	}

	/**
	 * Takes effect only when a private getter or reInitializeConnection next connects.
	 */
	public void setLogin(final String login) {

		this.login = login;
	}

	public String getPassword() {

		return this.password;
	}

	/**
	 * Stored as given and used only for later reconnects.
	 */
	public void setPassword(final String password) {

		this.password = password;
	}

	/**
	 * Getting the JMX component client, reconnecting once on connection error.
	 * 
	 * @param componentName
	 *            The component's name.
	 * @return JMX component client.
	 * @throws PetalsServiceTechnicalException
	 *             A technical error has occurred.
	 */
	private ComponentClient getComponentClient(final String componentName)
			throws PetalsServiceTechnicalException {

		ComponentClient cc = null;

		try {

			// First attempt. A ConnectionErrorException falls through to one reconnect, while
			// missing-component and component errors fail at once, without any retry.
			cc = this.jmxClient.getComponentClient(componentName);
		} catch (ConnectionErrorException e) {

			// Logged at finest only, because the retry below may still succeed.
			LOGGER.finest("Error occurred during the first component client getting action on "
							+ componentName + "component");

			// The new client replaces the field for every later operation, not just this one. It
			// is built from the stored parameters, so those must already have been set by
			// reInitializeConnection or the setters.
			this.jmxClient = ConnectionHelper.connect(this.hostname, this.port,
					this.login, this.password, true);

			// We redo the same action.
			try {

				// There is exactly one retry. Any failure here, including a second connection
				// error, becomes a technical exception.
				cc = this.jmxClient.getComponentClient(componentName);
			} catch (ComponentDoesNotExistException ex) {

				LOGGER.severe("Error occurred during the second component client getting action on "
								+ componentName + "component");
				throw new PetalsServiceTechnicalException(ex);
			} catch (ComponentErrorException ex) {

				LOGGER.severe("Error occurred during the second component client getting action on "
								+ componentName + "component");
				throw new PetalsServiceTechnicalException(ex);
			} catch (ConnectionErrorException ex) {

				LOGGER.severe("Error occurred during the second component client getting action on "
								+ componentName + "component");
				throw new PetalsServiceTechnicalException(ex);
			}

		} catch (ComponentDoesNotExistException e) {

			LOGGER.severe("Error occurred during the first component client getting action on "
					+ componentName + "component");
			throw new PetalsServiceTechnicalException(e);
		} catch (ComponentErrorException e) {

			LOGGER.severe("Error occurred during the first component client getting action on "
					+ componentName + "component");
			throw new PetalsServiceTechnicalException(e);
		}

		// A null from either attempt is also turned into a technical exception, so callers never
		// receive null from this getter.
		if (cc == null) {

			LOGGER.warning("Component client not correclty recovered for "
					+ componentName + " component");
			throw new PetalsServiceTechnicalException("Component client not correclty recovered for "
							+ componentName + " component");
		}

		return cc;
	}

	/**
	 * Getting the JMX admin service client.
	 * 
	 * @return JMX admin service client.
	 * @throws PetalsServiceTechnicalException
	 *             A technical error has occurred.
	 */
	private AdminServiceClient getAdminServiceClient()
			throws PetalsServiceTechnicalException {

		AdminServiceClient asc = null;

		try {

			// Same single-reconnect pattern as getComponentClient. Admin-missing and admin-error
			// exceptions fail immediately, and only a connection error is retried.
			asc = this.jmxClient.getAdminServiceClient();
		} catch (AdminDoesNotExistException e) {

			LOGGER.severe("Error occurred during the first admin service client getting action");
			throw new PetalsServiceTechnicalException(e);
		} catch (AdminServiceErrorException e) {

			LOGGER.severe("Error occurred during the first admin service client getting action");
			throw new PetalsServiceTechnicalException(e);
		} catch (ConnectionErrorException e) {

			LOGGER.finest("Error occurred during the first admin service client getting action");

			this.jmxClient = ConnectionHelper.connect(this.hostname, this.port,
					this.login, this.password, true);

			// We redo the same action.
			try {

				asc = this.jmxClient.getAdminServiceClient();
			} catch (ConnectionErrorException ex) {

				LOGGER.severe("Error occurred during the second admin service client getting action");
				throw new PetalsServiceTechnicalException(ex);
			} catch (AdminDoesNotExistException ex) {

				LOGGER.severe("Error occurred during the second admin service client getting action");
				throw new PetalsServiceTechnicalException(ex);
			} catch (AdminServiceErrorException ex) {

				LOGGER.severe("Error occurred during the second admin service client getting action");
				throw new PetalsServiceTechnicalException(ex);
			}
		}

		// As in the other getters, null is rejected, so the returned client is always non-null.
		if (asc == null) {

			LOGGER.warning("Admin service client not correclty recovered");
			throw new PetalsServiceTechnicalException("Admin service client not correclty recovered");
		}

		return asc;
	}

	/**
	 * Getting the JMX deployment service client.
	 * 
	 * @return JMX deployment service client.
	 * @throws PetalsServiceTechnicalException
	 *             A technical error has occurred.
	 */
	private DeploymentServiceClient getDeploymentServiceClient()
			throws PetalsServiceTechnicalException {

		DeploymentServiceClient dsc = null;

		try {

			// Deployment-specific version of the retry pattern. Only a ConnectionErrorException
			// triggers the reconnect and the second attempt.
			dsc = this.jmxClient.getDeploymentServiceClient();
		} catch (DeploymentServiceDoesNotExistException e) {

			LOGGER.severe("Error occurred during the first deployment service client getting action");
			throw new PetalsServiceTechnicalException(e);
		} catch (DeploymentServiceErrorException e) {

			LOGGER.severe("Error occurred during the first deployment service client getting action");
			throw new PetalsServiceTechnicalException(e);
		} catch (ConnectionErrorException e) {

			LOGGER.finest("Error occurred during the first deployment service client getting action");

			this.jmxClient = ConnectionHelper.connect(this.hostname, this.port,
					this.login, this.password, true);

			// We redo the same action.
			try {

				dsc = this.jmxClient.getDeploymentServiceClient();
			} catch (ConnectionErrorException ex) {

				LOGGER.severe("Error occurred during the second deployment service client getting action");
				throw new PetalsServiceTechnicalException(ex);
			} catch (DeploymentServiceErrorException ex) {

				LOGGER.severe("Error occurred during the second deployment service client getting action");
				throw new PetalsServiceTechnicalException(ex);
			} catch (DeploymentServiceDoesNotExistException ex) {

				LOGGER.severe("Error occurred during the second deployment service client getting action");
				throw new PetalsServiceTechnicalException(ex);
			}
		}

		if (dsc == null) {

			LOGGER.warning("Deployment service client not correclty recovered");
			throw new PetalsServiceTechnicalException("Deployment service client not correclty recovered");
		}

		return dsc;
	}

	/**
	 * Getting the JMX installation service client.
	 * 
	 * @return JMX installation service client.
	 * @throws PetalsServiceTechnicalException
	 *             A technical error has occurred.
	 */
	private InstallationServiceClient getInstallationServiceClient()
			throws PetalsServiceTechnicalException {

		InstallationServiceClient isc = null;

		try {

			// Installation-specific version of the retry pattern. The reconnect also replaces
			// jmxClient for the installer calls that follow in the calling method.
			isc = this.jmxClient.getInstallationServiceClient();
		} catch (InstallationServiceDoesNotExistException e) {

			LOGGER.severe("Error occurred during the first installation service client getting action");
			throw new PetalsServiceTechnicalException(e);
		} catch (InstallationServiceErrorException e) {

			LOGGER.severe("Error occurred during the first installation service client getting action");
			throw new PetalsServiceTechnicalException(e);
		} catch (ConnectionErrorException e) {

			LOGGER.finest("Error occurred during the first installation service client getting action");

			this.jmxClient = ConnectionHelper.connect(this.hostname, this.port,
					this.login, this.password, true);

			// We redo the same action.
			try {

				isc = this.jmxClient.getInstallationServiceClient();
			} catch (ConnectionErrorException ex) {

				LOGGER.severe("Error occurred during the second installation service client getting action");
				throw new PetalsServiceTechnicalException(ex);
			} catch (InstallationServiceErrorException ex) {

				LOGGER.severe("Error occurred during the second installation service client getting action");
				throw new PetalsServiceTechnicalException(ex);
			} catch (InstallationServiceDoesNotExistException ex) {

				LOGGER.severe("Error occurred during the second installation service client getting action");
				throw new PetalsServiceTechnicalException(ex);
			}
		}

		if (isc == null) {

			LOGGER.warning("Installation service client not correclty recovered");
			throw new PetalsServiceTechnicalException("Installation service client not correclty recovered");
		}

		return isc;
	}

	/**
	 * Getting the JMX Petals admin service client.
	 * 
	 * @return Petals JMX admin service client.
	 * @throws PetalsServiceTechnicalException
	 *             A technical error has occurred.
	 */
	private PetalsAdminServiceClient getPetalsAdminServiceClient()
			throws PetalsServiceTechnicalException {

		PetalsAdminServiceClient pasc = null;

		try {

			// Same retry pattern for the Petals admin service, whose client serves getTopology.
			pasc = this.jmxClient.getPetalsAdminServiceClient();
		} catch (PetalsAdminDoesNotExistException e) {

			LOGGER.severe("Error occurred during the first Petals admin service client getting action");
			throw new PetalsServiceTechnicalException(e);
		} catch (PetalsAdminServiceErrorException e) {

			LOGGER.severe("Error occurred during the first Petals admin service client getting action");
			throw new PetalsServiceTechnicalException(e);
		} catch (ConnectionErrorException e) {

			LOGGER.finest("Error occurred during the first Petals admin service client getting action");

			this.jmxClient = ConnectionHelper.connect(this.hostname, this.port,
					this.login, this.password, true);

			// We redo the same action.
			try {

				pasc = this.jmxClient.getPetalsAdminServiceClient();
			} catch (ConnectionErrorException ex) {

				LOGGER.severe("Error occurred during the second Petals admin service client getting action");
				throw new PetalsServiceTechnicalException(ex);
			} catch (PetalsAdminServiceErrorException ex) {

				LOGGER.severe("Error occurred during the second Petals admin service client getting action");
				throw new PetalsServiceTechnicalException(ex);
			} catch (PetalsAdminDoesNotExistException ex) {

				LOGGER.severe("Error occurred during the second Petals admin service client getting action");
				throw new PetalsServiceTechnicalException(ex);
			}
		}

		if (pasc == null) {

			LOGGER.warning("Petals admin service client not correclty recovered");
			throw new PetalsServiceTechnicalException("Petals admin service client not correclty recovered");
		}

		return pasc;
	}

	/**
	 * Getting the JMX endpoint service client.
	 * 
	 * @return Endpoint JMX service client.
	 * @throws PetalsServiceTechnicalException
	 *             A technical error has occurred.
	 */
	private EndpointRegistryClient getEndpointRegistryClient()
			throws PetalsServiceTechnicalException {

		EndpointRegistryClient erc = null;

		try {

			// Same retry pattern for the endpoint registry, shared by getAllEndpoints and
			// getDocument.
			erc = this.jmxClient.getEndpointRegistryClient();
		} catch (EndpointRegistryServiceDoesNotExistException e) {

			LOGGER.severe("Error occurred during the first endpoint registry service client getting action");
			throw new PetalsServiceTechnicalException(e);
		} catch (EndpointRegistryServiceErrorException e) {

			LOGGER.severe("Error occurred during the first endpoint registry service client getting action");
			throw new PetalsServiceTechnicalException(e);
		} catch (ConnectionErrorException e) {

			LOGGER.finest("Error occurred during the first endpoint registry service client getting action");

			this.jmxClient = ConnectionHelper.connect(this.hostname, this.port,
					this.login, this.password, true);

			// We redo the same action.
			try {

				erc = this.jmxClient.getEndpointRegistryClient();
			} catch (EndpointRegistryServiceDoesNotExistException ex) {

				LOGGER.severe("Error occurred during the second endpoint registry service client getting action");
				throw new PetalsServiceTechnicalException(ex);
			} catch (EndpointRegistryServiceErrorException ex) {

				LOGGER.severe("Error occurred during the second endpoint registry service client getting action");
				throw new PetalsServiceTechnicalException(ex);
			} catch (ConnectionErrorException ex) {

				LOGGER.severe("Error occurred during the second endpoint registry service client getting action");
				throw new PetalsServiceTechnicalException(ex);
			}
		}

		if (erc == null) {

			LOGGER.warning("Endpoint registry service client not correclty recovered");
			throw new PetalsServiceTechnicalException("Endpoint registry service client not correclty recovered");
		}

		return erc;
	}

	/**
	 * Getting the JMX runtime configuration component client.
	 * 
	 * @return Runtime configuration JMX component client.
	 * @throws PetalsServiceTechnicalException
	 *             A technical error has occurred.
	 */
	private RuntimeConfigurationComponentClient getRuntimeConfigurationComponentClient(
			final String componentName) throws PetalsServiceTechnicalException {

		RuntimeConfigurationComponentClient rccc = null;

		try {

			// Looked up per component, so the component name is used on both the first and the
			// retried call.
			rccc = this.jmxClient.getRuntimeConfigurationClient(componentName);
		} catch (RuntimeConfigurationDoesNotExistException e) {

			LOGGER.severe("Error occurred during the first runtime configuration component client getting action for "
							+ componentName + " component");
			throw new PetalsServiceTechnicalException(e);
		} catch (RuntimeConfigurationErrorException e) {

			LOGGER.severe("Error occurred during the first runtime configuration component client getting action for "
							+ componentName + " component");
			throw new PetalsServiceTechnicalException(e);
		} catch (ConnectionErrorException e) {

			LOGGER.finest("Error occurred during the first runtime configuration component client getting action for "
							+ componentName + " component");

			this.jmxClient = ConnectionHelper.connect(this.hostname, this.port,
					this.login, this.password, true);

			// We redo the same action.
			try {

				rccc = this.jmxClient.getRuntimeConfigurationClient(componentName);
			} catch (RuntimeConfigurationDoesNotExistException ex) {

				LOGGER.severe("Error occurred during the second runtime configuration component client getting action for "
								+ componentName + " component");
				throw new PetalsServiceTechnicalException(ex);
			} catch (RuntimeConfigurationErrorException ex) {

				LOGGER.severe("Error occurred during the second runtime configuration component client getting action for "
								+ componentName + " component");
				throw new PetalsServiceTechnicalException(ex);
			} catch (ConnectionErrorException ex) {

				LOGGER.severe("Error occurred during the second runtime configuration component client getting action for "
								+ componentName + " component");
				throw new PetalsServiceTechnicalException(ex);
			}
		}

		if (rccc == null) {

			LOGGER.warning("Runtime configuration component client not correclty recovered for "
					+ componentName + " component");
			throw new PetalsServiceTechnicalException("Runtime configuration component client not correclty recovered for "
							+ componentName + " component");
		}

		return rccc;
	}

	/**
	 * Undeploy all service assemblies, then stop, shutdown and uninstall all components of the Petals node.
	 * 
	 * @return All the Petals component uninstalled.
	 * @throws PetalsServiceTechnicalException
	 *             A technical error has occurred.
	 */
	public List<String> uninstallAllComponents()
			throws PetalsServiceTechnicalException {

		// The installation and deployment clients, then the admin client, are all obtained before
		// anything changes. Failing to reach any of them aborts with nothing undeployed or
		// stopped.
		final InstallationServiceClient isc = this.getInstallationServiceClient();
		if (isc == null) {

			LOGGER.warning("Installation service client not correctly recovered");
			throw new PetalsServiceTechnicalException("Installation service client not correctly recovered");
		}

		final DeploymentServiceClient dsc = this.getDeploymentServiceClient();
		if (dsc == null) {

			LOGGER.warning("Deployment service client not correctly recovered");
			throw new PetalsServiceTechnicalException("Deployment service client not correctly recovered");
		}

		final List<String> uninstalledComponents = new ArrayList<String>();

		try {

			final AdminServiceClient asc = this.getAdminServiceClient();
			if (asc == null) {

				LOGGER.warning("Admin service client not correctly recovered");
				throw new PetalsServiceTechnicalException("Admin service client not correctly recovered");
			}

			// The component list is taken before any assembly is undeployed. A null array from
			// either call is skipped rather than causing a failure.
			final ObjectName[] bcs = asc.getBindingComponents();
			final ObjectName[] ses = asc.getEngineComponents();

			final List<ObjectName> components = new ArrayList<ObjectName>();

			if (bcs != null) {

				LOGGER.finest(bcs.length
						+ " binding components recovered");
				components.addAll(Arrays.asList(bcs));
			}

			if (ses != null) {

				LOGGER.finest(ses.length
						+ " service engines recovered");
				components.addAll(Arrays.asList(ses));
			}

			// Assemblies are undeployed before any component is stopped or shut down, and the true
			// argument is passed to the deployment service unchanged.
			final String[] undeployedSas = dsc.undeployAllServiceAssemblies(true);

			// The list is built only when FINEST is loggable. For assemblies a and b, it logs
			// "[a,b,] service assemblies undeployed", trailing comma included.
			if (LOGGER.isLoggable(Level.FINEST)) {

				final StringBuilder builder = new StringBuilder("[");

				for (final String undeployedSa : undeployedSas) {

					builder.append(undeployedSa).append(",");
				}

				builder.append("] service assemblies undeployed");
				LOGGER.finest(builder.toString());
			}

			if (components != null) {

				for (final ObjectName component : components) {

					// The component name is the ObjectName's name key property, the same key that
					// getComponentConfiguration reads from the installer MBean.
					final String componentName = component.getKeyProperty("name");
					// A failure to obtain this client throws out of the whole method, whereas a
					// lifecycle failure below is only logged.
					final ComponentClient cc = this.getComponentClient(componentName);

					LOGGER.finest("Component client correctly recovered for "
							+ componentName + " component");

					try {

						// Started components get stop then shutdown, Stopped ones get only
						// shutdown, and any other state is left as is. For example, Started A,
						// Stopped B and Shutdown C lead to A stopped and shut down, B shut down,
						// and C untouched.
						if ("Started".equals(cc.getState())) {

							cc.stop();

							LOGGER.finest(componentName
									+ " component correctly stopped");

							cc.shutdown();

							LOGGER.finest(componentName
									+ " component correctly shutdown");

						} else if ("Stopped".equals(cc.getState())) {

							cc.shutdown();

							LOGGER.finest(componentName
									+ " component correctly shutdown");
						}
					} catch (ComponentErrorException e) {

						// Logged and skipped so the remaining components are still processed; the
						// installation service call below then handles this component along with
						// the rest.
						LOGGER.severe("Error occurred during uninstall all components action, unable to uninstall component: "
										+ componentName + e);
					}

				}
			}

			// Uninstallation is delegated in one call after every component has been handled, and
			// the names it returns become the result list.
			final String[] ucs = isc.uninstallAllComponents();

			// Stays null unless FINEST is loggable, and each append below sits behind the same
			// check.
			StringBuilder builder = null;

			if (LOGGER.isLoggable(Level.FINEST)) {

				builder = new StringBuilder("[");
			}

			for (final String uc : ucs) {

				uninstalledComponents.add(uc);

				if (LOGGER.isLoggable(Level.FINEST)) {

					builder.append(uc).append(",");
				}
			}

			if (LOGGER.isLoggable(Level.FINEST)) {

				builder.append("] component uninstalled");
				LOGGER.finest(builder.toString());
			}

			return uninstalledComponents;
		} catch (InstallationServiceErrorException e) {

			LOGGER.severe("Error occurred during uninstall all component action");
			throw new PetalsServiceTechnicalException(e);
		} catch (AdminServiceErrorException e) {

			LOGGER.severe("Error occurred during uninstall all component action");
			throw new PetalsServiceTechnicalException(e);
		} catch (DeploymentServiceErrorException e) {

			LOGGER.severe("Error occurred during uninstall all component action");
			throw new PetalsServiceTechnicalException(e);
		}
	}

	/**
	 * Unload all component installers.
	 * 
	 * @return All the component installers unloaded
	 * @throws PetalsServiceTechnicalException
	 *             A technical error has occurred.
	 */
	public List<String> unloadAllInstallers()
			throws PetalsServiceTechnicalException {

		final InstallationServiceClient isc = this.getInstallationServiceClient();
		if (isc == null) {

			LOGGER.warning("Installation service client not correctly recovered");
			throw new PetalsServiceTechnicalException("Installation service client not correctly recovered");
		}

		String[] results = null;

		final List<String> unloadedInstallers = new ArrayList<String>();

		try {

			// true is handed to the installation service unchanged. Any installer names it returns
			// are copied into the result, and a null array gives an empty list.
			results = isc.unloadAllInstallers(true);
		} catch (InstallationServiceErrorException e) {

			LOGGER.severe("Error occurred during unload all installers");
			throw new PetalsServiceTechnicalException(e);
		}

		StringBuilder builder = null;

		// With FINEST on, installers p and q are logged as "[p,q,] installers unloaded".
		if (LOGGER.isLoggable(Level.FINEST)) {

			builder = new StringBuilder("[");
		}

		if (results != null) {

			for (final String result : results) {

				unloadedInstallers.add(result);

				if (LOGGER.isLoggable(Level.FINEST)) {

					builder.append(result).append(",");
				}
			}

		}

		if (LOGGER.isLoggable(Level.FINEST)) {

			builder.append("] installers unloaded");
			LOGGER.finest(builder.toString());
		}

		return unloadedInstallers;
	}

	/**
	 * Uninstall all shared libraries.
	 * 
	 * @return All the shared libraries uninstalled
	 * @throws PetalsServiceTechnicalException
	 *             A technical error has occurred.
	 */
	public List<String> uninstallAllSharedLibraries()
			throws PetalsServiceTechnicalException {

		final InstallationServiceClient isc = this.getInstallationServiceClient();
		if (isc == null) {

			LOGGER.warning("Installation service client not correctly recovered");
			throw new PetalsServiceTechnicalException("Installation service client not correctly recovered");
		}

		String[] results = null;

		final List<String> uninstalledSharedLibraries = new ArrayList<String>();

		try {

			// Uninstalls every library in a single call. A null result gives an empty list, and
			// with FINEST on, libraries x and y are logged as "[x,y,] shared libraries
			// uninstalled".
			results = isc.uninstallAllSharedLibrary();
		} catch (InstallationServiceErrorException e) {

			LOGGER.severe("Error occurred during uninstall all libraries");
			throw new PetalsServiceTechnicalException(e);
		}

		StringBuilder builder = null;

		if (LOGGER.isLoggable(Level.FINEST)) {

			builder = new StringBuilder("[");
		}

		if (results != null) {

			for (final String result : results) {

				uninstalledSharedLibraries.add(result);

				if (LOGGER.isLoggable(Level.FINEST)) {

					builder.append(result).append(",");
				}
			}

		}

		if (LOGGER.isLoggable(Level.FINEST)) {

			builder.append("] shared libraries uninstalled");
			LOGGER.finest(builder.toString());
		}

		return uninstalledSharedLibraries;
	}

	/**
	 * Force-undeploys each deployed assembly one by one and returns only the names whose
	 * forceUndeploy returned true; with a, b and c where b returns false, the result is [a, c]. A
	 * DeploymentServiceErrorException on any assembly ends the loop and discards the partial list,
	 * although earlier undeployments have already taken effect. Components are left untouched.
	 */
	public List<String> uninstallAllServiceAssemblies()
			throws PetalsServiceTechnicalException {

		final DeploymentServiceClient dsc = this.getDeploymentServiceClient();
		if (dsc == null) {

			LOGGER.warning("Deployment service client not correctly recovered");
			throw new PetalsServiceTechnicalException("Deployment service client not correctly recovered");
		}
		final List<String> uninstalledServiceAssemblies = new ArrayList<String>();

		String[] sas = null;

		try {

			sas = dsc.getDeployedServiceAssemblies();

			StringBuilder builder = null;

			if (LOGGER.isLoggable(Level.FINEST)) {

				builder = new StringBuilder("[");
			}

			if (sas != null) {

				for (final String sa : sas) {

					// A false result simply leaves the name out of the list and out of the log
					// line; it does not stop the loop.
					if (dsc.forceUndeploy(sa)) {

						uninstalledServiceAssemblies.add(sa);

						if (LOGGER.isLoggable(Level.FINEST)) {

							builder.append(sa).append(",");
						}

					}

				}
			}

			if (LOGGER.isLoggable(Level.FINEST)) {

				builder.append("] service assemblies uninstalled");
				LOGGER.finest(builder.toString());
			}

			return uninstalledServiceAssemblies;
		} catch (DeploymentServiceErrorException e) {

			LOGGER.severe("Error occurred during uninstall all service assemblies");
			throw new PetalsServiceTechnicalException(e);
		}
	}

	/**
	 * Returns the logging levels the logger service reports, also listing them in one finest log
	 * line when that level is enabled.
	 */
	public String[] getAllLevels() throws PetalsServiceTechnicalException {

		final LoggerServiceClient lsc = this.getLoggerServiceClient();
		if (lsc == null) {

			LOGGER.warning("Logger service client not correctly recovered");
			throw new PetalsServiceTechnicalException("Logger service client not correctly recovered");
		} else {

			try {

				// The array is returned as received, so its order is the logger service's own.
				final String[] loggerLevels = lsc.getAllLevels();

				if (LOGGER.isLoggable(Level.FINEST)) {

					final StringBuilder builder = new StringBuilder();
					builder.append("[");

					for (final String loggerLevel : loggerLevels) {

						builder.append(loggerLevel).append(",");
					}

					builder.append("] logger levels retrieved");
					LOGGER.finest(builder.toString());
				}

				return loggerLevels;
			} catch (LoggerServiceErrorException e) {

				LOGGER.severe("Error occurred during logger levels retrieving");
				throw new PetalsServiceTechnicalException(e);
			}
		}
	}

	/**
	 * Returns the level the logger service reports for the given logger name. Nothing is cached,
	 * so each call queries the service.
	 */
	public String getLevelForLogger(final String logger) throws PetalsServiceTechnicalException {

		final LoggerServiceClient lsc = this.getLoggerServiceClient();
		if (lsc == null) {

			LOGGER.warning("Logger service client not correctly recovered");
			throw new PetalsServiceTechnicalException("Logger service client not correctly recovered");
		} else {

			try {

				final String level = lsc.getLevelForLogger(logger);

				LOGGER.finest(logger
						+ " logger have " + level + " for logging level");
				return level;
			} catch (LoggerServiceErrorException e) {

				LOGGER.severe("Error occurred during logging level retrieving for "
						+ logger + " logger");
				throw new PetalsServiceTechnicalException(e);
			}
		}
	}

	/**
	 * Passes the logger and level strings unchanged to the logger service, which decides which
	 * level names it accepts.
	 */
	public void setLoggerLevel(final String logger, final String level)
			throws PetalsServiceTechnicalException {

		final LoggerServiceClient lsc = this.getLoggerServiceClient();

		if (lsc == null) {

			LOGGER.warning("Logger service client not correctly recovered");
			throw new PetalsServiceTechnicalException("Logger service client not correctly recovered");
		} else {

			try {
				lsc.setLevelForLogger(logger, level);

				LOGGER.finest("Set logger level action correctly performed for: "
						+ logger + "/" + level + " [logger/level]");
			} catch (LoggerServiceErrorException e) {

				LOGGER.severe("Error occurred during the set of logger level: "
						+ logger + "/" + level + " [logger/level]");
				throw new PetalsServiceTechnicalException(e);
			}
		}
	}

	/**
	 * Getting the JMX logger service client.
	 * 
	 * @return logger JMX service client.
	 */
	private LoggerServiceClient getLoggerServiceClient()
			throws PetalsServiceTechnicalException {

		LoggerServiceClient lsc = null;

		try {

			// Same single-reconnect pattern as the other getters, shared by the three logger-level
			// operations.
			lsc = this.jmxClient.getLoggerServiceClient();
		} catch (LoggerDoesNotExistException e) {

			LOGGER.severe("Error occurred during the first logger service client getting action");
			throw new PetalsServiceTechnicalException(e);
		} catch (LoggerServiceErrorException e) {

			LOGGER.severe("Error occurred during the first logger service client getting action");
			throw new PetalsServiceTechnicalException(e);
		} catch (ConnectionErrorException e) {

			LOGGER.finest("Error occurred during the first logger service client getting action");

			this.jmxClient = ConnectionHelper.connect(this.hostname, this.port,
					this.login, this.password, true);

			try {

				lsc = this.jmxClient.getLoggerServiceClient();
			} catch (ConnectionErrorException ex) {

				LOGGER.severe("Error occurred during the second logger service client getting action");
				throw new PetalsServiceTechnicalException(ex);
			} catch (LoggerServiceErrorException ex) {

				LOGGER.severe("Error occurred during the second logger service client getting action");
				throw new PetalsServiceTechnicalException(ex);
			} catch (LoggerDoesNotExistException ex) {

				LOGGER.severe("Error occurred during the second logger service client getting action");
				throw new PetalsServiceTechnicalException(ex);
			}
		}

		if (lsc == null) {

			LOGGER.warning("Logger service client not correclty recovered");
			throw new PetalsServiceTechnicalException("Logger service client not correclty recovered");
		} else {

			return lsc;
		}
	}

	/**
	 * Lists the deployed service assemblies for one component through the deployment service and
	 * returns the array unchanged.
	 */
	public String[] getComponentServiceAssembly(final String name) throws PetalsServiceTechnicalException {

		final DeploymentServiceClient dsc = this.getDeploymentServiceClient();

		try {

			final String[] sas = dsc.getDeployedServiceAssembliesForComponent(name);
			LOGGER.finest(sas.length + " service assemblies recovered for ["
					+ name + "] component");
			return sas;
		} catch (DeploymentServiceErrorException e) {

			LOGGER.severe("Error occurred during service assemblies recovery for ["
					+ name + "] component");
			throw new PetalsServiceTechnicalException(e);
		}
	}

	/**
	 * Unlike the other operations, this calls jmxClient directly instead of going through a
	 * private getter, so a connection error is rewrapped at once without a reconnect attempt. A
	 * null array gives a new empty ArrayList, while otherwise Arrays.asList wraps the array in a
	 * fixed-size list that callers cannot add to.
	 */
	public List<String> getLoadedComponentInstallers()
			throws PetalsServiceTechnicalException {

		String[] lcis;

		try {

			lcis = this.jmxClient.getInstallationServiceClient().getInstallers();
		} catch (InstallationServiceErrorException e) {

			LOGGER.severe("Error occurred during the loaded component installers recovering");
			throw new PetalsServiceTechnicalException(e);
		} catch (InstallationServiceDoesNotExistException e) {

			LOGGER.severe("Error occurred during the loaded component installers recovering");
			throw new PetalsServiceTechnicalException(e);
		} catch (ConnectionErrorException e) {

			LOGGER.severe("Error occurred during the loaded component installers recovering");
			throw new PetalsServiceTechnicalException(e);
		}

		if (lcis != null && lcis.length > 0) {

			LOGGER.finest(lcis.length
					+ " loaded component installers recovered");
		} else {

			LOGGER.finest("No loaded component installers recovered");
		}

		return lcis != null ? Arrays.asList(lcis) : new ArrayList<String>();
	}
}
