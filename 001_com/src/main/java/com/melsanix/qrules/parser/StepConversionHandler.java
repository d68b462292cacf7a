/*
 * Converts a Step to a "step" element and back. Writing puts the step number in a "stepnumber"
 * attribute, then appends a "name" child, an optional properties child and one child per flow
 * action in list order. Reading walks the element children, handles "name" itself, hands every
 * other element to the context and then sorts the result by its type.
 */
package com.melsanix.qrules.parser;

import com.melsanix.qrules.convert.AbstractConversionHandler;
import com.melsanix.qrules.convert.Element2ObjectConversionContext;
import com.melsanix.qrules.convert.Object2ElementConversionContext;
import com.melsanix.qrules.rom.FlowAction;
import com.melsanix.qrules.rom.I18NString;
import com.melsanix.qrules.rom.Step;

import java.util.List;
import java.util.Properties;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class StepConversionHandler extends AbstractConversionHandler
{
  private static String targetClassname = "com.melsanix.qrules.rom.Step";
  private static String targetElementName = "step";

  public StepConversionHandler() 
  {
    super(targetElementName, targetClassname);
  }

  /**
   * The same instance serves both directions, so the display name is always written and recognised
   * under the "name" tag.
   */
  private I18NStringConversionHandler nameConversionHandler = 
  new I18NStringConversionHandler("name");

  /**
   * Converts object to DOM element.
   */
  public Element convertToElement(Object object, Object2ElementConversionContext context)
  {
    // Create the element and set the stepnumber
    Step step = (Step)object;
    Element elem = context.createElement(targetElementName);
    String attrName = "stepnumber";
    String attrValue = String.valueOf(step.getStepNumber());
    elem.setAttribute(attrName, attrValue);
    
    // The name is a child element
    Element childElement = null;
    I18NString name = step.getDisplayName();
    // An empty I18NString stands in for a missing name, so a "name" child is always written.
    if (name == null) name = new I18NString();
    childElement = nameConversionHandler.convertToElement(name, context);
    elem.appendChild(childElement);
    
    // The properties is a child element
    Properties props = step.getProperties();
    // Null or empty properties produce no child, so reading such a step never calls setProperties.
    if (props != null && props.size() > 0)
    {
      childElement = context.convertObject(props);
      elem.appendChild(childElement);
    }
    
    // A step has 0 or more flow actions encapsulated inside of it
    List flowActions = step.getFlowActions();
    // getFlowActions must not return null; actions are written in list order and read back in
    // document order through addFlowAction.
    for (int i=0; i<flowActions.size(); i++)
    {
      FlowAction flowAction = (FlowAction)flowActions.get(i);
      childElement = context.convertObject(flowAction);
      elem.appendChild(childElement);
    }
    
    return elem;
  }

  public Object convertToObject(Element elem, Element2ObjectConversionContext context)
  {
    Step step = new Step();
    
    // Get the attributes
    int stepNum = DOMHelper.getIntAttribute(elem, "stepnumber", -1);
    step.setStepNumber(stepNum);
    
    // Now get the children
    NodeList nodeList = elem.getChildNodes();
    
    for (int i=0; i<nodeList.getLength(); i++)
    {
      Node aNode = nodeList.item(i);
      if (aNode.getNodeType() == Node.ELEMENT_NODE)
      {
        String nodeName = aNode.getNodeName();
        if ("name".equals(nodeName))
        {
          // This is the display name
          I18NString name = (I18NString)nameConversionHandler.convertToObject((Element)aNode, context);
          step.setDisplayName(name);
        }
        else
        {
          // This could be either a FlowAction or a Properties element
          Object obj = context.convertElement((Element)aNode);
          
          // Objects that are neither FlowAction nor Properties are dropped; if several Properties
          // elements appear, each is passed to setProperties in turn.
          if (obj instanceof FlowAction)
          {
            step.addFlowAction((FlowAction)obj);
          }
          else if (obj instanceof Properties)
          {
            step.setProperties((Properties)obj);
          }
        }
      }
    }
    
    return step;
  }
}
