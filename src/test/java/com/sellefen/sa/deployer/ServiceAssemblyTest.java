/*
 * Checks the assembly jobs of SADeployer, each opening its own connection, against the lifecycle
 * rules of ManagementServiceJMXImpl, with this.service reading back the states on a separate
 * connection. The base class undeploys the test assembly before and after each test, so every test
 * starts with it absent.
 */
package com.sellefen.sa.deployer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * The service-assembly jobs, through SADeployer and ManagementServiceJMXImpl, on the stand-in node.
 */
public class ServiceAssemblyTest extends NodeTestBase {

	/**
	 * Wraps the inventory array in a list so contains can be used.
	 */
	private List<String> deployed() throws PetalsServiceTechnicalException {
		return Arrays.asList(this.service.serviceAssembliesInventory());
	}

	@Test
	public void deploySAListsTheAssemblyShutdown() throws Exception {
		// deploySA answers the assembly's name, and the assembly starts out Shutdown.
		assertEquals(SA, SADeployer.deploySA(HOST, PORT, SA_ZIP));
		assertTrue(this.deployed().contains(SA));
		assertEquals("Shutdown", this.service.getServiceAssemblyState(SA));
	}

	@Test
	public void startSAStartsIt() throws Exception {
		SADeployer.deploySA(HOST, PORT, SA_ZIP);
		SADeployer.startSA(HOST, PORT, SA);
		assertEquals("Started", this.service.getServiceAssemblyState(SA));
	}

	@Test
	public void uninstallServiceAssemblyRemovesAStartedOneSoThatItDeploysAgain() throws Exception {
		SADeployer.deploySA(HOST, PORT, SA_ZIP);
		SADeployer.startSA(HOST, PORT, SA);
		// From Started, uninstallServiceAssembly goes through stop and shutdown before it
		// undeploys, so the assembly can be deployed again; a third call on an undeployed assembly
		// is a technical error.
		SADeployer.uninstallServiceAssembly(HOST, PORT, SA);
		assertFalse(this.deployed().contains(SA));
		assertEquals(SA, SADeployer.deploySA(HOST, PORT, SA_ZIP));
		SADeployer.uninstallServiceAssembly(HOST, PORT, SA);
		assertThrows(PetalsServiceTechnicalException.class, () -> SADeployer.uninstallServiceAssembly(HOST, PORT, SA));
	}

	@Test
	public void getRunningBPELsListsTheStartedAssembliesOnly() throws Exception {
		SADeployer.deploySA(HOST, PORT, SA_ZIP);
		SADeployer.startSA(HOST, PORT, SA);
		assertEquals(Arrays.asList(SA), SADeployer.getRunningBPELs(HOST, PORT));
		// Once the assembly is stopped it is no longer listed, though it is still deployed.
		this.service.stopServiceAssembly(SA);
		assertEquals(Arrays.asList(), SADeployer.getRunningBPELs(HOST, PORT));
	}

	@Test
	public void theServiceFollowsTheLifecycleRules() throws Exception {
		assertThrows(PetalsServiceFunctionalException.class, () -> this.service.startServiceAssembly(SA));
		this.service.installServiceAssembly(SA_ZIP);
		assertThrows(PetalsServiceFunctionalException.class, () -> this.service.stopServiceAssembly(SA));
		this.service.startServiceAssembly(SA);
		assertThrows(PetalsServiceFunctionalException.class, () -> this.service.startServiceAssembly(SA));
		assertThrows(PetalsServiceFunctionalException.class, () -> this.service.shutdownServiceAssembly(SA));
		this.service.stopServiceAssembly(SA);
		assertEquals("Stopped", this.service.getServiceAssemblyState(SA));
		// Undeploying a Stopped assembly is a technical error, unlike the wrong lifecycle steps
		// above, which are functional.
		assertThrows(PetalsServiceTechnicalException.class, () -> this.service.uninstallServiceAssembly(SA));
		this.service.shutdownServiceAssembly(SA);
		this.service.uninstallServiceAssembly(SA);
		assertThrows(PetalsServiceFunctionalException.class, () -> this.service.shutdownServiceAssembly(SA));
		this.service.installServiceAssembly(SA_ZIP);
		this.service.startServiceAssembly(SA);
		// A forced undeploy removes even a started assembly and answers true; the second call
		// finds nothing and answers false.
		assertTrue(this.service.forceUnDeploy(SA));
		assertFalse(this.service.forceUnDeploy(SA));
	}

	@Test
	public void aFailedReconnectionKeepsThePreviousClient() throws Exception {
		assertThrows(PetalsServiceTechnicalException.class,
				() -> this.service.reInitializeConnection(HOST, PORT, "petals", "wrong"));
		// Passes if this call throws nothing, showing that the failed reconnection kept the
		// earlier client working.
		this.deployed();
	}
}
