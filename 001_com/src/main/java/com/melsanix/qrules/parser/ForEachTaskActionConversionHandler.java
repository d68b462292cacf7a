/*
 * Converts a ForEachTaskAction to a foreach-ta element and back. The implicit variable type name
 * travels as an attribute, the optional fact as a child element, and the nested task actions as
 * further children in list order. On reading, the context converts each child element and the
 * result is sorted by its type.
 */
package com.melsanix.qrules.parser;

import com.melsanix.qrules.convert.AbstractConversionHandler;
import com.melsanix.qrules.convert.Element2ObjectConversionContext;
import com.melsanix.qrules.convert.Object2ElementConversionContext;
import com.melsanix.qrules.rom.ForEachTaskAction;
import com.melsanix.qrules.rom.SimpleFact;
import com.melsanix.qrules.rom.TaskAction;

import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ForEachTaskActionConversionHandler extends
        AbstractConversionHandler {
   
    
    private static String targetElementName = "foreach-ta";

    private static String targetClassName = "com.melsanix.qrules.rom.ForEachTaskAction";
    
    public ForEachTaskActionConversionHandler() {
        super(targetElementName, targetClassName);
    }

    public Element convertToElement(Object object,
            Object2ElementConversionContext context) {
        ForEachTaskAction taskAction = (ForEachTaskAction)object;
        
        Element elem = context.createElement(targetElementName);
        DOMHelper.setAttribute(elem, "implicitVariableTypeName", taskAction.getImplicitVariableTypeName());
        
        SimpleFact fact = taskAction.getFact();
        // Without a fact, no fact child is written, and the action read back keeps its fact unset.
        if (fact != null) {
            Element childElement = context.convertObject(fact);
            elem.appendChild(childElement);
        }
        
        // getTaskActions must not return null. Each entry is converted by whichever handler the
        // context holds for its class, so nested foreach, break and continue actions all pass
        // through here.
        List taskActions = taskAction.getTaskActions();
        for (int i=0; i < taskActions.size(); i++) {
            Element childElement = context.convertObject(taskActions.get(i));
            elem.appendChild(childElement);
        }
        return elem;    
    }

    public Object convertToObject(Element element,
            Element2ObjectConversionContext context) {
        ForEachTaskAction taskAction = new ForEachTaskAction();
        
        // Read back under the same attribute name that convertToElement writes.
        String varName = DOMHelper.getStringAttribute(element, "implicitVariableTypeName");
        taskAction.setImplicitVariableTypeName(varName);
        
        NodeList nodeList = element.getChildNodes();
        for (int i=0; i < nodeList.getLength(); i++) {
            Node aNode = nodeList.item(i);
            if (aNode.getNodeType() == Node.ELEMENT_NODE) {
                Element childElement = (Element)aNode;
                Object obj = context.convertElement(childElement);
                // SimpleFact is tested before TaskAction. A later fact child replaces an earlier
                // one, while task actions accumulate in document order, and objects of any other
                // type are ignored.
                if (obj instanceof SimpleFact) {
                    taskAction.setFact((SimpleFact)obj);
                } else if (obj instanceof TaskAction) {
                    taskAction.addTaskAction((TaskAction)obj);
                }
              
            }
        }
        return taskAction;
    }
        

}
