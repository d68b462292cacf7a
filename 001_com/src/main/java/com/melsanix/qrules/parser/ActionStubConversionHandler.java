/*
 * Converts an ActionStub to and from an "actionstub" element carrying name and id attributes.
 * Writing appends at most one action child, taken from getAction, followed by one child for each
 * ActionValue in index order. Reading converts every element child through the context and keeps
 * only those named "action" or "xmlaction", which become the stub's action, and those named "av",
 * which become its ActionValues.
 */
package com.melsanix.qrules.parser;

import com.melsanix.qrules.convert.AbstractConversionHandler;
import com.melsanix.qrules.convert.Element2ObjectConversionContext;
import com.melsanix.qrules.convert.Object2ElementConversionContext;
import com.melsanix.qrules.rom.ActionStub;
import com.melsanix.qrules.rom.ActionValue;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ActionStubConversionHandler extends AbstractConversionHandler {
        private static String targetClassName = "com.melsanix.qrules.rom.ActionStub";
        private static String targetElementName = "actionstub";

        public ActionStubConversionHandler() {
                super(targetElementName, targetClassName);
        }

        /* Object2ElementConversionHandler */
        public Element convertToElement(Object object, Object2ElementConversionContext context) {
                ActionStub actionStub = (ActionStub)object;
                Element elem = context.createElement(targetElementName);

                /* set ActionStub attributes */
                elem.setAttribute("name", actionStub.getName());
                elem.setAttribute("id", actionStub.getId());

                /* add Action/XmlAction child */
                Object action = actionStub.getAction();
                // A stub without an action gets no action child at all, and reading such an
                // element leaves setAction uncalled.
                if (action != null) {
                        Element childElement = context.convertObject(action);
                        elem.appendChild(childElement);
                }

                /* add ActionValue children */
                int size = actionStub.getActionValueCount();
                // ActionValues are appended by index, so their order in the element matches their
                // order in the stub and is restored on reading.
                for (int i = 0; i < size; i++) {
                        ActionValue aValue = actionStub.getActionValueAt(i);
                        Element childElement = context.convertObject(aValue);
                        elem.appendChild(childElement);
                }

                return elem;
        }

        /* Element2ObjectConversionHandler */
        public Object convertToObject(Element element, Element2ObjectConversionContext context) {
                ActionStub actionStub = new ActionStub();

                /* get ActionStub attributes */
                String name = element.getAttribute("name");
                // By DOM rules a missing attribute already reads as an empty string; these checks
                // keep null out of the stub regardless.
                if (name == null) { name = ""; }
                String id = element.getAttribute("id");
                if (id == null) { id = ""; }
                actionStub.setName(name);
                actionStub.setId(id);


                /* Get the child Action/XmlAction and ActionValue elements
                 * To obtain the child elements and their contents, get the NodeList
                 * containing them.
                 */
                if (element.hasChildNodes()) {
                        NodeList childList = element.getChildNodes();
                        for (int i = 0; i < childList.getLength(); i++) {
                                Node childNode = childList.item(i);
                                if (childNode.getNodeType() == Node.ELEMENT_NODE) {

                                        /* is this an action or action value element? */
                                        String nodeName = childNode.getNodeName();
                                        // Every element child is converted before its name is
                                        // tested, so an unrecognised child still passes through
                                        // the context and its result is then dropped.
                                        Object child = context.convertElement((Element)childNode);
                                        if (nodeName.equals("action")) {
                                                // Both action kinds feed the same setter; if several
                                                // action or xmlaction children appear, setAction is
                                                // called again for each later one.
                                                actionStub.setAction(child);
                                        } else if (nodeName.equals("xmlaction")) {
                                                actionStub.setAction(child);
                                        } else if (nodeName.equals("av")) {
                                                // The context's result for an "av" element is cast
                                                // to ActionValue, so that element must convert to
                                                // that type.
                                                actionStub.addActionValue((ActionValue)child);
                                        }

                                } // end if element
                        } // end for each node.

                        // Both branches return the same stub; without child nodes it holds only
                        // its name and id.
                        return actionStub;

                } else {
                        return actionStub;
                }

        }
}
