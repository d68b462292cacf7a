package com.melsanix.qrules.xml;

import com.melsanix.xml.XMLUtil;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This class is a wrapper around an XML document or string.  This
 * class allows the developer to use XML without needing to actually
 * know about XML parsing.  Additionally, it allows the developer to
 * use a single XML object regardless of the form.  An XML instance
 * would know internally know if the contents was of type Document, String
 * or byte[].  An XML instance could return the information as a :
 *  Document, String or byte[].  Additionally, contents can be changed
 *  from one form to the next.  The class also supports serialization,
 * so it can be transferred easily throughout the network.
 */

public class XMLObject
	implements Serializable
{
	
	/**
	 * Values stored in inputType; getXmlAsDocument parses from xmlString only when this is 0 and
	 * from xmlByteArray otherwise.
	 */
	public static final int XML_STRING = 0;
	public static final int XML_DOM = 1;
	public static final int XML_BYTE_ARRAY = 2;
	
	private String xmlString;
	private byte[] xmlByteArray;
	/**
	 * Transient, so a deserialized object rebuilds the Document on demand from the string that
	 * writeObject sent.
	 */
	transient private Document xmlDocument;
	private int inputType;
	/**
	 * Never reset once set, so getXmlAsByteArray rebuilds the bytes on every call after the first
	 * change.
	 */
	private boolean isModified = false;
	private String schemaName;
	
	public XMLObject() {}
	
	XMLObject(String xmlString) {
		
		setXmlString(xmlString);
	}
	
	XMLObject(Document xmlDocument) {
		
		setXmlDocument(xmlDocument);
	}
	
	XMLObject(byte[] xmlByteArray) {
		
		setXmlByteArray(xmlByteArray);
	}
	
	/**
	 * Use to get the local name of an XML element.  If there is a colon, then only
	 * the part after the last colon will be returned.
	 *
	 * @param elem
	 * @return java.lang.String
	 */
	private static String getElementLocalName(Element elem) {
		
		String tagName = elem.getTagName();
		int indexOfColon = tagName.lastIndexOf(":");
		if (indexOfColon > 0) {
			return tagName.substring(indexOfColon + 1);
		} else {
			return tagName;
		}
		
	}	


	public int getInputType() {
		return inputType;
	}

	protected boolean getModified() {
		return isModified;
	}

	public java.lang.String getSchemaName() {
		return schemaName;
	}

	public byte[] getXmlAsByteArray() {
		
		if (xmlByteArray == null || isModified) {
			
			// toString prefers the Document, then the byte array; the setters clear whichever of
			// those no longer match the content.
			if (isModified || xmlString == null)
				toString();  // Build the xmlString
				
			// Uses the platform default charset, so the bytes can differ between machines for
			// non-ASCII content.
			xmlByteArray = xmlString.getBytes();
							
		}
		return xmlByteArray;
	}

	public Document getXmlAsDocument() {
		
		// The Document is built once and cached; setXmlString and setXmlByteArray clear it so it
		// is rebuilt.
		if (xmlDocument == null) {
						
			try {
				
				// Input type 1 also falls to the byte path, which only matters if the cached
				// Document was dropped, as after deserialization.
				if(inputType == XMLObject.XML_STRING) {
					xmlDocument =  XMLUtil.stringToDocument(xmlString);
				} else {
					xmlDocument = XMLUtil.bytesToDocument(xmlByteArray);
				}
			
				// If the schema was NOT set, let's try to set it
				if (schemaName == null) {
					Element rootElem = xmlDocument.getDocumentElement();
					// Derived from the root local name, e.g. a root of "ns:Order" gives
					// "OrderSchema".
					schemaName = getElementLocalName(rootElem) + "Schema";
				}
			
			} catch (Exception ex) {
				// Parse failures are only logged, so callers receive null and schemaName stays
				// unset.
				System.err.println("com.melsanix.qrules.xml.XMLObject: Unable to parse XML: " + ex.getMessage());
			}
			
		}
		
		return xmlDocument;
	}
	
	public String getXmlAsString() {
		
		return toString();
	}


	public String getXmlString() {
		
		return toString();
	}


	/**
	 *  Not sure this is the best way to implement this, and if transient is really needed
	 */
	private void readObject(ObjectInputStream stream) 
		throws IOException, ClassNotFoundException {
		 	// Reads the string and schema name that writeObject wrote; isModified is not restored
		 	// by this method.
		 	xmlString = (String)  stream.readObject();
		 	schemaName = (String) stream.readObject();
		 	xmlByteArray = xmlString.getBytes();
		 	// A deserialized object always reports string input, whatever type it had before
		 	// sending.
		 	inputType = 0;
	 }

	
	public void setInputType(int type) {
		inputType = type;
		setModified();
	}


	/**
	 * Set that this object is modified (with respect to the xml doc, string and byte array), and
	 * therefore, the various variables have to be kept in sync.  This will request that the
	 * byte array and xml string are recalculated next time this calculation is requested.
	 */
	protected void setModified() {
		isModified = true;
	}


	public void setSchemaName(java.lang.String string) {
		schemaName = string;
		setModified();
	}


	private void setXmlByteArray(byte[] byteArray) {
		
		if (byteArray == null)
			throw new IllegalArgumentException("Input byte array cannot be null");
		
		xmlByteArray = byteArray;	
		xmlDocument = null;
		inputType = 2;
		setModified();
	}


	private void setXmlDocument(Document doc) {
		
		if (doc == null)
			throw new IllegalArgumentException("Input Document cannot be null");
		
		xmlDocument = doc;	
		inputType = 1;
		setModified();
	}


	/**
	 * Allows the XML string to be explicitly set.  This should only
	 * be used on the server.  On the server, the XMLObjectFactory
	 * can be used which will set the state of the internal
	 * variables, and allow for the serialization to remain
	 * consistent.  This should only be used on the server because
	 * this method is not likely to be consistent for non-atomic types.
	 * That is, any Document or byte array already created is
	 * discarded and rebuilt from this string when next requested.
	 * On the server, that is for sure, if it
	 * goes over the wire, then things get blown out of whack.
	 * On the server, however, this method should not even be
	 * used.
	 *
	 * @param xmlString java.lang.String
	 */
	public void setXmlString(String xmlString) {
		
		if (xmlString == null) 
			throw new IllegalArgumentException("Input String cannot be null");

		this.xmlString = xmlString;
		xmlDocument = null;
		xmlByteArray = null;
		inputType = 0;
		setModified();
	}


	public String toString() {
				
		// The cached Document wins, then the byte array; setXmlString clears both so its string
		// is kept.
		if (xmlDocument != null)
			xmlString =  XMLUtil.documentToString(xmlDocument);
		else if(xmlByteArray != null)
			xmlString = new String(xmlByteArray);
		
		return xmlString;
	}


	private void writeObject(ObjectOutputStream stream) 
		throws IOException {
		// Only the serialized text and the schema name cross the stream, keeping the
		// non-serializable Document out of it.
		stream.writeObject(toString());
		stream.writeObject(schemaName);
	 }
}
