/*
 * Exercises connecting, reconnecting, the endpoint registry, the topology and logger levels
 * against the shared node. Each test reuses the connected service from NodeTestBase, and the
 * assembly deployed here is removed by the base class afterwards.
 */
package com.sellefen.sa.deployer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.ow2.petals.jmx.JMXClient;

/**
 * The connection, endpoint, topology and log-level jobs, through ConnectionHelper and
 * ManagementServiceJMXImpl, on the stand-in node.
 */
public class NodeServicesTest extends NodeTestBase {

	/**
	 * A qualified name written as {namespace}localName, the form getAllEndpoints and getDocument
	 * use.
	 */
	private static final String SERVICE = "{http://sellefen.com/MyProcess}MyProcessService";

	private static final String ENDPOINT = "MyProcessEndpoint";

	@Test
	public void connectGivesAClientOrNullForAWrongPassword() {
		assertNotNull(ConnectionHelper.connect(HOST, PORT, "petals", "petals", true));
		assertNull(ConnectionHelper.connect(HOST, PORT, "petals", "wrong", true));
	}

	/**
	 * The service is given a closed client and must still install, so it is expected to connect
	 * again by itself.
	 */
	@Test
	public void aDisconnectedClientIsReplacedByANewConnection() throws Exception {
		final JMXClient client = ConnectionHelper.connect(HOST, PORT, "petals", "petals", true);
		client.disconnect();
		this.service.setJmxClient(client);
		this.service.installServiceAssembly(SA_ZIP);
		assertEquals(Arrays.asList(SA), Arrays.asList(this.service.serviceAssembliesInventory()));
	}

	@Test
	public void theDeployedUnitsEndpointsAndTheirWSDLAreListed() throws Exception {
		this.service.installServiceAssembly(SA_ZIP);
		final List<Map<String, Object>> endpoints = this.service.getAllEndpoints();
		assertEquals(1, endpoints.size());
		assertEquals(Map.of("serviceName", SERVICE, "endpointName", ENDPOINT, "interfaceName",
				"{http://sellefen.com/MyProcess}MyProcess", "componentName", "petals-se-bpel"), endpoints.get(0));
		assertTrue(this.service.getDocument(SERVICE, ENDPOINT).contains("<service name=\"MyProcessService\">"));
		// An empty service name yields null, while an unknown endpoint name is a technical error.
		assertNull(this.service.getDocument("", ENDPOINT));
		assertThrows(PetalsServiceTechnicalException.class, () -> this.service.getDocument(SERVICE, "unknown"));
		// Forcing the undeploy also removes the assembly's endpoint from the registry.
		this.service.forceUnDeploy(SA);
		assertEquals(0, this.service.getAllEndpoints().size());
	}

	@Test
	public void theTopologyHoldsTheNode() throws Exception {
		final Set<Map<String, String>> topology = this.service.getTopology(HOST, PORT, "petals", "petals");
		assertEquals(1, topology.size());
		final Map<String, String> node = topology.iterator().next();
		// The port comes back as a string, so it is compared with String.valueOf(PORT).
		assertEquals(Arrays.asList(HOST, String.valueOf(PORT)), Arrays.asList(node.get("host"), node.get("port")));
		assertNotNull(node.get("name"));
	}

	@Test
	public void aLogLevelSetIsReadBack() throws Exception {
		assertTrue(Arrays.asList(this.service.getAllLevels()).contains("FINE"));
		this.service.setLoggerLevel("com.sellefen.sa.deployer.test", "FINE");
		assertEquals("FINE", this.service.getLevelForLogger("com.sellefen.sa.deployer.test"));
		// LOUD is no known level, so setting it is a technical error.
		assertThrows(PetalsServiceTechnicalException.class,
				() -> this.service.setLoggerLevel("com.sellefen.sa.deployer.test", "LOUD"));
	}
}
