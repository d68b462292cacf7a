/*
 * Converts StartFlowAction objects to an empty "start-fa" element and back; the action carries no
 * data, so neither direction reads or writes attributes or children.
 */
package com.melsanix.qrules.parser;

import com.melsanix.qrules.convert.AbstractConversionHandler;
import com.melsanix.qrules.convert.Element2ObjectConversionContext;
import com.melsanix.qrules.convert.Object2ElementConversionContext;
import com.melsanix.qrules.rom.StartFlowAction;

import org.w3c.dom.Element;

public class StartFlowActionConversionHandler extends AbstractConversionHandler
{
  private static String targetClassname = "com.melsanix.qrules.rom.StartFlowAction";
  private static String targetElementName = "start-fa";

  public StartFlowActionConversionHandler() 
  {
    super(targetElementName, targetClassname);
  }

  /**
   * Converts object to DOM element.
   */
  public Element convertToElement(Object object, Object2ElementConversionContext context)
  {
    Element elem = context.createElement(targetElementName);
    return elem;
  }

  public Object convertToObject(Element elem, Element2ObjectConversionContext context)
  {
    // Any attributes or children of the element are ignored, and each call returns a fresh
    // instance.
    StartFlowAction flowAction = new StartFlowAction();
    
    return flowAction;
  }
}
