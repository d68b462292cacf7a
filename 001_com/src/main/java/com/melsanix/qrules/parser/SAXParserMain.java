/*
 * Parses XML into objects through SAXObjectConverter, using a group of handlers that the static
 * initializer registers before any parse can run. Both createObject overloads build a new
 * validating SAX parser for each call, wrap their input in an InputSource, and share one entity
 * resolver. A ParserConfigurationException is reported as an IOException, so callers handle only
 * IOException and SAXException. main is a command-line round trip that reads an alias set and
 * writes it back out.
 */
package com.melsanix.qrules.parser;

import com.melsanix.commons.logging.LogManager;
import com.melsanix.commons.logging.Logger;
import com.melsanix.commons.xmlconverter.DefaultXMLWriter;
import com.melsanix.commons.xmlconverter.SAXObjectConverter;
import com.melsanix.commons.xmlconverter.XMLWriter;
import com.melsanix.qrules.aliases.AliasSet;
import com.melsanix.qrules.saxhandlers.MemberConversionHandler;
import com.melsanix.xml.DefaultEntityResolver;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class SAXParserMain
{

/**
 * Runs once when the class is first initialized, so these handlers are registered on
 * SAXObjectConverter before either createObject method can run.
 */
static
{
	SAXObjectConverter.registerObjectConversionHandler(new com.melsanix.qrules.saxhandlers.AliasSetConversionHandler());
	SAXObjectConverter.registerObjectConversionHandler(new com.melsanix.qrules.saxhandlers.ClazzConversionHandler());
	SAXObjectConverter.registerObjectConversionHandler(new com.melsanix.qrules.saxhandlers.AliasConversionHandler());
	SAXObjectConverter.registerObjectConversionHandler(new com.melsanix.qrules.saxhandlers.DataTypeConversionHandler());
	SAXObjectConverter.registerObjectConversionHandler(new MemberConversionHandler());
	SAXObjectConverter.registerObjectConversionHandler(new com.melsanix.qrules.saxhandlers.ComparatorAliasConversionHandler());
	SAXObjectConverter.registerObjectConversionHandler(new com.melsanix.qrules.saxhandlers.EnumeratedDataConversionHandler());
}

private static final Logger logger = LogManager.getLogger(SAXParserMain.class);
/**
 * A single resolver instance is shared by every parse started from this class.
 */
private static final EntityResolver QRULES_ENTITY_RESOLVER = new DefaultEntityResolver();

public static Object createObject(InputStream inputStream) throws IOException, SAXException
{
	SAXParserFactory factory = SAXParserFactory.newInstance();
	// Validation is enabled, so the parser checks documents against their DTD, and DTD lookups go
	// through QRULES_ENTITY_RESOLVER.
	factory.setValidating(true);
	SAXParser parser = null;
	try
	{
		parser = factory.newSAXParser();
	}
	catch (ParserConfigurationException ex)
	{
		logger.error("Unable to create SAXParser", ex);
		// The original exception is logged with its stack trace, but only its message is carried
		// into the IOException.
		throw new IOException("Unable to create SAXParser: " + ex.getMessage());
	}
	InputSource source = new InputSource(inputStream);
	return SAXObjectConverter.convertXML2Object(parser, source, QRULES_ENTITY_RESOLVER);
}

public static Object createObject(Reader reader) throws IOException, SAXException
{
	// Same steps as the stream overload; the only difference is that the InputSource wraps a
	// Reader, so character decoding is left to the reader.
	SAXParserFactory factory = SAXParserFactory.newInstance();
	factory.setValidating(true);
	SAXParser parser = null;

	try
	{
		parser = factory.newSAXParser();
	}
	catch (ParserConfigurationException ex)
	{
		logger.error("Unable to create SAXParser", ex);
		throw new IOException("Unable to create SAXParser: " + ex.getMessage());
	}

	InputSource source = new InputSource(reader);
	return SAXObjectConverter.convertXML2Object(parser, source, QRULES_ENTITY_RESOLVER);
}

/**
 * Reads the file named by the first argument, which must be an AliasSet document, since any other
 * result fails the cast. It is then written out twice through two different writers, to fixed
 * file names in the working directory.
 */
public static void main(String[] args) throws Exception
{
	InputStream in = new FileInputStream(args[0]);

	Object obj = createObject(in);
	if (obj != null)
	{
		System.out.println("Got the object: " + obj.getClass().getName());

		AliasSet aSet = (AliasSet)obj;

		FileOutputStream out = new FileOutputStream("dumpAliasSet.xml");
		AliasParserMain.writeXml(aSet, out);
		out.close();
		
		out = new FileOutputStream("dumpAliasSet1.xml");
		// OutputStreamWriter without a charset argument encodes with the platform default charset.
		OutputStreamWriter actualWriter = new OutputStreamWriter(out);
		XMLWriter writer = new DefaultXMLWriter(actualWriter);
		ObjectConvertersMain.convertObjectToXML(aSet, writer);
		out.close();
	}
	else
	{
		System.out.println("Create object returned null");
	}
}	
}
