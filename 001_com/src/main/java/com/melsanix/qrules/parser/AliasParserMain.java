/*
 * Static entry points that parse an alias set from a stream, a string or a byte array through
 * SAXParserMain, and serialize an AliasSet to UTF-8 XML through AliasSet2XMLConverter and a
 * DefaultXMLWriter.
 */
package com.melsanix.qrules.parser;

import com.melsanix.commons.xmlconverter.DefaultXMLWriter;
import com.melsanix.qrules.aliases.AliasSet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;

public class AliasParserMain {
	public static Object loadAliasSet(InputStream stream) throws Exception {
		return SAXParserMain.createObject(stream);
	}
	
	public static Object loadAliasSet(String aliasSetString) throws Exception {
		return SAXParserMain.createObject(new StringReader(aliasSetString));
	}
	
	public static Object loadAliasSet(byte[] xmlstring) throws Exception {
		// Null or zero-length input returns null without invoking the parser.
		if (xmlstring == null || xmlstring.length == 0) {
			return null;
		}
		return loadAliasSet(new ByteArrayInputStream(xmlstring));
	}
	
	public static byte[] writeXml(AliasSet aliasSet) throws Exception {
		// A null set yields null rather than an empty byte array.
		if (aliasSet == null) {return null;}
		// 8192 is only the starting capacity; the buffer grows for larger sets.
		ByteArrayOutputStream bout = new ByteArrayOutputStream(8192);
		writeXml(aliasSet, bout);
		return bout.toByteArray();
	}
	
	public static void writeXml(AliasSet aliasSet, OutputStream out) throws Exception {
		// The encoding of this writer matches the UTF-8 named in the converter's XML declaration.
		OutputStreamWriter osw = new OutputStreamWriter(out, "UTF-8");
		new AliasSet2XMLConverter().convertToXML(aliasSet, new DefaultXMLWriter(osw));
	}
}
