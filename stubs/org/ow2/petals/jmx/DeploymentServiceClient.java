/*
 * Stand-in for the petals-jmx client, written from the callers in this project: see README.
 */
package org.ow2.petals.jmx;

import java.net.URL;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

import org.ow2.petals.jmx.exception.DeploymentServiceErrorException;

/**
 * The node's deployment service: service assemblies and their lifecycle.
 */
public class DeploymentServiceClient extends MBeanClient<DeploymentServiceErrorException> {

	DeploymentServiceClient(final MBeanServerConnection connection, final ObjectName name) {
		super(connection, name, DeploymentServiceErrorException::new);
	}

	/**
	 * Deploys the service-assembly zip at the given URL, in state Shutdown.
	 * 
	 * @return The deployed assembly's name.
	 */
	public String deploy(final URL saURL) throws DeploymentServiceErrorException {
		return (String) this.invoke("deploy", saURL.toString());
	}

	/**
	 * Undeploys a shut down assembly.
	 * 
	 * @return The undeployed assembly's name.
	 */
	public String undeploy(final String saName) throws DeploymentServiceErrorException {
		return (String) this.invoke("undeploy", saName);
	}

	/**
	 * Undeploys an assembly whatever its state.
	 * 
	 * @return false where no such assembly is deployed.
	 */
	public boolean forceUndeploy(final String saName) throws DeploymentServiceErrorException {
		return (Boolean) this.invoke("forceUndeploy", saName);
	}

	/**
	 * Undeploys every assembly.
	 * 
	 * @return The names of the undeployed assemblies.
	 */
	public String[] undeployAllServiceAssemblies(final boolean force) throws DeploymentServiceErrorException {
		return (String[]) this.invoke("undeployAllServiceAssemblies", force);
	}

	/**
	 * @return The new state, Started.
	 */
	public String start(final String saName) throws DeploymentServiceErrorException {
		return (String) this.invoke("start", saName);
	}

	/**
	 * @return The new state, Stopped.
	 */
	public String stop(final String saName) throws DeploymentServiceErrorException {
		return (String) this.invoke("stop", saName);
	}

	/**
	 * @return The new state, Shutdown.
	 */
	public String shutdown(final String saName) throws DeploymentServiceErrorException {
		return (String) this.invoke("shutdown", saName);
	}

	/**
	 * @return The state of a deployed assembly.
	 */
	public String getState(final String saName) throws DeploymentServiceErrorException {
		return (String) this.invoke("getState", saName);
	}

	/**
	 * @return Whether the assembly is deployed.
	 */
	public boolean isServiceAssemblyDeployed(final String saName) throws DeploymentServiceErrorException {
		return (Boolean) this.invoke("isServiceAssemblyDeployed", saName);
	}

	/**
	 * @return The names of the deployed assemblies.
	 */
	public String[] getDeployedServiceAssemblies() throws DeploymentServiceErrorException {
		return (String[]) this.invoke("getDeployedServiceAssemblies");
	}

	/**
	 * @return The names of the deployed assemblies with a unit that targets the component.
	 */
	public String[] getDeployedServiceAssembliesForComponent(final String componentName)
			throws DeploymentServiceErrorException {
		return (String[]) this.invoke("getDeployedServiceAssembliesForComponent", componentName);
	}
}
