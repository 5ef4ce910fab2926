package com.sellefen.sa.deployer;

import java.net.URL;

import org.junit.After;
import org.junit.Before;

/**
 * What the tests on the shared stand-in node have in common: a connected service, and the test
 * assembly undeployed before and after each test.
 */
public abstract class NodeTestBase {

	static final String HOST = "127.0.0.1";

	static final int PORT = 7700;

	static final String SA = "sa-BPEL-MyProcess-provide";

	static final URL SA_ZIP = ClassLoader.getSystemResource("sa-BPEL-MyProcess-provide.zip");

	protected ManagementServiceJMXImpl service;

	@Before
	public void connectWithoutTheAssembly() throws Exception {
		this.service = new ManagementServiceJMXImpl();
		this.service.reInitializeConnection(HOST, PORT, "petals", "petals");
		this.service.forceUnDeploy(SA);
	}

	@After
	public void undeployTheAssembly() throws Exception {
		this.service.forceUnDeploy(SA);
	}
}
