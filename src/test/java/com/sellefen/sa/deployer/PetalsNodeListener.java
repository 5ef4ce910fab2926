package com.sellefen.sa.deployer;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

import petalsnode.PetalsNode;

/**
 * Starts the stand-in Petals node on 127.0.0.1:7700, petals/petals, before the first test, unless
 * a node already answers there.
 */
public class PetalsNodeListener extends RunListener {

	@Override
	public void testRunStarted(final Description description) throws Exception {
		if (ConnectionHelper.connect(NodeTestBase.HOST, NodeTestBase.PORT, "petals", "petals", true) == null) {
			PetalsNode.start(NodeTestBase.PORT, "petals", "petals");
		}
	}
}
