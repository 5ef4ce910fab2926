package com.sellefen.sa.deployer;

import org.ow2.petals.jmx.JMXClient;
import org.ow2.petals.jmx.exception.ConnectionErrorException;

public class ConnectionHelper {
	
	/**
	 * Open a connection to Petals.
	 * @param host the hostname of the Petals ESB
	 * @param port the port of the Petals ESB
	 * @param username the username
	 * @param password the password
	 * @return <code>null</code> if the connection has failed.
	 */
	public static JMXClient connect(
			String host, Integer port, String username, String password, boolean ignored ) {
		
		JMXClient result;
		try {
			result = new JMXClient( host, port, username, password );
		} catch( ConnectionErrorException e ) {
			// A failed connection returns null instead of throwing, so callers must check the
			// result before using it.
			result = null;
		}
		
		return result;
	}
}
