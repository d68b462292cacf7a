package com.melsanix.qrules.engine;

import java.util.Properties;

/**
 * This is an abstract factory class that returns <code>RuleEngine</code> interface implementations.
 * The specific instance to be used can be set using property "com.melsanix.qrules.engine.RuleEngineFactory".
 * When this property is set, QuickRules would instantiate the class specified as the
 * value of the property and returns it when user calls <code>getFactory()</code>
 * The Factory will be used to create instances of <code>RuleEngine</code> implementations.
 * While creating an instance, the factory can also set the persistent store for the rules.
 * <p>By default, Rete Engine is used as the {@link RuleEngine} implementation.</p>
 * @see com.melsanix.qrules.engine.RuleEngine
 * @see com.melsanix.qrules.rete.ReteEngineFactory
 */
// This class must be derived from if you want to use your own rule engine or override Rete Engine.

public abstract class RuleEngineFactory
{
    public final static String HOST="host";

    public final static String PORT = "port";

    public final static String NEW_NETWORK="newnetwork";

    public final static String POOLSIZE="poolsize";

	private static String DEFAULT_IMPLEMENTATION_CLASSNAME="com.melsanix.qrules.rete.ReteEngineFactory";

	private static RuleEngineFactory factoryImpl;

	// lazily creates the factory named by the system property, or the default one
	public  static RuleEngineFactory getFactory() throws RuleFactoryException
	{
		// Once a factory is created it is cached for the life of the class, so later changes to
		// the system property have no effect. The check and the assignment are not synchronized,
		// so two threads racing on the first call may each build an instance.
		if(factoryImpl!=null)
		{
			return factoryImpl;
		}
		// When a security manager forbids reading system properties, the default factory is used
		// instead of failing.
		String factoryImplName = null;
		try
		{
			factoryImplName=System.getProperty("com.melsanix.qrules.engine.RuleEngineFactory",
			 								   DEFAULT_IMPLEMENTATION_CLASSNAME);
		}
		catch(SecurityException se)
		{
			factoryImplName=DEFAULT_IMPLEMENTATION_CLASSNAME;
		}

		try
		{
			// The named class must be a subclass of RuleEngineFactory with an accessible
			// no-argument constructor. A class of any other type fails the cast with a
			// ClassCastException, which is not wrapped in RuleFactoryException.
			Class clazz = Class.forName(factoryImplName);
			factoryImpl=(RuleEngineFactory)clazz.newInstance();
		}
		catch(ClassNotFoundException cnfe)
		{
			throw new RuleFactoryException(cnfe, "No class named "+factoryImplName);
		}
		catch(IllegalAccessException iae)
		{
			throw new RuleFactoryException(iae);
		}
		catch(InstantiationException ie)
		{
			throw new RuleFactoryException(ie);
		}
		return factoryImpl;
	}
	/**
	 * Subclasses supply the engine and take their settings through setProperties, using keys such
	 * as HOST, PORT, NEW_NETWORK and POOLSIZE.
	 */
	public abstract RuleEngine getRuleEngine() throws RuleFactoryException;

	public abstract void setProperties(Properties prop) throws RuleFactoryException;

	public abstract Properties getProperties();

	public abstract boolean isEngineAdministerable();

	public abstract void setEngineAdministerable(boolean value) throws RuleFactoryException;

	public abstract RuleAdminServer getRuleAdminServer() throws RuleFactoryException;

	public abstract boolean isPersistenceHandlerSet();

	public abstract void setPersistenceHandler(RulePersistenceHandler persistenceHandler) throws RuleFactoryException;

}
