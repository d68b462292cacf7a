package com.melsanix.qrules.parser;

import com.melsanix.commons.xmlconverter.Object2XMLConverter;
import com.melsanix.commons.xmlconverter.XMLWriter;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * ObjectConvertersMain. The purpose of this class is to provide a central 
 * registry for objectX -> xml converters.
 */
public class ObjectConvertersMain
{

	/**
	 * A HashMap containing the registry of converters, keyed by object class name
	 */
	private static Map fConvertersByClassName;

	//--- init the registry
	static
	{
		// Filled by the static block, so the alias-set converter is present before any lookup.
		fConvertersByClassName = new HashMap(21);

		// Throws at class load, failing class initialization, if this converter's class name is
		// already in the map.
		registerConverter(new AliasSet2XMLConverter());
	}

	//---------------------------------------------------------------------------------------------
	private ObjectConvertersMain()
	//---------------------------------------------------------------------------------------------
	{
	}

	/**
	 * Converts an object to xml
	 */
	//--------------------------------------------------------------------------
	public static void convertObjectToXML(Object object, XMLWriter writer)
		throws IOException
	//--------------------------------------------------------------------------
	{
		if (object == null)
		{
			throw new IllegalArgumentException("Cannot convert a null object");
		}

		if (writer == null)
		{
			throw new IllegalArgumentException("writer cannot be null");
		}

		// Lookup uses the exact runtime class name, so a subclass needs its own registration.
		String className = object.getClass().getName();

		Object2XMLConverter converter = getConverterForClassName(className);

		if (converter == null)
		{
			throw new IllegalArgumentException("No converter registered for class: "+className);
		}

		converter.convertToXML(object, writer);
	}

	/**
	 * Gets an <code>Object2XMLConverter</code> registered for objects of this 
	 * class.
	 * @param className Name of the object class for which you're trying to
	 *                  get a converter.
	 */
	//--------------------------------------------------------------------------
	public static Object2XMLConverter getConverterForClassName(String className)
	//--------------------------------------------------------------------------
	{
		if (className == null)
		{
			throw new IllegalArgumentException("className cannot be null");
		}

		// Returns null when no converter is registered; reads are unsynchronized while
		// registration is synchronized.
		return (Object2XMLConverter)fConvertersByClassName.get(className);
	}

	/**
	 * Registers a new class <-> converter association
	 * @param object2XMLconverter the converter to be registered
	 */
	//--------------------------------------------------------------------------
	synchronized public static void registerConverter(Object2XMLConverter object2XMLconverter)
	//--------------------------------------------------------------------------
	{
		if (object2XMLconverter == null)
		{
			throw new IllegalArgumentException("converter cannot be null");
		}

		// The check and the put both run under the class lock, so two registrations for one class
		// cannot both succeed.
		Object2XMLConverter temp = getConverterForClassName(object2XMLconverter.getObjectClassName());

		if (temp == null) // not registered
		{
			// A class gets at most one converter; a duplicate registration throws instead of
			// replacing the existing one.
			fConvertersByClassName.put(object2XMLconverter.getObjectClassName(), object2XMLconverter);
		}
		else throw new IllegalArgumentException("a converter is already registered for this class: "+object2XMLconverter.getObjectClassName());
	}
}
