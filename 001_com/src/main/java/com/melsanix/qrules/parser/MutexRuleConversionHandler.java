/*
 * Maps a MutexRule to a "mutexrule" element and back through ten string attributes: name, status,
 * four dates, history, the rulehigher and rulelower pair, and guid. Writing calls setAttributes
 * and then addChildElements. Reading creates the instance through the context, copies the
 * attributes, then hands the child elements to the context for conversion. handleAttributes reads
 * the same set of attribute names that setAttributes writes, so a field added to one must be added
 * to the other to survive a round trip.
 */
package com.melsanix.qrules.parser;

import com.melsanix.qrules.convert.AbstractConversionHandler;
import com.melsanix.qrules.convert.Element2ObjectConversionContext;
import com.melsanix.qrules.convert.Object2ElementConversionContext;
import com.melsanix.qrules.rom.MutexRule;

import org.w3c.dom.Element;

public class MutexRuleConversionHandler extends AbstractConversionHandler {
    
    private static String targetClassname = "com.melsanix.qrules.rom.MutexRule";
    private static String targetElementName = "mutexrule";
    
    public MutexRuleConversionHandler() {
        super(targetElementName, targetClassname);
    }
    
    
    private void addChildElements(MutexRule mutexrule,
        Object2ElementConversionContext context, Element element) {
        
    }
    
    
    /**
     * The cast assumes a MutexRule; any other type throws ClassCastException.
     */
    public Element convertToElement(Object object, Object2ElementConversionContext context) {
        MutexRule mutexrule = (MutexRule) object;
        Element elem =  context.createElement(targetElementName);
        setAttributes(mutexrule, context, elem);
        addChildElements(mutexrule, context, elem);
        return elem;
        
    }
    
    public Object convertToObject(Element element, Element2ObjectConversionContext context) {
        
        MutexRule mutexrule = createNewObject(context);
        // A null from failed instantiation is passed straight back and no attributes are read.
        if (mutexrule == null) return mutexrule;
        handleAttributes(element, context, mutexrule);
        enumerateChildren(element, context, mutexrule);
        return mutexrule;
    }
    
    /**
     * Only InstantiationException is swallowed, and the null it leaves is what convertToObject
     * tests for.
     */
    private MutexRule createNewObject(Element2ObjectConversionContext context) {
        MutexRule mutexrule = null;
        try {
            mutexrule = (MutexRule) context.createNewInstance(targetClassname);
        } catch (InstantiationException e) {
            //--- instantiation failed, null is returned
        }

        return mutexrule;
    }
    
    private void enumerateChildren(Element element, Element2ObjectConversionContext context, MutexRule mutexRule) {
        
        context.convertChildren(element);
        
    }
    
    private void handleAttributes(Element element, Element2ObjectConversionContext context, MutexRule mutexRule) {
        
        String attr;
        
        // Every attribute is copied without a blank check. Because DOM getAttribute returns an
        // empty string for a missing attribute, an absent status becomes "" on the rule rather
        // than staying unset.
        attr = element.getAttribute("name");
        mutexRule.setName(attr);

        attr = element.getAttribute("status");
        mutexRule.setStatus(attr);

        attr = element.getAttribute("creationdate");
        mutexRule.setCreationdate(attr);

        attr = element.getAttribute("effectivedate");
        mutexRule.setEffectivedate(attr);

        attr = element.getAttribute("expirationdate");
        mutexRule.setExpirationdate(attr);

        attr = element.getAttribute("updatedate");
        mutexRule.setUpdatedate(attr);

        attr = element.getAttribute("history");
        mutexRule.setHistory(attr);

        attr = element.getAttribute("rulehigher");
        mutexRule.setRulehigher(attr);

        attr = element.getAttribute("rulelower");
        mutexRule.setRulelower(attr);

        attr = element.getAttribute("guid");
        mutexRule.setGUID(attr);

    }
    
    private void setAttributes(MutexRule mutexRule, Object2ElementConversionContext context, Element element) {
        
        String attr;
        
        // Each of the ten getters goes through setOneAttribute, so the element always carries all
        // ten attributes, whatever the rule holds.
        attr = mutexRule.getName();
        setOneAttribute(element, "name", attr);

        attr = mutexRule.getStatus();
        setOneAttribute(element, "status", attr);

        attr = mutexRule.getCreationdate();
        setOneAttribute(element, "creationdate", attr);

        attr = mutexRule.getEffectivedate();
        setOneAttribute(element, "effectivedate", attr);

        attr = mutexRule.getExpirationdate();
        setOneAttribute(element, "expirationdate", attr);

        attr = mutexRule.getUpdatedate();
        setOneAttribute(element, "updatedate", attr);

        attr = mutexRule.getHistory();
        setOneAttribute(element, "history", attr);

        attr = mutexRule.getRulehigher();
        setOneAttribute(element, "rulehigher", attr);

        attr = mutexRule.getRulelower();
        setOneAttribute(element, "rulelower", attr);

        attr = mutexRule.getGUID();
        setOneAttribute(element, "guid", attr);

    }
    
    /**
     * A null value is written as an empty attribute rather than left out. For example, a rule
     * whose history is null is written as history="" and read back by handleAttributes as "", not
     * null.
     */
    private void setOneAttribute(Element element, String name, String value) {
        if (value != null) {
            element.setAttribute(name, value);
        } else {
            //--- make sure that attribute is explicitly set
            element.setAttribute(name, "");
        }
    }
    
}
