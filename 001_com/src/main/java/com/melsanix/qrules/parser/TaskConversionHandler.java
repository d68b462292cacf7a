/*
 * Converts a Task to a "task" element and back. Writing sets a "guid" attribute, then appends
 * children in a fixed order: a name, an optional comment, properties when non-empty, each local
 * variable, then each task action. Reading walks the element children and dispatches on tag name,
 * ignoring unrecognised tags. Name and comment use I18NString handlers owned by this instance,
 * while properties, local variables and task actions go through the context. The element names the
 * context produces for these must be the ones the reader checks: "propertyset", "localvariable"
 * and "taskaction".
 */
package com.melsanix.qrules.parser;

import com.melsanix.qrules.convert.AbstractConversionHandler;
import com.melsanix.qrules.convert.Element2ObjectConversionContext;
import com.melsanix.qrules.convert.Object2ElementConversionContext;
import com.melsanix.qrules.rom.I18NString;
import com.melsanix.qrules.rom.LocalVariable;
import com.melsanix.qrules.rom.Task;
import com.melsanix.qrules.rom.TaskAction;

import java.util.List;
import java.util.Properties;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class TaskConversionHandler extends AbstractConversionHandler
{
    private static String targetClassname = "com.melsanix.qrules.rom.Task";
    private static String targetElementName = "task";
    
    public TaskConversionHandler()
    {
        super(targetElementName, targetClassname);
    }
    
    /**
     * Separate handler instances let the same I18NString type be written and read under two tag
     * names, "comment" and "name".
     */
    private I18NStringConversionHandler commentConversionHandler = new I18NStringConversionHandler("comment");
    
    private I18NStringConversionHandler nameConversionHandler = new I18NStringConversionHandler("name");
    
    /**
     * Converts object to DOM element.
     */
    public Element convertToElement(Object object, Object2ElementConversionContext context)
    {
        // Create the element
        Task task = (Task) object;
        Element elem = context.createElement(targetElementName);
        
        // Set attributes for the element
        DOMHelper.setAttribute(elem, "guid", task.getGuid());
        
        // The name is a child element
        I18NString name = task.getName();
        // A missing name is written as an empty I18NString, so the "name" child is always present.
        if (name == null) name = new I18NString();
        elem.appendChild(nameConversionHandler.convertToElement(name, context));
        
        // The comment is a child element
        I18NString comment = task.getComment();
        if (comment != null)
            elem.appendChild(commentConversionHandler.convertToElement(comment, context));
        
        // The properties is a child element
        Properties props = task.getProperties();
        // Null or empty properties write nothing, and reading such a task never calls
        // setProperties.
        if (props != null && props.size() > 0)
            elem.appendChild(context.convertObject(props));
        
        // Add child elements that correspond to associated objects
        List variables = task.getLocalVariables();
        // Local variables come before task actions when writing, but reading does not depend on
        // that order because it dispatches each child by tag name.
        for (int i=0; i<variables.size(); i++)
        {
            LocalVariable localVariable = (LocalVariable)variables.get(i);
            elem.appendChild(context.convertObject(localVariable));
        }
        
        // Add child elements that correspond to associated objects
        List taskActions = task.getTaskActions();
        for (int i=0; i<taskActions.size(); i++)
        {
            TaskAction taskAction = (TaskAction)taskActions.get(i);
            elem.appendChild(context.convertObject(taskAction));
        }
        
        return elem;
    }
    
    /**
     * Converts DOM element to object.
     */
    public Object convertToObject(Element element, Element2ObjectConversionContext context)
    {
        Task task = new Task();
        
        // Get the attributes and set them
        String guid = DOMHelper.getStringAttribute(element, "guid");
        task.setGuid(guid);
        
        // Enumerate child elements and handle them
        NodeList nodeList = element.getChildNodes();
        
        Element childElement = null;
        // Recognised children are applied in document order. Repeated name, comment or propertyset
        // children are each passed to their setter in turn, while local variables and task actions
        // are appended.
        for (int i=0; i<nodeList.getLength(); i++)
        {
            Node aNode = nodeList.item(i);
            if (aNode.getNodeType() == Node.ELEMENT_NODE)
            {
                childElement = (Element) aNode;
                String nodeName = aNode.getNodeName();
                
                if ("name".equals(nodeName))
                {
                    // This is the display name
                    I18NString name = (I18NString)nameConversionHandler.convertToObject(childElement, context);
                    task.setName(name);
                }
                else if ("comment".equals(nodeName))
                {
                    // This is the comment
                    I18NString comment = (I18NString)commentConversionHandler.convertToObject(childElement, context);
                    task.setComment(comment);
                }
                else if ("propertyset".equals(nodeName))
                {
                    // This is the Properties
                    Properties props = (Properties)context.convertElement(childElement);
                    task.setProperties(props);
                }
                else if ("localvariable".equals(nodeName))
                {
                    LocalVariable variable = (LocalVariable)context.convertElement(childElement);
                    task.addLocalVariable(variable);
                }
                else if ("taskaction".equals(nodeName))
                {
                    // The cast relies on the TaskAction handler, which targets this tag, either
                    // returning a TaskAction or throwing IllegalArgumentException.
                    TaskAction taskAction = (TaskAction)context.convertElement(childElement);
                    task.addTaskAction(taskAction);
                }
            }
        }
        return task;
    }
}
