/*
 * Lazily creates and caches one ValueObjectFactory by loading a fixed implementation class by name
 * through reflection, then returns that cached instance on later calls.
 */
package com.melsanix.qrules.engine;

import com.melsanix.commons.logging.LogManager;
import com.melsanix.commons.logging.Logger;

public abstract class ValueObjectFactory
{
	private static final String DEFAULT_VALUEOBJECT_FACTORY_IMPLEMENTATION_CLASS_NAME = "com.melsanix.qrules.util.DefaultValueObjectFactory";
	public abstract ValueObject createValueObject(Object value);
	private static Logger logger = LogManager.getLogger(ValueObjectFactory.class);
	private static ValueObjectFactory valueObjectFactory=null;
	public static ValueObjectFactory getFactory() throws RuleException
	{
		if(valueObjectFactory==null)
		{

			try
			{
				Class clazz = Class.forName(DEFAULT_VALUEOBJECT_FACTORY_IMPLEMENTATION_CLASS_NAME);
				valueObjectFactory=(ValueObjectFactory)clazz.newInstance();
			}
			catch(ClassNotFoundException cnfe)
			{
				// RuleException(String, Exception) takes its message from cnfe itself and keeps
				// cnfe as the root exception that printStackTrace also prints.
				throw new RuleException("No class named: "+DEFAULT_VALUEOBJECT_FACTORY_IMPLEMENTATION_CLASS_NAME, cnfe);
			}
			catch(IllegalAccessException iae)
			{
				throw new RuleException(iae);
			}
			catch(InstantiationException ie)
			{
				throw new RuleException(ie);
			}
		}
		return valueObjectFactory;
	}
}
