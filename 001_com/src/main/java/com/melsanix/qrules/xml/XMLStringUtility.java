package com.melsanix.qrules.xml;

/**
 * This class is used to build up an XML document from a connected
 * set of XML string fragments.  Each XML fragment is passed
 * to the Utility, and a single XML document is then returned.
 * Note: the header information must be explicitly added and must
 * be added as a String.
 */

public class XMLStringUtility {
	
	/**
	 * Holds one StringBuffer per thread, so fragments from concurrent threads never interleave in
	 * one document.
	 */
	private static ThreadLocal doc = new ThreadLocal();
	

	public static void addXMLString(String element) {
		
		// Get this thread's buffer from the ThreadLocal repository
		StringBuffer xmlDoc = (StringBuffer) doc.get();
		
		// Create a new buffer if required
		if (xmlDoc == null)
			xmlDoc = new StringBuffer("");
		
		// Store the XML in the thread local repository
		xmlDoc.append(element);
		// Needed on the first call, when the buffer was just created and is not yet stored in the
		// ThreadLocal.
		doc.set(xmlDoc);
	}


	public static void addXMLString(String element1, String element2) {
		
		// Get this thread's buffer from the ThreadLocal repository
		StringBuffer xmlDoc = (StringBuffer) doc.get();
		
		// Create a new buffer if required
		if (xmlDoc == null)
			xmlDoc = new StringBuffer("");
		
		// Store the XML in the thread local repository
		xmlDoc.append(element1);
		xmlDoc.append(element2);
		doc.set(xmlDoc);
	}


	public static void addXMLString(String element1, String element2, String element3) {
		
		// Get this thread's buffer from the ThreadLocal repository
		StringBuffer xmlDoc = (StringBuffer) doc.get();
		
		// Create a new buffer if required
		if (xmlDoc == null)
			xmlDoc = new StringBuffer("");
		
		// Store the XML in the thread local repository
		xmlDoc.append(element1);
		xmlDoc.append(element2);
		xmlDoc.append(element3);
		doc.set(xmlDoc);
	}


	/**
	 * Despite its name, this only discards this thread's pending fragments so the next document
	 * starts empty.
	 */
	public static void createXMLObject() {
		doc.set(null);
	}


	/**
	 * With no prior addXMLString call this wraps an empty string, which setXmlString accepts
	 * because only null is rejected.
	 */
	public static XMLObject returnXMLObject() {

		// Get this thread's buffer from the ThreadLocal repository
		StringBuffer xmlDoc = (StringBuffer) doc.get();

		// Create a new buffer if required
		if (xmlDoc == null)
			xmlDoc = new StringBuffer("");

		// Create an XMLObject		
		XMLObject obj = XMLObjectFactory.createXMLObject(xmlDoc.toString());

		// Clear the ThreadLocal repository
		doc.set(null);
		
		// Return the XMLObject
		return obj;
	}


}
