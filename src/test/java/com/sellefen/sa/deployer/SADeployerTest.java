/*
 * Integration test that deploys and starts a BPEL service assembly on a Petals server at a fixed
 * local address. Before each test it connects to the server and skips the test when the connection
 * yields no result.
 */
package com.sellefen.sa.deployer;

import java.net.URL;

import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;

public class SADeployerTest {
    private String host = "127.0.0.1";
    private int    port = 7700;
    private String saName = "sa-BPEL-MyProcess-provide";

    /**
     * Assume that tests are valid only if Petals' server is
     * available and started.
     */
    @Before
    public void testIfPetalsRunning() {
        Object serverResult = ConnectionHelper
                .connect(this.host, this.port, "petals", "petals", true);

        // A null connection result marks the test as skipped rather than failed.
        Assume.assumeNotNull(serverResult);
    }

    @Test
    public void test() throws PetalsServiceTechnicalException, PetalsServiceFunctionalException {
        try {
            // Removing any earlier copy lets the deploy below run again on the same server.
            SADeployer.uninstallServiceAssembly(this.host, this.port, this.saName);
        } catch (PetalsServiceTechnicalException ex) {
            // it's ok.
        }
        // Loaded from the test classpath; this is null if the zip is not bundled there.
        URL zipUrl = ClassLoader.getSystemResource("sa-BPEL-MyProcess-provide.zip");

        SADeployer.deploySA(this.host, this.port, zipUrl);
        SADeployer.startSA(this.host, this.port, this.saName);
        System.out.println(SADeployer.getRunningBPELs(this.host, this.port));
    }

}
