/*
 * Stand-in for a Petals ESB node, not the real host program. It serves a JMX RMI connector on
 * 127.0.0.1, checks the login and password, and registers the MBeans that the petals-jmx client
 * stand-in calls. It keeps its state in memory and computes every answer from the JBI archives
 * given to it, read from their META-INF/jbi.xml. See README.
 */
package petalsnode;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.rmi.registry.LocateRegistry;
import java.rmi.server.RMIServerSocketFactory;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.DynamicMBean;
import javax.management.JMException;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanInfo;
import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.management.ReflectionException;
import javax.management.StandardMBean;
import javax.management.remote.JMXAuthenticator;
import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXServiceURL;
import javax.management.remote.rmi.RMIConnectorServer;
import javax.security.auth.Subject;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A Petals node with its deployment, installation, admin, endpoint registry, Petals admin and
 * logger services.
 */
public class PetalsNode implements Services.Deployment, Services.Installation, Services.Admin,
		Services.EndpointRegistry, Services.PetalsAdmin, Services.Logging {

	/**
	 * The only address that the node listens on.
	 */
	public static final String HOST = "127.0.0.1";

	private static final String JBI = "http://java.sun.com/xml/ns/jbi";

	private final MBeanServer server = MBeanServerFactory.newMBeanServer();

	private final int port;

	private final Map<String, Assembly> assemblies = new LinkedHashMap<String, Assembly>();

	/**
	 * The component names of the loaded installers.
	 */
	private final Set<String> installers = new LinkedHashSet<String>();

	private final Map<String, Component> components = new LinkedHashMap<String, Component>();

	private final Set<String> sharedLibraries = new LinkedHashSet<String>();

	/**
	 * The loggers whose level was set, held so that they keep it.
	 */
	private final Map<String, Logger> loggers = new HashMap<String, Logger>();

	private PetalsNode(final int port) {
		this.port = port;
	}

	/**
	 * Starts a node: java petalsnode.PetalsNode [port [login password]], by default 7700 petals
	 * petals.
	 */
	public static void main(final String[] args) throws Exception {
		final int port = args.length > 0 ? Integer.parseInt(args[0]) : 7700;
		start(port, args.length > 1 ? args[1] : "petals", args.length > 2 ? args[2] : "petals");
		System.out.println("Petals stand-in node listening on " + HOST + ":" + port);
	}

	/**
	 * Starts a node that serves its MBeans on 127.0.0.1:port to the given login and password.
	 * 
	 * @return The started node.
	 */
	public static PetalsNode start(final int port, final String login, final String password) throws Exception {
		System.setProperty("java.rmi.server.hostname", HOST);
		final RMIServerSocketFactory loopback = p -> new ServerSocket(p, 0, InetAddress.getByName(HOST));
		LocateRegistry.createRegistry(port, null, loopback);
		final Map<String, Object> environment = new HashMap<String, Object>();
		environment.put(RMIConnectorServer.RMI_SERVER_SOCKET_FACTORY_ATTRIBUTE, loopback);
		environment.put(JMXConnectorServer.AUTHENTICATOR, (JMXAuthenticator) credentials -> {
			if (credentials instanceof String[] && Arrays.equals((String[]) credentials, new String[] { login, password })) {
				return new Subject();
			}
			throw new SecurityException("Wrong login or password");
		});
		final PetalsNode node = new PetalsNode(port);
		node.register("service", "Deployment", node, Services.Deployment.class);
		node.register("service", "Installation", node, Services.Installation.class);
		node.register("service", "Admin", node, Services.Admin.class);
		node.register("service", "EndpointRegistry", node, Services.EndpointRegistry.class);
		node.register("service", "PetalsAdmin", node, Services.PetalsAdmin.class);
		node.register("service", "Logger", node, Services.Logging.class);
		JMXConnectorServerFactory.newJMXConnectorServer(
				new JMXServiceURL("service:jmx:rmi:///jndi/rmi://" + HOST + ":" + port + "/jmxrmi"), environment,
				node.server).start();
		return node;
	}

	private static ObjectName objectName(final String type, final String name) {
		try {
			return new ObjectName("Petals:type=" + type + ",name=" + name);
		} catch (final MalformedObjectNameException e) {
			throw new IllegalArgumentException(e);
		}
	}

	private <T> void register(final String type, final String name, final T mbean, final Class<T> management)
			throws JMException {
		this.server.registerMBean(new StandardMBean(mbean, management), objectName(type, name));
	}

	private void unregister(final String type, final String name) throws JMException {
		if (this.server.isRegistered(objectName(type, name))) {
			this.server.unregisterMBean(objectName(type, name));
		}
	}

	/**
	 * Reads the entries of a zip archive.
	 */
	private static Map<String, byte[]> entries(final InputStream in) throws IOException {
		final Map<String, byte[]> entries = new LinkedHashMap<String, byte[]>();
		try (ZipInputStream zip = new ZipInputStream(in)) {
			for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
				entries.put(entry.getName(), zip.readAllBytes());
			}
		}
		return entries;
	}

	/**
	 * Gives the first element of the archive's META-INF/jbi.xml with the given name.
	 */
	private static Element descriptor(final Map<String, byte[]> archive, final String element) throws Exception {
		final byte[] jbi = archive.get("META-INF/jbi.xml");
		if (jbi == null) {
			throw new IllegalArgumentException("The archive has no META-INF/jbi.xml");
		}
		final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		final Element found = first(factory.newDocumentBuilder().parse(new ByteArrayInputStream(jbi))
				.getDocumentElement(), element);
		if (found == null) {
			throw new IllegalArgumentException("The archive's jbi.xml has no " + element);
		}
		return found;
	}

	private static Element first(final Element parent, final String element) {
		return (Element) parent.getElementsByTagNameNS(JBI, element).item(0);
	}

	/**
	 * The text of the first descendant element with the given name: the name of an assembly,
	 * unit, component or library is the first one in its element.
	 */
	private static String text(final Element parent, final String element) {
		final Element found = first(parent, element);
		if (found == null) {
			throw new IllegalArgumentException("No " + element + " in " + parent.getLocalName());
		}
		return found.getTextContent().trim();
	}

	/**
	 * A qualified name of the jbi.xml, prefix:local, as {namespace}local.
	 */
	private static String qualified(final Element element, final String attribute) {
		final String value = element.getAttribute(attribute);
		final int colon = value.indexOf(':');
		if (colon < 0) {
			return value;
		}
		return "{" + element.lookupNamespaceURI(value.substring(0, colon)) + "}" + value.substring(colon + 1);
	}

	private static Map<String, byte[]> open(final String url) throws IOException {
		try (InputStream in = new URL(url).openStream()) {
			return entries(in);
		}
	}

	// Deployment service

	@Override
	public String deploy(final String saURL) throws Exception {
		// The stub returns only the assembly's name here, while JBI's
		// DeploymentServiceMBean.deploy returns a management result/status message in XML.
		final Map<String, byte[]> archive = open(saURL);
		final Element descriptor = descriptor(archive, "service-assembly");
		final String name = text(descriptor, "name");
		if (this.assemblies.containsKey(name)) {
			throw new IllegalStateException("Service assembly " + name + " is already deployed");
		}
		final Assembly assembly = new Assembly();
		final NodeList units = descriptor.getElementsByTagNameNS(JBI, "service-unit");
		for (int i = 0; i < units.getLength(); i++) {
			final Element unit = (Element) units.item(i);
			final String component = text(unit, "component-name");
			assembly.components.add(component);
			final String unitName = text(unit, "artifacts-zip");
			final byte[] unitZip = archive.get(unitName);
			if (unitZip == null) {
				throw new IllegalArgumentException("No " + unitName + " in " + saURL);
			}
			final Map<String, byte[]> unitArchive = entries(new ByteArrayInputStream(unitZip));
			String wsdl = null;
			for (final Map.Entry<String, byte[]> entry : unitArchive.entrySet()) {
				if (wsdl == null && entry.getKey().endsWith(".wsdl")) {
					wsdl = new String(entry.getValue(), StandardCharsets.UTF_8);
				}
			}
			final NodeList provides = descriptor(unitArchive, "services").getElementsByTagNameNS(JBI, "provides");
			for (int j = 0; j < provides.getLength(); j++) {
				final Element provide = (Element) provides.item(j);
				final Map<String, Object> endpoint = new HashMap<String, Object>();
				endpoint.put("serviceName", qualified(provide, "service-name"));
				endpoint.put("endpointName", provide.getAttribute("endpoint-name"));
				endpoint.put("interfaceName", qualified(provide, "interface-name"));
				endpoint.put("componentName", component);
				assembly.endpoints.put(endpoint, wsdl);
			}
		}
		this.assemblies.put(name, assembly);
		return name;
	}

	private Assembly assembly(final String saName) {
		final Assembly assembly = this.assemblies.get(saName);
		if (assembly == null) {
			throw new IllegalArgumentException("Service assembly " + saName + " is not deployed");
		}
		return assembly;
	}

	@Override
	public String start(final String saName) {
		// Start, stop and shutdown return the new state name, and undeploy returns the assembly
		// name, while JBI's DeploymentServiceMBean returns a result/status XML message from each
		// of these operations.
		return this.assembly(saName).move(saName, "Started", "Shutdown", "Stopped");
	}

	@Override
	public String stop(final String saName) {
		return this.assembly(saName).move(saName, "Stopped", "Started");
	}

	@Override
	public String shutdown(final String saName) {
		return this.assembly(saName).move(saName, "Shutdown", "Stopped");
	}

	@Override
	public String undeploy(final String saName) {
		this.assembly(saName).move(saName, "Undeployed", "Shutdown");
		this.assemblies.remove(saName);
		return saName;
	}

	@Override
	public boolean forceUndeploy(final String saName) {
		return this.assemblies.remove(saName) != null;
	}

	@Override
	public String[] undeployAllServiceAssemblies(final boolean force) {
		final String[] undeployed = this.getDeployedServiceAssemblies();
		this.assemblies.clear();
		return undeployed;
	}

	@Override
	public String getState(final String saName) {
		return this.assembly(saName).state;
	}

	@Override
	public boolean isServiceAssemblyDeployed(final String saName) {
		return this.assemblies.containsKey(saName);
	}

	@Override
	public String[] getDeployedServiceAssemblies() {
		return this.assemblies.keySet().toArray(new String[0]);
	}

	@Override
	public String[] getDeployedServiceAssembliesForComponent(final String componentName) {
		return this.assemblies.entrySet().stream().filter(sa -> sa.getValue().components.contains(componentName))
				.map(Map.Entry::getKey).toArray(String[]::new);
	}

	// Installation service

	@Override
	public ObjectName loadNewInstaller(final String componentURL) throws Exception {
		final Element descriptor = descriptor(open(componentURL), "component");
		final String name = text(descriptor, "name");
		if (this.installers.contains(name) || this.components.containsKey(name)) {
			throw new IllegalStateException("Component " + name + " is already loaded or installed");
		}
		final Map<String, Object> parameters = new LinkedHashMap<String, Object>();
		for (Node child = descriptor.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child instanceof Element && !JBI.equals(child.getNamespaceURI())) {
				parameters.put(child.getLocalName(), child.getTextContent().trim());
			}
		}
		return this.load(name, descriptor.getAttribute("type"), parameters);
	}

	private ObjectName load(final String name, final String type, final Map<String, Object> parameters)
			throws JMException {
		this.installers.add(name);
		this.register("installer", name, new Installer(name, type, parameters), Services.Installer.class);
		if (!parameters.isEmpty()) {
			this.server.registerMBean(new Configuration(parameters), objectName("installerConfiguration", name));
		}
		return objectName("installer", name);
	}

	@Override
	public ObjectName loadInstaller(final String componentName) throws JMException {
		if (this.installers.contains(componentName)) {
			return objectName("installer", componentName);
		}
		final Component component = this.components.get(componentName);
		return component == null ? null : this.load(componentName, component.type, new HashMap<String, Object>());
	}

	@Override
	public boolean unloadInstaller(final String componentName) throws JMException {
		if (!this.installers.contains(componentName)) {
			throw new IllegalArgumentException("No installer is loaded for " + componentName);
		}
		return this.forceUnloadInstaller(componentName);
	}

	@Override
	public boolean forceUnloadInstaller(final String componentName) throws JMException {
		if (!this.installers.remove(componentName)) {
			return false;
		}
		this.unregister("installer", componentName);
		this.unregister("installerConfiguration", componentName);
		return true;
	}

	@Override
	public String[] unloadAllInstallers(final boolean force) throws JMException {
		final String[] unloaded = this.getInstallers();
		for (final String installer : unloaded) {
			this.forceUnloadInstaller(installer);
		}
		return unloaded;
	}

	@Override
	public String[] getInstallers() {
		return this.installers.toArray(new String[0]);
	}

	@Override
	public String[] uninstallAllComponents() throws JMException {
		final List<String> uninstalled = new ArrayList<String>();
		for (final String component : this.components.keySet().toArray(new String[0])) {
			if ("Shutdown".equals(this.components.get(component).state)) {
				this.remove(component);
				uninstalled.add(component);
			}
		}
		return uninstalled.toArray(new String[0]);
	}

	private void remove(final String componentName) throws JMException {
		this.components.remove(componentName);
		this.unregister("component", componentName);
		this.unregister("configuration", componentName);
	}

	@Override
	public String installSharedLibrary(final String slURL) throws Exception {
		final String name = text(descriptor(open(slURL), "shared-library"), "name");
		if (!this.sharedLibraries.add(name)) {
			throw new IllegalStateException("Shared library " + name + " is already installed");
		}
		return name;
	}

	@Override
	public boolean uninstallSharedLibrary(final String slName) {
		return this.sharedLibraries.remove(slName);
	}

	@Override
	public String[] getInstalledSharedLibraries() {
		return this.sharedLibraries.toArray(new String[0]);
	}

	@Override
	public String[] uninstallAllSharedLibrary() {
		final String[] uninstalled = this.getInstalledSharedLibraries();
		this.sharedLibraries.clear();
		return uninstalled;
	}

	// Admin service

	private ObjectName[] components(final String type) {
		return this.components.entrySet().stream().filter(c -> type.equals(c.getValue().type))
				.map(c -> objectName("component", c.getKey())).toArray(ObjectName[]::new);
	}

	@Override
	public ObjectName[] getBindingComponents() {
		return this.components("binding-component");
	}

	@Override
	public ObjectName[] getEngineComponents() {
		return this.components("service-engine");
	}

	// Endpoint registry

	@Override
	public List<Map<String, Object>> getAllEndpoints() {
		final List<Map<String, Object>> endpoints = new ArrayList<Map<String, Object>>();
		for (final Assembly assembly : this.assemblies.values()) {
			endpoints.addAll(assembly.endpoints.keySet());
		}
		return endpoints;
	}

	@Override
	public String getDescription(final String serviceName, final String endpointName) {
		for (final Assembly assembly : this.assemblies.values()) {
			for (final Map.Entry<Map<String, Object>, String> endpoint : assembly.endpoints.entrySet()) {
				if (endpoint.getKey().get("serviceName").equals(serviceName)
						&& endpoint.getKey().get("endpointName").equals(endpointName)) {
					return endpoint.getValue();
				}
			}
		}
		throw new IllegalArgumentException("No endpoint " + endpointName + " of service " + serviceName);
	}

	// Petals admin service

	@Override
	public Set<Map<String, String>> retrieveTopology() {
		final Map<String, String> node = new HashMap<String, String>();
		// The stub always reports exactly one node, named after its port, while a real Petals
		// domain lists every container in its topology.
		node.put("name", "node-" + this.port);
		node.put("host", HOST);
		node.put("port", String.valueOf(this.port));
		return new HashSet<Map<String, String>>(Arrays.asList(node));
	}

	// Logger service

	@Override
	public String[] getAllLevels() {
		return Arrays.asList(Level.OFF, Level.SEVERE, Level.WARNING, Level.INFO, Level.CONFIG, Level.FINE,
				Level.FINER, Level.FINEST, Level.ALL).stream().map(Level::getName).toArray(String[]::new);
	}

	@Override
	public String getLevelForLogger(final String logger) {
		Logger current = Logger.getLogger(logger);
		while (current.getLevel() == null && current.getParent() != null) {
			current = current.getParent();
		}
		return current.getLevel() == null ? null : current.getLevel().getName();
	}

	@Override
	public void setLevelForLogger(final String logger, final String level) {
		final Logger found = Logger.getLogger(logger);
		found.setLevel(Level.parse(level));
		this.loggers.put(logger, found);
	}

	/**
	 * A state that moves by the JBI lifecycle rules.
	 */
	private static class Lifecycle {

		String state = "Shutdown";

		String move(final String name, final String to, final String... from) {
			if (!Arrays.asList(from).contains(this.state)) {
				throw new IllegalStateException(name + " is " + this.state + ", it can't become " + to);
			}
			this.state = to;
			return to;
		}
	}

	/**
	 * A deployed service assembly: its units' target components, and each endpoint that its units
	 * provide with the text of its unit's WSDL.
	 */
	private static class Assembly extends Lifecycle {

		final Set<String> components = new LinkedHashSet<String>();

		final Map<Map<String, Object>, String> endpoints = new LinkedHashMap<Map<String, Object>, String>();
	}

	/**
	 * An installed component.
	 */
	private static class Component extends Lifecycle implements Services.Component {

		final String type;

		final String name;

		Component(final String name, final String type) {
			this.name = name;
			this.type = type;
		}

		@Override
		public String getState() {
			return this.state;
		}

		@Override
		public void start() {
			this.move(this.name, "Started", "Shutdown", "Stopped");
		}

		@Override
		public void stop() {
			this.move(this.name, "Stopped", "Started");
		}

		@Override
		public void shutdown() {
			this.move(this.name, "Shutdown", "Stopped");
		}
	}

	/**
	 * The installer of one component, with the configuration parameters of its jbi.xml.
	 */
	private class Installer implements Services.Installer {

		private final String name;

		private final String type;

		private final Map<String, Object> parameters;

		Installer(final String name, final String type, final Map<String, Object> parameters) {
			this.name = name;
			this.type = type;
			this.parameters = parameters;
		}

		@Override
		public ObjectName getInstallerConfigurationMBean() {
			return this.parameters.isEmpty() ? null : objectName("installerConfiguration", this.name);
		}

		@Override
		public ObjectName install() throws JMException {
			if (this.isInstalled()) {
				throw new IllegalStateException("Component " + this.name + " is already installed");
			}
			final Component component = new Component(this.name, this.type);
			PetalsNode.this.components.put(this.name, component);
			PetalsNode.this.register("component", this.name, component, Services.Component.class);
			PetalsNode.this.server.registerMBean(new Configuration(new LinkedHashMap<String, Object>(this.parameters)),
					objectName("configuration", this.name));
			return objectName("component", this.name);
		}

		@Override
		public boolean isInstalled() {
			return PetalsNode.this.components.containsKey(this.name);
		}

		@Override
		public void uninstall() throws JMException {
			final Component component = PetalsNode.this.components.get(this.name);
			if (component == null) {
				throw new IllegalStateException("Component " + this.name + " is not installed");
			}
			component.move(this.name, "Uninstalled", "Shutdown");
			PetalsNode.this.remove(this.name);
		}
	}

	/**
	 * A component's configuration: each parameter a readable and writable attribute.
	 */
	private static class Configuration implements DynamicMBean {

		private final Map<String, Object> values;

		Configuration(final Map<String, Object> values) {
			this.values = values;
		}

		@Override
		public Object getAttribute(final String attribute) throws AttributeNotFoundException {
			if (!this.values.containsKey(attribute)) {
				throw new AttributeNotFoundException(attribute);
			}
			return this.values.get(attribute);
		}

		@Override
		public void setAttribute(final Attribute attribute) throws AttributeNotFoundException {
			this.getAttribute(attribute.getName());
			this.values.put(attribute.getName(), attribute.getValue());
		}

		@Override
		public AttributeList getAttributes(final String[] attributes) {
			final AttributeList list = new AttributeList();
			for (final String attribute : attributes) {
				if (this.values.containsKey(attribute)) {
					list.add(new Attribute(attribute, this.values.get(attribute)));
				}
			}
			return list;
		}

		@Override
		public AttributeList setAttributes(final AttributeList attributes) {
			final AttributeList set = new AttributeList();
			for (final Attribute attribute : attributes.asList()) {
				if (this.values.containsKey(attribute.getName())) {
					this.values.put(attribute.getName(), attribute.getValue());
					set.add(attribute);
				}
			}
			return set;
		}

		@Override
		public Object invoke(final String operation, final Object[] parameters, final String[] signature)
				throws ReflectionException {
			throw new ReflectionException(new NoSuchMethodException(operation));
		}

		@Override
		public MBeanInfo getMBeanInfo() {
			return new MBeanInfo(this.getClass().getName(), "A component's configuration",
					this.values.keySet().stream().map(name -> new MBeanAttributeInfo(name, String.class.getName(),
							"The parameter " + name, true, true, false)).toArray(MBeanAttributeInfo[]::new),
					null, null, null);
		}
	}
}
