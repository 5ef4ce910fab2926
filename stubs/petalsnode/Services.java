/*
 * Stand-in for a Petals ESB node, not the real host program: see PetalsNode and README.
 */
package petalsnode;

import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.management.JMException;
import javax.management.ObjectName;

/**
 * The management interfaces of the node's MBeans, as the petals-jmx client stand-in calls them.
 * A getter without parameters is an attribute; the other methods are operations.
 */
public interface Services {

	/**
	 * Service assemblies and their lifecycle.
	 */
	interface Deployment {

		/** Deploys the service-assembly zip at the URL, in state Shutdown, and gives its name. */
		String deploy(String saURL) throws Exception;

		/** Starts a Shutdown or Stopped assembly and gives its new state. */
		String start(String saName);

		/** Stops a Started assembly and gives its new state. */
		String stop(String saName);

		/** Shuts a Stopped assembly down and gives its new state. */
		String shutdown(String saName);

		/** Undeploys a Shutdown assembly and gives its name. */
		String undeploy(String saName);

		/** Undeploys an assembly in any state; false for an unknown name. */
		boolean forceUndeploy(String saName);

		/** Undeploys every assembly and gives their names. */
		String[] undeployAllServiceAssemblies(boolean force);

		/** The state of a deployed assembly. */
		String getState(String saName);

		/** Whether the assembly is deployed. */
		boolean isServiceAssemblyDeployed(String saName);

		/** The names of the deployed assemblies. */
		String[] getDeployedServiceAssemblies();

		/** The deployed assemblies with a unit that targets the component. */
		String[] getDeployedServiceAssembliesForComponent(String componentName);
	}

	/**
	 * Component installers and shared libraries.
	 */
	interface Installation {

		/** Loads the installer of the component zip at the URL and gives its MBean name. */
		ObjectName loadNewInstaller(String componentURL) throws Exception;

		/** The installer of a loaded or installed component; null for an unknown one. */
		ObjectName loadInstaller(String componentName) throws JMException;

		/** Unloads a loaded installer. */
		boolean unloadInstaller(String componentName) throws JMException;

		/** Unloads an installer; false where none is loaded. */
		boolean forceUnloadInstaller(String componentName) throws JMException;

		/** Unloads every installer and gives their names. */
		String[] unloadAllInstallers(boolean force) throws JMException;

		/** The component names of the loaded installers. */
		String[] getInstallers();

		/** Uninstalls the components that are shut down and gives their names. */
		String[] uninstallAllComponents() throws JMException;

		/** Installs the shared-library zip at the URL and gives its name. */
		String installSharedLibrary(String slURL) throws Exception;

		/** Uninstalls a shared library; false for an unknown name. */
		boolean uninstallSharedLibrary(String slName);

		/** The names of the installed shared libraries. */
		String[] getInstalledSharedLibraries();

		/** Uninstalls every shared library and gives their names. */
		String[] uninstallAllSharedLibrary();
	}

	/**
	 * The installer of one component.
	 */
	interface Installer {

		/** The configuration MBean's name; null where the descriptor has no parameters. */
		ObjectName getInstallerConfigurationMBean();

		/** Installs the component, in state Shutdown, and gives its MBean name. */
		ObjectName install() throws JMException;

		/** Whether the component is installed. */
		boolean isInstalled();

		/** Uninstalls the component, which must be Shutdown. */
		void uninstall() throws JMException;
	}

	/**
	 * The lifecycle of one installed component.
	 */
	interface Component {

		/** The component's state. */
		String getState();

		/** Starts a Shutdown or Stopped component. */
		void start();

		/** Stops a Started component. */
		void stop();

		/** Shuts a Stopped component down. */
		void shutdown();
	}

	/**
	 * The installed components by type.
	 */
	interface Admin {

		/** The MBean names of the installed binding components. */
		ObjectName[] getBindingComponents();

		/** The MBean names of the installed service engines. */
		ObjectName[] getEngineComponents();
	}

	/**
	 * The endpoints that the deployed service units provide.
	 */
	interface EndpointRegistry {

		/** serviceName, endpointName, interfaceName and componentName of each endpoint. */
		List<Map<String, Object>> getAllEndpoints();

		/** The text of the endpoint's WSDL. */
		String getDescription(String serviceName, String endpointName);
	}

	/**
	 * The domain's nodes.
	 */
	interface PetalsAdmin {

		/** name, host and port of each node. */
		Set<Map<String, String>> retrieveTopology();
	}

	/**
	 * The levels of the node's java.util.logging loggers.
	 */
	interface Logging {

		/** The names of the levels. */
		String[] getAllLevels();

		/** The level in force for the logger. */
		String getLevelForLogger(String logger);

		/** Sets the logger's level; an unknown level is an error. */
		void setLevelForLogger(String logger, String level);
	}
}
