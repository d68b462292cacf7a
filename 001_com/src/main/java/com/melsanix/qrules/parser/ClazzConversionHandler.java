/*
 * Maps a Clazz to and from a "class" element that has "name" and "visible" attributes. The element
 * holds one "isassignableto" child per supertype name, and each child stores that name in an
 * attribute of the same name. Unlike the other handlers here, children are built and read directly
 * rather than converted through the context.
 */
package com.melsanix.qrules.parser;

import com.melsanix.qrules.aliases.Clazz;
import com.melsanix.qrules.convert.AbstractConversionHandler;
import com.melsanix.qrules.convert.Element2ObjectConversionContext;
import com.melsanix.qrules.convert.Object2ElementConversionContext;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ClazzConversionHandler extends AbstractConversionHandler {

  private static String targetClassname = "com.melsanix.qrules.aliases.Clazz";
  private static String targetElementName = "class";
  private static String isassignabletoElementName = "isassignableto";

  public ClazzConversionHandler()
  {
    super(targetElementName, targetClassname);
  }

  private void addChildElements(Clazz clazz, Object2ElementConversionContext context,
      Element element)
  {
    // A child element is created for every array slot, but one is appended only when the name is
    // not null, so null entries leave nothing in the output.
    String[] supers = clazz.getAllSuperClassesOrInterfaces();
    for (int i = 0; i < supers.length; i++)
    {
      Element isassignabletoChildElem = context.createElement(isassignabletoElementName);
      if (supers[i] != null)
      {
        isassignabletoChildElem.setAttribute("isassignableto", supers[i]);
        element.appendChild(isassignabletoChildElem);
      }
    }
  }

  public Element convertToElement(Object object, Object2ElementConversionContext context)
  {
    Clazz clazz = (Clazz) object;
    Element elem = context.createElement(targetElementName);
    setAttributes(clazz, context, elem);
    addChildElements(clazz, context, elem);
    return elem;
  }

  public Object convertToObject(Element element, Element2ObjectConversionContext context)
  {
    Clazz clazz = createNewObject(context);
    // When instantiation fails the null clazz is returned as the result.
    if (clazz == null)
    {
      return clazz;
    }
    handleAttributes(element, context, clazz);
    enumerateChildren(element, context, clazz);
    return clazz;
  }

  private Clazz createNewObject(Element2ObjectConversionContext context)
  {
    Clazz obj = null;
    try
    {
      obj = (Clazz) context.createNewInstance(targetClassname);
    }
    catch (InstantiationException e)
    {
      // TODO Add code to log this exception
    }
    return obj;
  }

  private void enumerateChildren(Element element, Element2ObjectConversionContext context,
      Clazz clazz)
  {
    if (element.hasChildNodes())
    {
      NodeList list = element.getChildNodes();
      for (int i = 0; i < list.getLength(); i++)
      {
        Node node = list.item(i);
        if (node instanceof Element)
        {
          Element childElem = (Element) node;
          // Only children tagged "isassignableto" are read; other element children are skipped
          // without being converted. Names are added in document order, and a child lacking the
          // attribute adds "".
          if (childElem.getTagName().equals(isassignabletoElementName))
          {
            String name = childElem.getAttribute("isassignableto");
            clazz.addSuperClassesOrInterfaces(name);
          }          
        }
      }
    }
  }

  private void handleAttributes(Element element, Element2ObjectConversionContext context,
      Clazz clazz)
  {

    String name = element.getAttribute("name");
    clazz.setName(name);

    element.getAttribute("xmlelement");

    element.getAttribute("primitive");

    String visible = element.getAttribute("visible");
    // Only "true" in any letter case makes the class visible; an absent or other value gives
    // false.
    clazz.setVisible(new Boolean(visible));
  }

  private void setAttributes(Clazz clazz, Object2ElementConversionContext context, Element element)
  {
    String name = clazz.getName();
    setOneAttribute(element, "name", name);

    String visible = String.valueOf(clazz.isVisible());
    setOneAttribute(element, "visible", visible);
  }

  /**
   * Null values are written as empty strings, so a null name reads back as "".
   */
  private void setOneAttribute(Element element, String name, String value)
  {
    if (value != null)
    {
      element.setAttribute(name, value);
    }
    else
    {
      element.setAttribute(name, "");
    }
  }
}
