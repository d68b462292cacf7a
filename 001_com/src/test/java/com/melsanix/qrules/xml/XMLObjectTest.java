/*
 * Checks that an XMLObject built from an XML string keeps its schema name, and still gives back a
 * DOM Document, after a round trip through Java serialization into a byte array and back.
 */
package com.melsanix.qrules.xml;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import junit.framework.TestCase;

public class XMLObjectTest extends TestCase {

    public void testSchemaNameSurvivesSerialization() throws Exception {
        XMLObject xml = XMLObjectFactory.createXMLObject("<order total=\"5\"/>");
        xml.setSchemaName("ShopSchema");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(xml);
        out.close();

        // A new instance read from the bytes, so the asserts check restored state rather than the
        // object that was written.
        XMLObject again = (XMLObject) new ObjectInputStream(
                new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertNotNull(again.getXmlAsDocument());
        assertEquals("ShopSchema", again.getSchemaName());
    }
}
