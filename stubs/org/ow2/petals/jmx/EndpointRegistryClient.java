/*
 * Stand-in for the petals-jmx client, written from the callers in this project: see README.
 */
package org.ow2.petals.jmx;

import java.util.List;
import java.util.Map;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

import org.ow2.petals.jmx.exception.EndpointRegistryServiceErrorException;

/**
 * The node's endpoint registry.
 */
public class EndpointRegistryClient extends MBeanClient<EndpointRegistryServiceErrorException> {

	EndpointRegistryClient(final MBeanServerConnection connection, final ObjectName name) {
		super(connection, name, EndpointRegistryServiceErrorException::new);
	}

	/**
	 * @return One map for each endpoint: serviceName, endpointName, interfaceName, componentName.
	 */
	@SuppressWarnings("unchecked")
	public List<Map<String, Object>> getAllEndpoints() throws EndpointRegistryServiceErrorException {
		return (List<Map<String, Object>>) this.invoke("getAllEndpoints");
	}

	/**
	 * @return The text of the endpoint's WSDL.
	 */
	public String getDescription(final String serviceName, final String endpointName)
			throws EndpointRegistryServiceErrorException {
		return (String) this.invoke("getDescription", serviceName, endpointName);
	}
}
