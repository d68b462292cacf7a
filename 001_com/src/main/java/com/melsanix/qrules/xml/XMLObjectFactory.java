package com.melsanix.qrules.xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

import org.w3c.dom.Document;

/**
 * The XMLObjectFactory is used to create instances of XMLObject's.  The
 * factory is set up to produce XMLObject's of the various data types.  This
 * factory should be used by classes that have access to the various XML Type's.
 */

public class XMLObjectFactory {
	
	public static XMLObject createXMLObject(File file) {
		
		// A missing file gives null, while an unreadable existing file gives an object holding
		// whatever was read, possibly empty.
		if(! file.exists()) {
			return null;
		}
		return createXMLObject(readFromFile(file));
	}

	public static XMLObject createXMLObject(String xmlString) {
		XMLObject targetXMLObj = new XMLObject(xmlString);
		return targetXMLObj;
	}


	public static XMLObject createXMLObject(Document xmlDocument) {
		XMLObject targetXMLObj = new XMLObject(xmlDocument);
		return targetXMLObj;
	}


	public static XMLObject createXMLObject(byte[] xmlByteArray) {
		XMLObject targetXMLObj = new XMLObject(xmlByteArray);
		return targetXMLObj;
	}


	/**
	 * Returns an entire XML document as a single string.
	 * @return java.lang.String
	 */
	private static String readFromFile(File file) {
		
		StringBuffer sb = new StringBuffer(1024);
		
		try (Reader fin = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
		
			int c;
			// The file content is decoded as UTF-8, one character at a time.
			while ((c = fin.read()) != -1) {
				sb.append((char) c);
			}
		} catch (Exception ex) {
			// Read errors are printed and swallowed; the partial content read so far is still
			// returned.
			ex.printStackTrace();
		}
		
		return sb.toString();
	}


}
