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

		String deploy(String saURL) throws Exception;

		String start(String saName);

		String stop(String saName);

		String shutdown(String saName);

		String undeploy(String saName);

		boolean forceUndeploy(String saName);

		String[] undeployAllServiceAssemblies(boolean force);

		String getState(String saName);

		boolean isServiceAssemblyDeployed(String saName);

		String[] getDeployedServiceAssemblies();

		String[] getDeployedServiceAssembliesForComponent(String componentName);
	}

	/**
	 * Component installers and shared libraries.
	 */
	interface Installation {

		ObjectName loadNewInstaller(String componentURL) throws Exception;

		ObjectName loadInstaller(String componentName) throws JMException;

		boolean unloadInstaller(String componentName) throws JMException;

		boolean forceUnloadInstaller(String componentName) throws JMException;

		String[] unloadAllInstallers(boolean force) throws JMException;

		String[] getInstallers();

		String[] uninstallAllComponents() throws JMException;

		String installSharedLibrary(String slURL) throws Exception;

		boolean uninstallSharedLibrary(String slName);

		String[] getInstalledSharedLibraries();

		String[] uninstallAllSharedLibrary();
	}

	/**
	 * The installer of one component.
	 */
	interface Installer {

		ObjectName getInstallerConfigurationMBean();

		ObjectName install() throws JMException;

		boolean isInstalled();

		void uninstall() throws JMException;
	}

	/**
	 * The lifecycle of one installed component.
	 */
	interface Component {

		String getState();

		void start();

		void stop();

		void shutdown();
	}

	/**
	 * The installed components by type.
	 */
	interface Admin {

		ObjectName[] getBindingComponents();

		ObjectName[] getEngineComponents();
	}

	/**
	 * The endpoints that the deployed service units provide.
	 */
	interface EndpointRegistry {

		List<Map<String, Object>> getAllEndpoints();

		String getDescription(String serviceName, String endpointName);
	}

	/**
	 * The domain's nodes.
	 */
	interface PetalsAdmin {

		Set<Map<String, String>> retrieveTopology();
	}

	/**
	 * The levels of the node's java.util.logging loggers.
	 */
	interface Logging {

		String[] getAllLevels();

		String getLevelForLogger(String logger);

		void setLevelForLogger(String logger, String level);
	}
}
