package com.melsanix.qrules.convert;

import java.util.List;

import org.w3c.dom.Element;

/**
 * A <code>ConversionHandler</code> converts an XML Element into an object and an
 * object into an XML element and is associated with an element name
 * and an object. 
 * <p>
 * The handlers are normally plugged into a
 * {@link Converter} which can then discover an appropriate
 * handler for an element or an object.
 * <p>
 * Typically, ConcreteHandler classes will implement 
 * the {@link #convertToObject} method and
 * the {@link #convertToElement} method.
 * <p>
 * 
 * 
 * @see Converter
 * 
 */

public interface ConversionHandler {

    // =========================
    // Contract Methods
    // =========================

    /**
     * Handler receives the appropriate element (children accessible),
     * and the conversion context.
     * The handler is then responsible for converting it into an appropriate object.
     * <p>
     * The conversion context should provide everything required to do the task
     * @param element
	 * @param context
	 * @return the newly constructed object
     */
  Object convertToObject(
      Element element,
      Element2ObjectConversionContext context);

    /**
     * Handler receives the appropriate object instance, and the conversion context.
     * It then returns an Element containing the all the appropriate children etc.
     * <p>
     * The conversion context should provide everything required to do the task
     * @param object
     * @param context
     * @return the newly constructed Element.
     */
  Element  convertToElement(
      Object  object,
      Object2ElementConversionContext context);

    /**
     * Returns the classes that this <code>ConversionHandler</code> can convert.  
     * @return an array of classes.
     */
  Class[] getTargetClasses();

    /**
     * Returns a list of XML element names that this <code>ConversionHandler</code> 
     * can convert.  
     * @return a list of names (String).
     */
    List getTargetElementNames();

}
