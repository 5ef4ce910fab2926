/*
 * Stand-in for the petals-jmx client, written from the callers in this project: see README.
 */
package org.ow2.petals.jmx;

import java.util.Map;
import java.util.Set;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

import org.ow2.petals.jmx.exception.PetalsAdminServiceErrorException;

/**
 * The node's Petals admin service.
 */
public class PetalsAdminServiceClient extends MBeanClient<PetalsAdminServiceErrorException> {

	PetalsAdminServiceClient(final MBeanServerConnection connection, final ObjectName name) {
		super(connection, name, PetalsAdminServiceErrorException::new);
	}

	/**
	 * @return One map for each node of the domain: name, host, port.
	 */
	@SuppressWarnings("unchecked")
	public Set<Map<String, String>> retrieveTopology() throws PetalsAdminServiceErrorException {
		return (Set<Map<String, String>>) this.invoke("retrieveTopology");
	}
}
