/*
 * Maps a ClassAndMemberPair, a class name joined with one of its members, to and from a "member"
 * element. The class and member names, return type, variable name, static and field flags, and
 * return data type travel as attributes. Method parameters travel as child elements that the
 * context converts. Both directions set attributes first and then handle the children.
 */
package com.melsanix.qrules.parser;

import com.melsanix.qrules.convert.AbstractConversionHandler;
import com.melsanix.qrules.convert.Element2ObjectConversionContext;
import com.melsanix.qrules.convert.Object2ElementConversionContext;
import com.melsanix.qrules.util.ClassAndMemberPair;
import com.melsanix.qrules.util.MethodParam;

import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ClassAndMemberPairConversionHandler extends AbstractConversionHandler {

  private static String targetClassname = "com.melsanix.qrules.util.ClassAndMemberPair";
  private static String targetElementName = "member";
  private static String paramElementName = "method-param";

  public ClassAndMemberPairConversionHandler()
  {
    super(targetElementName, targetClassname);
  }

  private void addChildElements(ClassAndMemberPair classAndMemberpair,
                                Object2ElementConversionContext context, Element element)
  {
    // Pairs that take no parameters get no children, even if the parameter list is not empty.
    boolean takesParams = classAndMemberpair.takesParams();
    if (!takesParams)
      return;
    List params = classAndMemberpair.getParamObjects();
    for (int i = 0; i < params.size(); i++)
    {
      // Each parameter is converted by whatever handler the context picks for its object type, and
      // the results are appended in list order.
      Element paramElement = context.convertObject(params.get(i));
      element.appendChild(paramElement);
    }
  }

  public Element convertToElement(Object object,
                                 Object2ElementConversionContext context)
  {
    ClassAndMemberPair classAndMemberpair = (ClassAndMemberPair) object;
    Element elem = context.createElement(targetElementName);
    setAttributes(classAndMemberpair, context, elem);
    addChildElements(classAndMemberpair, context, elem);
    return elem;
  }

  public Object convertToObject(Element element,
                                Element2ObjectConversionContext context)
  {
    ClassAndMemberPair classAndMemberpair = createNewObject(context);
    // A failed instantiation leaves the pair null, and the null goes back to the caller.
    if (classAndMemberpair == null)
    {
      return classAndMemberpair;
    }
    handleAttributes(element, context, classAndMemberpair);
    enumerateChildren(element, context, classAndMemberpair);
    return classAndMemberpair;
  }

  private ClassAndMemberPair createNewObject(Element2ObjectConversionContext context)
  {
    ClassAndMemberPair obj = null;
    try
    {
      obj = (ClassAndMemberPair) context.createNewInstance(targetClassname);
    }
    catch (InstantiationException e)
    {
      // TODO Add code to log this exception
    }
    return obj;
  }

  private void enumerateChildren(Element element, Element2ObjectConversionContext context,
      ClassAndMemberPair classAndMemberpair)
  {
    if (element.hasChildNodes())
    {
      NodeList list = element.getChildNodes();
      for (int i = 0; i < list.getLength(); i++)
      {
        Node node = list.item(i);
        // Every element child is converted, but only results that are MethodParam instances are
        // added; any other converted object is dropped. Parameters are added in document order.
        if (node instanceof Element)
        {
          Element childElem = (Element) node;
          Object obj = context.convertElement(childElem);
          if (obj instanceof MethodParam)
          {
            classAndMemberpair.addParam((MethodParam) obj);
          }
        }
      }
    }
  }

  private void handleAttributes(Element element, Element2ObjectConversionContext context,
      ClassAndMemberPair classAndMemberPair)
  {

    String className = element.getAttribute("classname");
    classAndMemberPair.setClassName(className);

    String memberName = element.getAttribute("membername");
    classAndMemberPair.setMemberName(memberName);

    String returnType = element.getAttribute("returntype");
    classAndMemberPair.setReturnType(returnType);

    String varName = element.getAttribute("varname");
    classAndMemberPair.setVarName(varName);

    String isStatic = element.getAttribute("isStatic");
    // new Boolean(String) is true only for "true" ignoring case, so an absent attribute, which
    // reads as "", gives false.
    classAndMemberPair.setStatic(new Boolean(isStatic));

    String isField = element.getAttribute("isField");
    classAndMemberPair.setField(new Boolean(isField));

    String dataType = element.getAttribute("datatype");
    // The data type is set only when the attribute is not empty; since a null data type is written
    // as "", it stays unset after a round trip instead of becoming "".
    if (dataType != null && !dataType.equals(""))
    {
      classAndMemberPair.setDataTypeForReturnValue(dataType);
    }
  }

  private void setAttributes(ClassAndMemberPair classAndMemberPair,
                             Object2ElementConversionContext context, Element element)
  {
    String className = classAndMemberPair.getClassName();
    setOneAttribute(element, "classname", className);

    String varName = classAndMemberPair.getVarName();
    setOneAttribute(element, "varname", varName);

    String memberName = classAndMemberPair.getMemberName();
    setOneAttribute(element, "membername", memberName);

    String returnType = classAndMemberPair.getReturnType();
    setOneAttribute(element, "returntype", returnType);

    // Both flags are written as "true" or "false", which the Boolean parsing on the read side
    // turns back into the same values.
    String isField = String.valueOf(classAndMemberPair.isField());
    setOneAttribute(element, "isField", isField);

    String isStatic = String.valueOf(classAndMemberPair.isStatic());
    setOneAttribute(element, "isStatic", isStatic);

    String dataType = classAndMemberPair.getDataTypeForReturnValue();
    setOneAttribute(element, "datatype", dataType);
  }

  /**
   * Null values are written as empty attributes, so the element always carries every attribute,
   * and nulls read back as "".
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
