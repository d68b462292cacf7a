/*
 * Serialises a Flow to a flow element and rebuilds it from one. The flow's GUID becomes an
 * attribute. Two private I18NString handlers, bound to the element names name and comment, write
 * and read those two children, while properties and steps go through the context. On reading,
 * every other child element is converted by the context and kept only if it turns out to be a Step
 * or a Properties object. Step order in the document therefore becomes step order in the flow.
 */
package com.melsanix.qrules.parser;

import com.melsanix.qrules.convert.AbstractConversionHandler;
import com.melsanix.qrules.convert.Element2ObjectConversionContext;
import com.melsanix.qrules.convert.Object2ElementConversionContext;
import com.melsanix.qrules.rom.Flow;
import com.melsanix.qrules.rom.I18NString;
import com.melsanix.qrules.rom.Step;

import java.util.List;
import java.util.Properties;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class FlowConversionHandler extends
        AbstractConversionHandler {
    
    private static String targetElementName = "flow";

    private static String targetClassName = "com.melsanix.qrules.rom.Flow";
    
    /**
     * One handler instance is needed per element name, because I18NStringConversionHandler takes
     * its element name at construction and uses it for every element it creates.
     */
    private I18NStringConversionHandler commentConversionHandler = 
        new I18NStringConversionHandler("comment");
    
    private I18NStringConversionHandler nameConversionHandler =
        new I18NStringConversionHandler("name");

    public FlowConversionHandler() {
        super(targetElementName, targetClassName);
    }


    public Element convertToElement(Object object,
            Object2ElementConversionContext context) {
        
        Flow flow = (Flow)object;
        Element elem = context.createElement(targetElementName);
        DOMHelper.setAttribute(elem, "guid", flow.getGuid());
        I18NString name = flow.getName();
        // A missing name is replaced by an empty I18NString, so the name child is always emitted.
        // The comment, by contrast, is simply omitted when absent.
        if (name == null) {
            name = new I18NString();
        }
        Element childElement = nameConversionHandler.convertToElement(name, context);
        elem.appendChild(childElement);
        
        I18NString comment = flow.getComment();
        if (comment != null) {
            elem.appendChild(commentConversionHandler.convertToElement(comment, context));
        }
        
        Properties props = flow.getProperties();
        // Null or empty properties produce no child at all, so reading such a flow back leaves its
        // properties unset.
        if ((props != null) && (props.size() > 0)) {
            childElement = context.convertObject(props);
            elem.appendChild(childElement);
        }
        
        // The step list is used without a null check, so getSteps must return a list. Steps are
        // written in list order.
        List steps = flow.getSteps();
        for (int i=0; i < steps.size(); i++) {
            Step step = (Step)steps.get(i);
            childElement = context.convertObject(step);
            elem.appendChild(childElement);
        }
        
        return elem;
    }


    public Object convertToObject(Element element,
            Element2ObjectConversionContext context) {
        Flow flow = new Flow();
        
        String guid = DOMHelper.getStringAttribute(element, "guid");
        flow.setGuid(guid);
        NodeList nodeList = element.getChildNodes();
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node aNode = nodeList.item(i);
            if (aNode.getNodeType() == Node.ELEMENT_NODE) {
                String nodeName = aNode.getNodeName();
                // Name and comment are converted here rather than through the context. A repeated
                // name or comment element overwrites the earlier one.
                if ("name".equals(nodeName)) {
                    I18NString name = (I18NString)nameConversionHandler.convertToObject((Element)aNode, context);
                    flow.setName(name);
                } else if ("comment".equals(nodeName)) {
                    I18NString comment = (I18NString)commentConversionHandler.convertToObject((Element)aNode, context);
                    flow.setComment(comment);
                } else {
                    Object obj = context.convertElement((Element)aNode);
                    // Objects of any other type are dropped without notice.
                    if (obj instanceof Step) {
                        flow.addStep((Step)obj);
                    } else if (obj instanceof Properties) {
                        flow.setProperties((Properties)obj);
                    }
                }
            }
        }
        
        return flow;
    }

}
