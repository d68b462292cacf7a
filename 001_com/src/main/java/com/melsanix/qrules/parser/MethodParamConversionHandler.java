/*
 * Converts between a MethodParam object and a "method-param" DOM element that carries two optional
 * attributes, type and datatype. The constructor hands the element name and class name to the
 * superclass. convertToElement and convertToObject then work through private helpers, attributes
 * first and child elements second. Reading builds the object through the context's
 * createNewInstance, so the context decides how the instance is made.
 */
package com.melsanix.qrules.parser;

import com.melsanix.qrules.convert.AbstractConversionHandler;
import com.melsanix.qrules.convert.Element2ObjectConversionContext;
import com.melsanix.qrules.convert.Object2ElementConversionContext;
import com.melsanix.qrules.util.MethodParam;

import org.w3c.dom.Element;

public class MethodParamConversionHandler extends AbstractConversionHandler {
    
    /**
     * This fully qualified name goes both to the superclass and to createNewInstance, so it must
     * stay in step with the MethodParam class.
     */
    private static String targetClassname = "com.melsanix.qrules.util.MethodParam";
    private static String targetElementName = "method-param";
    
    public MethodParamConversionHandler() {
        super(targetElementName, targetClassname);
    }
    
    
    private void addChildElements(com.melsanix.qrules.util.MethodParam methodparam,
        Object2ElementConversionContext context, Element element) {
        
    }
    
    
    /**
     * The cast assumes callers pass only MethodParam objects; any other type throws
     * ClassCastException.
     */
    public Element convertToElement(Object object, Object2ElementConversionContext context) {
        com.melsanix.qrules.util.MethodParam methodparam = (com.melsanix.qrules.util.MethodParam) object;
        Element elem =  context.createElement(targetElementName);
        setAttributes(methodparam, context, elem);
        addChildElements(methodparam, context, elem);
        return elem;
        
    }
    
    public Object convertToObject(Element element, Element2ObjectConversionContext context) {
        
        com.melsanix.qrules.util.MethodParam methodparam = createNewObject(context);
        // When instantiation fails, null is returned before any attribute is read, so callers must
        // cope with a null result.
        if (methodparam == null) return methodparam;
        handleAttributes(element, context, methodparam);
        enumerateChildren(element, context, methodparam);
        return methodparam;
    }
    
    /**
     * Only InstantiationException is caught and turned into null; any other exception from
     * createNewInstance reaches the caller.
     */
    private com.melsanix.qrules.util.MethodParam createNewObject(Element2ObjectConversionContext context) {
        com.melsanix.qrules.util.MethodParam methodparam = null;
        try {
            methodparam = (com.melsanix.qrules.util.MethodParam) context.createNewInstance(targetClassname);
        } catch (InstantiationException e) {
            //--- instantiation failed, null is returned
        }

        return methodparam;
    }
    
    private void enumerateChildren(Element element, Element2ObjectConversionContext context, com.melsanix.qrules.util.MethodParam methodParam) {
        
    }
    
    private void handleAttributes(Element element, Element2ObjectConversionContext context, com.melsanix.qrules.util.MethodParam methodParam) {
        
        String attr;
        
        attr = element.getAttribute("type");
        // DOM getAttribute yields an empty string for a missing attribute, so a missing or blank
        // value leaves the setter uncalled and the new instance keeps its own default. The trim is
        // used only for the test: type=" int " is stored as " int ".
        if (attr != null && (!attr.trim().equals(""))) {
            methodParam.setParamType(attr);
        } 

        attr = element.getAttribute("datatype");
        if (attr != null && (!attr.trim().equals(""))) {
            methodParam.setDataType(attr);
        } 

    }
    
    private void setAttributes(com.melsanix.qrules.util.MethodParam methodParam, Object2ElementConversionContext context, Element element) {
        
        String attr;
        
        attr = methodParam.getParamType();
        // A null or whitespace-only value writes no attribute at all, which matches the read side
        // skipping blanks.
        if (attr != null && (!attr.trim().equals(""))) {
            element.setAttribute("type", attr);
        } 

        attr = methodParam.getDataType();
        if (attr != null && (!attr.trim().equals(""))) {
            element.setAttribute("datatype", attr);
        } 

    }
    
}
