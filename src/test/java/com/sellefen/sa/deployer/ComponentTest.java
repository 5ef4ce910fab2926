/*
 * Exercises components, installers and shared libraries on the node shared by every NodeTestBase
 * subclass, installing sample zips taken from the class path and checking the states, inventories
 * and configuration values the service reads back. The base class leaves the test assembly
 * undeployed around each test, and leaveClean removes every component, installer and library
 * afterwards, so no test depends on what another left behind. installEverything fills the node
 * with two components, a library and the assembly for the inventory and clean-up tests.
 */
package com.sellefen.sa.deployer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.management.MBeanAttributeInfo;
import javax.management.ObjectName;

import org.junit.After;
import org.junit.Test;

/**
 * The component, installer, shared-library, runtime-configuration, inventory and clean-up jobs,
 * through ManagementServiceJMXImpl, on the stand-in node.
 */
public class ComponentTest extends NodeTestBase {

	private static final String SE = "petals-se-sample";

	/**
	 * getSystemResource gives null when the zip is not on the class path, and every test using
	 * this constant then fails.
	 */
	private static final URL SE_ZIP = ClassLoader.getSystemResource("petals-se-sample.zip");

	private static final String BC = "petals-bc-sample";

	private static final URL BC_ZIP = ClassLoader.getSystemResource("petals-bc-sample.zip");

	private static final String SL = "petals-sl-sample";

	private static final URL SL_ZIP = ClassLoader.getSystemResource("petals-sl-sample.zip");

	@After
	public void leaveClean() throws Exception {
		this.service.uninstallAllComponents();
		this.service.unloadAllInstallers();
		this.service.uninstallAllSharedLibraries();
	}

	/**
	 * Java evaluates arguments left to right, so getComponentConfiguration runs first; it leaves
	 * the zip's installer loaded (the test on BC shows this), and getLoadedInstaller then hands
	 * that installer to installComponent.
	 */
	private void install(final URL zip) throws Exception {
		this.service.installComponent(zip, this.service.getComponentConfiguration(zip),
				this.service.getLoadedInstaller());
	}

	/**
	 * Installs SE before BC, yet the inventory test expects BC listed first, so
	 * componentsInventory does not keep install order.
	 */
	private void installEverything() throws Exception {
		this.install(SE_ZIP);
		this.install(BC_ZIP);
		this.service.installSharedLibrary(SL_ZIP);
		this.service.installServiceAssembly(SA_ZIP);
	}

	/**
	 * Keys the values by attribute name so they can be compared with Map.of literals; if two
	 * attributes share a name, the last one visited wins.
	 */
	private static Map<String, Object> byName(final Map<MBeanAttributeInfo, Object> attributes) {
		final Map<String, Object> values = new HashMap<String, Object>();
		attributes.forEach((attribute, value) -> values.put(attribute.getName(), value));
		return values;
	}

	@Test
	public void componentsFollowTheLifecycleRules() throws Exception {
		this.install(SE_ZIP);
		assertEquals("Shutdown", this.service.getComponentState(SE));
		// From Shutdown, stop and shutdown are both refused as functional errors, not technical
		// ones.
		assertThrows(PetalsServiceFunctionalException.class, () -> this.service.stopComponent(SE));
		assertThrows(PetalsServiceFunctionalException.class, () -> this.service.shutdownComponent(SE));
		this.service.startComponent(SE);
		final List<String> warnings = new ArrayList<String>();
		final Logger packageLogger = Logger.getLogger("com.sellefen.sa.deployer");
		// Collects every message logged under the package logger; records from its child loggers
		// reach this handler as well, since java.util.logging passes them up to parent handlers.
		final Handler handler = new Handler() {
			@Override
			public void publish(final LogRecord record) {
				warnings.add(record.getMessage());
			}

			@Override
			public void flush() {
			}

			@Override
			public void close() {
			}
		};
		packageLogger.addHandler(handler);
		try {
			assertThrows(PetalsServiceFunctionalException.class, () -> this.service.startComponent(SE));
		} finally {
			// Removed in finally so that later tests do not add messages to this list.
			packageLogger.removeHandler(handler);
		}
		// A second start must log exactly one warning, with this exact text.
		assertEquals(Arrays.asList("Component: " + SE + " already started"), warnings);
		this.service.stopComponent(SE);
		assertEquals("Stopped", this.service.getComponentState(SE));
		this.service.shutdownComponent(SE);
		assertEquals("Shutdown", this.service.getComponentState(SE));
		// An unknown component is a technical error, unlike a wrong lifecycle step.
		assertThrows(PetalsServiceTechnicalException.class, () -> this.service.startComponent("unknown"));
	}

