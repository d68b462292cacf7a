/*
 * Gives handlers that turn objects into XML access to the target DOM document, and a route back to
 * the converter for nested objects. The Converter sets both the document and the converter in
 * prepareForConversion before the outermost handler call, and clears them in endConversion. These
 * helpers should therefore be called only while a conversion is in progress, because both fields
 * are null at other times.
 */
package com.melsanix.qrules.convert;

import org.w3c.dom.CDATASection;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

/**
 * <code>Object2ElementConversionContext</code> contains method in addition
 * to <code>ConversionContext</code> for performing schema specific conversion
 * of objects to document element.
 * 
 */
public class Object2ElementConversionContext extends ConversionContext {

    protected Document document;

    public Element convertObject(Object obj)
    {
        // Goes back through the Converter, so nested objects reuse this same context instead of
        // starting a new conversion.
        return converter.convertObject(obj, document);
    }

    public CDATASection createCDATASection(
            String data) {
        return document.createCDATASection(data);
    }

    public Element createElement(
            String tagName) {
        return document.createElement(tagName);
    }

    public Text createTextNode(
            String data) {
        return document.createTextNode(data);
    }

    /* (non-Javadoc)
     * @see com.melsanix.qrules.convert.ConversionContext#endConversion()
     */
    protected void endConversion() {
        super.endConversion();
        document = null;
    }
    
    /* (non-Javadoc)
     * @see com.melsanix.qrules.convert.ConversionContext#prepareForConversion(com.melsanix.qrules.convert.Converter)
     */
    protected void prepareForConversion(Converter converter, Document document) {
        super.prepareForConversion(converter);
        this.document = document;
    }
}
