/*
 * Converts a RefAction to a <refaction> element and back, carrying its reference id in refid and
 * its type as a name. Writing maps the numeric type to a name through RefAction.RA_TYPES; reading
 * hands the stored string back to setType.
 */
package com.melsanix.qrules.parser;

import com.melsanix.qrules.convert.AbstractConversionHandler;
import com.melsanix.qrules.convert.Element2ObjectConversionContext;
import com.melsanix.qrules.convert.Object2ElementConversionContext;
import com.melsanix.qrules.rom.RefAction;

import org.w3c.dom.Element;

/**
 * Class to handle conversion to/from RuleStatement-- RefAction.
 */
public class RefActionConversionHandler extends AbstractConversionHandler
{
    /**
     * Constructor for RefActionConversionHandler.
     */
    public RefActionConversionHandler()
    {
        super(targetElementName, targetClassName);
    }

    public Element convertToElement(Object object, Object2ElementConversionContext context)
    {
        RefAction rAction = (RefAction)object;
        Element elem = context.createElement(targetElementName);
        elem.setAttribute("refid", rAction.getRefId());
        // getType is used as an index into RA_TYPES, so it must lie within that array's bounds.
        elem.setAttribute("type", RefAction.RA_TYPES[rAction.getType()]);
        return elem;
    }

    public Object convertToObject(Element element, Element2ObjectConversionContext context)
    {
        RefAction rAction = new RefAction();
        String strAttr = element.getAttribute("refid");
        // Null attribute values are replaced with empty strings before they reach the setters.
        strAttr = strAttr == null ? "" : strAttr;
        rAction.setRefId(strAttr);
        strAttr = element.getAttribute("type");
        strAttr = strAttr == null ? "" : strAttr;
        rAction.setType(strAttr);
        return rAction;
    }

    private static final String targetClassName = "com.melsanix.qrules.rom.RefAction";
    private static final String targetElementName = "refaction";
}
