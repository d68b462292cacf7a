/*
 * Converts a java.util.Properties object to a <propertyset> element, with one property child
 * carrying name and value attributes per entry, and back. Writing sorts names case-insensitively,
 * so child order does not depend on the table's hash order. Reading accepts a type attribute in
 * place of an empty value and drops entries whose name or value ends up empty.
 */
package com.melsanix.qrules.parser;

import com.melsanix.qrules.convert.AbstractConversionHandler;
import com.melsanix.qrules.convert.Element2ObjectConversionContext;
import com.melsanix.qrules.convert.Object2ElementConversionContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PropertySetConversionHandler  extends AbstractConversionHandler
{
	/**
	 * Constructor for PropertySetConversionHandler.
	 */
	public PropertySetConversionHandler()
	{
		// The static name fields are set during class initialisation, before this constructor can
		// run.
		super( targetElementName, targetClassName );
	}

	public Element convertToElement(
		Object object,
		Object2ElementConversionContext context)
	{
		Properties props = (Properties) object;
		Element elem = context.createElement( targetElementName );
		// propertyNames also lists names from the defaults table, so inherited entries are written
		// too.
		Enumeration enumeration = props.propertyNames();
		List propsNamesList = new ArrayList( props.size() );

		while( enumeration.hasMoreElements() )
		{
			String name = (String) enumeration.nextElement();
			propsNamesList.add( name );
		}
		// With CASE_INSENSITIVE_ORDER, Alpha sorts before beta even though B is an uppercase-first
		// comparison would place it differently.
		Collections.sort( propsNamesList, String.CASE_INSENSITIVE_ORDER );
		Iterator iterator = propsNamesList.iterator();

		while( iterator.hasNext() )
		{
			String name = (String) iterator.next();
			String value = props.getProperty( name );

			// getProperty returns null for a key whose value isn't a String; such entries are
			// reported on stderr and left out.
			if(value == null)
			{
				System.err.println( "PropertySetConversionHandler.convertToElement:null value for property: " + name );
				continue;
			}
			Element propElement = context.createElement( "property" );
			propElement.setAttribute( "name", name );
			propElement.setAttribute( "value", value );
			elem.appendChild( propElement );
		}
		return elem;
	}

    public Object convertToObject(
            Element element,
            Element2ObjectConversionContext context)
    {
        Properties props = new Properties();

        if(element.hasChildNodes() == false)
            return props;

        NodeList list = element.getChildNodes();

        int count = list.getLength();

        for(int i = 0; i < count; i++)
        {
            Node node = list.item(i);

            // Text, comments and non-property elements among the children are skipped.
            if(node.getNodeType() != Node.ELEMENT_NODE)
               continue;

            Element propElement = (Element) node;

            if(propElement.getTagName().equals( "property" ) == false)
               continue;

            String name = propElement.getAttribute( "name" );
            String value = propElement.getAttribute( "value" );
            // Fall back to the "type" attribute when no value is given.
            if (value == null || value.length() == 0)
            {
                // DOM getAttribute returns an empty string for a missing attribute, so a property
                // with name a and type int but no value loads as a=int.
                value = propElement.getAttribute( "type" );
            }
            // An entry is kept only when both name and value are non-empty, so a property with
            // neither a value nor a type is dropped.
            if (value != null && name != null && name.length() > 0 && value.length() > 0)
                props.setProperty( name, value );
        }
        return props;
    }

	private static String targetElementName = "propertyset";
	private static String targetClassName = "java.util.Properties";
}
