package com.melsanix.qrules.debug;

import com.melsanix.qrules.rete.DefaultReteDebugContext;

import java.util.Properties;

/**
 * Creates the debug context for the given properties
 */
public class ReteDebugContextFactory
{
	/**
	 * Each call returns a new context; nothing is cached.
	 */
	public static ReteDebugContext getContextInstance (Properties prop)
	{
		return new DefaultReteDebugContext (prop);
	}
}