	@Test
	public void aComponentIsInstalledWithTheValuesSetBeforeAndRemoved() throws Exception {
		final Map<MBeanAttributeInfo, Object> attributes = this.service.getComponentConfiguration(SE_ZIP);
		// The defaults are strings: threads 10, timeout 30000.
		assertEquals(Map.of("threads", "10", "timeout", "30000"), byName(attributes));
		assertEquals(Arrays.asList(SE), this.service.getLoadedComponentInstallers());
		// Only threads changes, to 20; the same map goes to install, so 20 must come back as a
		// runtime value.
		attributes.replaceAll((attribute, value) -> "threads".equals(attribute.getName()) ? "20" : value);
		this.service.installComponent(SE_ZIP, attributes, this.service.getLoadedInstaller());
		assertEquals("20", byName(this.service.recoverRuntimeAttributes(SE)).get("threads"));
		this.service.uninstallComponent(SE);
		assertEquals(0, this.service.componentsInventory().size());
		// uninstallComponent also unloads the installer that getComponentConfiguration left
		// loaded.
		assertEquals(0, this.service.getLoadedComponentInstallers().size());
		assertThrows(PetalsServiceTechnicalException.class, () -> this.service.uninstallComponent(SE));

		// BC has no configuration parameters, yet its installer is still loaded, as the next
		// line's true result shows; a second forced unload finds nothing and answers false.
		assertEquals(0, this.service.getComponentConfiguration(BC_ZIP).size());
		assertTrue(this.service.forceUnloadInstaller(BC));
		assertFalse(this.service.forceUnloadInstaller(BC));
	}

	@Test
	public void theInventoriesListWhatWasInstalledAndDeployed() throws Exception {
		this.installEverything();
		final List<ObjectName> components = this.service.componentsInventory();
		assertEquals(Arrays.asList(BC, SE), Arrays.asList(components.get(0).getKeyProperty("name"),
				components.get(1).getKeyProperty("name")));
		assertEquals(SE, this.service.enginesInventory()[0].getKeyProperty("name"));
		assertEquals(Arrays.asList(SA), Arrays.asList(this.service.serviceAssembliesInventory()));
		// The assembly's unit targets petals-se-bpel, so it is listed for that component.
		assertEquals(Arrays.asList(SA), Arrays.asList(this.service.getComponentServiceAssembly("petals-se-bpel")));
		assertEquals(Arrays.asList(SL), Arrays.asList(this.service.sharedLibrariesInventory()));
	}

	@Test
	public void aSharedLibraryIsInstalledAndRemoved() throws Exception {
		assertEquals(SL, this.service.installSharedLibrary(SL_ZIP));
		assertTrue(this.service.uninstallSharedLibrary(SL));
		assertEquals(0, this.service.sharedLibrariesInventory().length);
		assertFalse(this.service.uninstallSharedLibrary(SL));
	}

	@Test
	public void runtimeValuesSetAreReadBack() throws Exception {
		this.install(SE_ZIP);
		final Map<MBeanAttributeInfo, Object> attributes = this.service.recoverRuntimeAttributes(SE);
		// Every value is set to 5, timeout included.
		attributes.replaceAll((attribute, value) -> "5");
		this.service.setRuntimeAttributes(attributes, SE);
		assertEquals(Map.of("threads", "5", "timeout", "5"), byName(this.service.recoverRuntimeAttributes(SE)));
		assertThrows(PetalsServiceTechnicalException.class, () -> this.service.recoverRuntimeAttributes("unknown"));
	}

	@Test
	public void aNodeIsCleaned() throws Exception {
		this.installEverything();
		// SE is started, yet uninstallAllComponents below still removes it.
		this.service.startComponent(SE);
		assertEquals(Arrays.asList(SA), this.service.uninstallAllServiceAssemblies());
		assertEquals(Arrays.asList(SE, BC), this.service.uninstallAllComponents());
		// Installers stay loaded after uninstallAllComponents, so both names come back here.
		assertEquals(Arrays.asList(SE, BC), this.service.unloadAllInstallers());
		assertEquals(Arrays.asList(SL), this.service.uninstallAllSharedLibraries());
		assertEquals(0, this.service.componentsInventory().size());
		assertEquals(0, this.service.serviceAssembliesInventory().length);
	}
}
