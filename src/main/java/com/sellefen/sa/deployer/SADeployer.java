package com.sellefen.sa.deployer;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Deploys, starts, removes and lists the service assemblies of a Petals node. Each call opens
 * its own connection to the node with the login and password petals/petals.
 */
public final class SADeployer {

	/**
	 * The BPEL engine, the component that getRunningBPELs looks for.
	 */
	private static final String BPEL_ENGINE = "petals-se-bpel";

	private SADeployer() {
	}

	private static ManagementServiceJMXImpl connect(final String host, final int port)
			throws PetalsServiceTechnicalException {

		final ManagementServiceJMXImpl service = new ManagementServiceJMXImpl();
		service.reInitializeConnection(host, port, "petals", "petals");
		return service;
	}

	/**
	 * Deploy the service-assembly zip located at 'saURL'.
	 * 
	 * @param host
	 *            The node's host.
	 * @param port
	 *            The node's JMX port.
	 * @param saURL
	 *            The service assembly's URL.
	 * @return Result of the service assembly deployment action.
	 * @throws PetalsServiceTechnicalException
	 *             A technical error has occurred.
	 */
	public static String deploySA(final String host, final int port, final URL saURL)
			throws PetalsServiceTechnicalException {

		return connect(host, port).installServiceAssembly(saURL);
	}

	/**
	 * Start the service assembly, called 'saName'.
	 * 
	 * @param host
	 *            The node's host.
	 * @param port
	 *            The node's JMX port.
	 * @param saName
	 *            The service assembly's name.
	 * @throws PetalsServiceFunctionalException
	 *             The assembly is not deployed, or already started.
	 * @throws PetalsServiceTechnicalException
	 *             A technical error has occurred.
	 */
	public static void startSA(final String host, final int port, final String saName)
			throws PetalsServiceTechnicalException, PetalsServiceFunctionalException {

		connect(host, port).startServiceAssembly(saName);
	}

	/**
	 * Bring the service assembly, called 'saName', down from whatever state it is in, then
	 * undeploy it.
	 * 
	 * @param host
	 *            The node's host.
	 * @param port
	 *            The node's JMX port.
	 * @param saName
	 *            The service assembly's name.
	 * @return Result of the service assembly uninstall action.
	 * @throws PetalsServiceFunctionalException
	 *             A functional error has occurred.
	 * @throws PetalsServiceTechnicalException
	 *             The assembly is not deployed, or a technical error has occurred.
	 */
	public static String uninstallServiceAssembly(final String host, final int port, final String saName)
			throws PetalsServiceTechnicalException, PetalsServiceFunctionalException {

		final ManagementServiceJMXImpl service = connect(host, port);
		if ("Started".equals(service.getServiceAssemblyState(saName))) {

			service.stopServiceAssembly(saName);
		}
		if ("Stopped".equals(service.getServiceAssemblyState(saName))) {

			service.shutdownServiceAssembly(saName);
		}
		return service.uninstallServiceAssembly(saName);
	}

	/**
	 * Recover the started service assemblies whose units target the BPEL engine.
	 * 
	 * @param host
	 *            The node's host.
	 * @param port
	 *            The node's JMX port.
	 * @return The names of the running BPEL service assemblies.
	 * @throws PetalsServiceTechnicalException
	 *             A technical error has occurred.
	 */
	public static List<String> getRunningBPELs(final String host, final int port)
			throws PetalsServiceTechnicalException {

		final ManagementServiceJMXImpl service = connect(host, port);
		final List<String> running = new ArrayList<String>();
		for (final String saName : service.getComponentServiceAssembly(BPEL_ENGINE)) {

			if ("Started".equals(service.getServiceAssemblyState(saName))) {

				running.add(saName);
			}
		}
		return running;
	}
}
