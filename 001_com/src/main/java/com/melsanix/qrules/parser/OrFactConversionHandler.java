/*
 * Converts an OrFact to an "orfact" element and back, where the element carries no attributes and
 * its content is one child element per contained Fact. Writing walks the fact list and lets the
 * context convert each Fact. Reading lets the context convert all child elements and adds each
 * result back as a Fact. The order of facts is kept in both directions.
 */
package com.melsanix.qrules.parser;

import com.melsanix.qrules.convert.AbstractConversionHandler;
import com.melsanix.qrules.convert.ChildObjectsIterator;
import com.melsanix.qrules.convert.Element2ObjectConversionContext;
import com.melsanix.qrules.convert.Object2ElementConversionContext;
import com.melsanix.qrules.rom.Fact;
import com.melsanix.qrules.rom.OrFact;

import java.util.List;

import org.w3c.dom.Element;

public class OrFactConversionHandler extends AbstractConversionHandler {
    
    private static String targetClassname = "com.melsanix.qrules.rom.OrFact";
    private static String targetElementName = "orfact";
    
    public OrFactConversionHandler() {
        super(targetElementName, targetClassname);
    }
    
    
    private void addChildElements(OrFact orfact,
        Object2ElementConversionContext context, Element element) {
        
        Fact elem0value;
        Element elem0;
        
        //--- create each instance of <fact>, and inject them into parent element
        List factvector = orfact.getFactVector();
        // Children are appended in list order, so index 0 becomes the first child element.
        for (int i = 0; i < factvector.size(); i++) {
            elem0value = (Fact) factvector.get(i);

            // The context chooses how each Fact is converted; this handler does not inspect the
            // fact's type.
            elem0 = context.convertObject(elem0value);
            element.appendChild(elem0);
        }
        
    }
    
    
    public Element convertToElement(Object object, Object2ElementConversionContext context) {
        OrFact orfact = (OrFact) object;
        Element elem =  context.createElement(targetElementName);
        setAttributes(orfact, context, elem);
        addChildElements(orfact, context, elem);
        return elem;
        
    }
    
    public Object convertToObject(Element element, Element2ObjectConversionContext context) {
        
        OrFact orfact = createNewObject(context);
        // A null from failed instantiation is returned as is, and no children are read.
        if (orfact == null) return orfact;
        handleAttributes(element, context, orfact);
        enumerateChildren(element, context, orfact);
        return orfact;
    }
    
    private OrFact createNewObject(Element2ObjectConversionContext context) {
        OrFact orfact = null;
        try {
            orfact = (OrFact) context.createNewInstance(targetClassname);
        } catch (InstantiationException e) {
            //--- instantiation failed, null is returned
        }

        return orfact;
    }
    
    private void enumerateChildren(Element element, Element2ObjectConversionContext context, OrFact orFact) {
        
        // The context converts every child element, and the iterator yields the resulting objects
        // in order.
        ChildObjectsIterator childObjects = context.convertChildren(element);
        
        while(childObjects.hasMoreEntries()) {
            ChildObjectsIterator.Entry entry = childObjects.getNextEntry();
            // Each converted child is cast to Fact, so a child element that converts to any other
            // type throws ClassCastException.
            Fact childobject = (Fact) entry.getObject();
            orFact.addFact(childobject);
            
        }
        
    }
    
    private void handleAttributes(Element element, Element2ObjectConversionContext context, OrFact orFact) {
        
    }
    
    private void setAttributes(OrFact orFact, Object2ElementConversionContext context, Element element) {
        
    }
    
}
