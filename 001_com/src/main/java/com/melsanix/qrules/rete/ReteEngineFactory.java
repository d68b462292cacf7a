package com.melsanix.qrules.rete;

import com.melsanix.qrules.debug.ReteDebugServer;
import com.melsanix.qrules.engine.RuleAdminServer;
import com.melsanix.qrules.engine.RuleEngine;
import com.melsanix.qrules.engine.RuleEngineFactory;
import com.melsanix.qrules.engine.RuleFactoryException;
import com.melsanix.qrules.engine.RulePersistenceHandler;

import java.util.Enumeration;
import java.util.Properties;

/**
 * This class initializes and creates a RuleEngine instance based on
 * Charles L. Forgy's Rete network implementation.
 * First set the persistence handler and relevant properties, then grab
 * the engine by calling getRuleEngine();
 * <br>
 * The properties for a ReteEngineFactory instance should include the necessary
 * connection properties needed by the persistence handler and the rete
 * network's pool size.
 * Use:
 * setProperty("host", <host>);
 * setProperty("port", <port>);
 * setProperty("poolsize", "5"); // number of network instances pooled
 * <br>
 * getRuleAdminServer() may be used to obtain access to the Rete Engine's
 * admin server. Access to the Rule Engine's debug server may be obtained
 * from getDebugServer.
 * <p>
 * This class is *NOT* thread safe.
 * 
 */

public class ReteEngineFactory extends RuleEngineFactory
{
	/**
	 * This field is static, so setting it on one factory changes it for every ReteEngineFactory in
	 * the JVM.
	 */
	private static boolean isAdministerable = true;
	
	private Properties props;
	private RulePersistenceHandler rph;
	
	private ReteAdminContext context;
	private boolean isDebuggable;
	private boolean isProfilable;
	Properties debugProperties = new Properties();
	
	public ReteEngineFactory()
	{
		props = new Properties();
		rph = null;
		isDebuggable = false;
		isProfilable = false;
		props.setProperty("host","localhost");
		props.setProperty("port","8765");
		props.setProperty("poolsize", "5");
		// This overrides ReteEngine's own default of "true" unless setProperties supplies another
		// value.
		props.setProperty("newnetwork", "false");
	}
	
	/**
	 * Get an instance of the Forgy Rete engine based rule engine component.
	 * <p>
	 * @return The rule engine instance
	 */
	public RuleEngine getRuleEngine() throws RuleFactoryException
	{
		// The context is created lazily on first use; after that, setProperties,
		// setPersistenceHandler and setEngineAdministerable all throw.
		if (context == null) initialize();
		return (context.getReteEngine());
	}
	
	public Properties getProperties()
	{
		return (props);
	}
	
	/**
	 * Get a debug server interface corresponding to the rule engine component
	 * for handling debugging and breakpoint management.
	 * <p>
	 * @return the debug server that handles debugging capabilities of the rule
	 *         engine component.
	 */
  public ReteDebugServer getDebugServer() throws RuleFactoryException
	{
		if (context == null) initialize();
		else
		{
	  	// When the context already existed before debugging was requested, the debug context is
	  	// built here on demand from the current flag and properties.
	  	if (context.getDebugContext() == null)
	  	{
	    	context.setDebuggable(this.isDebuggable);
	  		context.initDebugContext(this.debugProperties);
	  	}
	  }
		return (context.getDebugServer());
	}
	
	/**
	 * Return the administration server used for managing projects, rulesets
	 * and rules.
	 *
	 * @return the admin server associated with the rule engine, if set
	 *         to not administrable, a RuleFactoryException is thrown
	 */
	public RuleAdminServer getRuleAdminServer()
		throws RuleFactoryException
	{
		// Checked before initialize, so a non-administrable factory throws even if no persistence
		// handler has been set.
		if (isAdministerable == false)
		{
			throw new RuleFactoryException(
				"RuleEngineFactory has not been" +
				"configured administrable."
			);
		}
		if (context == null) initialize();
		return (context.getRuleAdminServer());
	}
	
	private void initialize() throws RuleFactoryException
	{
		if (rph == null)
		{
			throw new RuleFactoryException("No persistence handler set");
		}
		context = new ReteAdminContext(
			rph, props, isAdministerable, isDebuggable, debugProperties
		);
	}
	
	public boolean isEngineAdministerable()
	{
		return (isAdministerable);
	}
	
	public boolean isPersistenceHandlerSet()
	{
		return (rph == null ? false : true);
	}

	/**
	 * Set the rule engine to be administrable. Can only be changed before
	 * the engine has been configured.
	 * <p>
	 * @param boo - true, if this rule engine instance is administrable, else false.
	 */
	public void setEngineAdministerable(boolean boo)
		throws RuleFactoryException
	{
		if (context != null)
		{
			throw new RuleFactoryException(
				"Rule Engine already configured. Cannot change " +
				"it once engine has been configured and started"
			);
		}
		isAdministerable = boo;
	}
	
	public void runInDebugMode(Properties props)
	{
		this.debugProperties = props;
		this.isDebuggable = true;
	}

	public void setDebuggable(boolean flag)
	{
		this.isDebuggable = flag;
	}
	
	public void setPersistenceHandler(RulePersistenceHandler handler)
		throws RuleFactoryException
	{
		// Only the first handler set is kept; a later call before initialization is silently
		// ignored rather than replacing it.
		if (this.rph == null)
		{
			this.rph = handler;
		}
		// The handler is assigned before this check, but once context exists rph is already
		// non-null, so the call only throws.
		if (context != null) 
		{
			throw new RuleFactoryException(
				"Persistence handler already set. Cannot change " +
				"it once engine has been configured and started"
			);
		}
	}
	
	public void setProfilable(boolean flag)
	{
    this.isProfilable = flag;
	}
	
	public void setProperties(Properties newprops)
		throws RuleFactoryException
	{
		if (context != null)
		{
			throw new RuleFactoryException(
				"Rule Engine already configured. Cannot change " +
				"it once engine has been configured and started"
			);
		}
		// The new properties are merged into the defaults: names not given keep their default
		// values, and nothing is removed.
		Enumeration en = newprops.propertyNames();
		while (en.hasMoreElements())
		{
			String propname = (String)en.nextElement();
			props.setProperty(propname, newprops.getProperty(propname));
		}
	}
}
