package com.melsanix.qrules.network;

import java.util.Map;

/**
 * Components in the Rete network implement this interface. This interface is used to initialize and collect statistics
 * from the nodes in the network.
 */
public interface ReteComponent {
	 
	/**
	 * Initialize the component at the time of network construction
	 * 
	 * @param engine
	 *            the engine to which this node belongs to
	 * @throws ReteException
	 *             thrown if some error occurs. eg:error in initialization
	 */
	public void initialize( Rete engine ) throws ReteException;

	/**
	 * Get statistics for the component
	 * 
	 * @return statistics map
	 */
	public Map getStatistics();
}
