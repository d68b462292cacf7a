package com.melsanix.accesscontrol.parser;

import com.melsanix.accesscontrol.permission.AbstractPermissionSet;
import com.melsanix.qrules.convert.ConversionManager;
import com.melsanix.qrules.convert.Converter;
import com.melsanix.xml.BaseParserMain;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The main class which can be invoked by other classes to write an
 * xml document from a ACL object and the vice versa.
 */
public class PermissionSetParser extends BaseParserMain {

	private static String converterClassName = "com.melsanix.accesscontrol.parser.PermissionSetConverter";

	public static String currentDtdFile = "permissions1.0.dtd";
	/**
	 * The public and system identifiers go into the DOCTYPE written with every document.
	 */
	public static String defaultPublicDoctypeId= "http://schemas.example/dtds/" + currentDtdFile;
	public static String defaultSystemDoctypeId= "classpath:/" + currentDtdFile;

	public static String rootTag = "permissionset";
	/**
	 * docTypeString is built when the class loads and rebuilt during initialization when a system
	 * identifier is taken from "permissions.dtd".
	 */
	public static String docTypeString = "<!DOCTYPE " + rootTag + " PUBLIC " + "'" + defaultPublicDoctypeId + "' '"+defaultSystemDoctypeId+ "'>";

	private static boolean initialized = false;

	/** whether input file must be validated */
	public static boolean isValidating = true;
	private static Object lock = new Object();

	/** whether errors must be printed to standard output */
	public static boolean printXmlErrors = true;

	/**
	 * Initializes the entire structure and process a single time only.
	 */
	private static void initialize() throws Exception {

		// Double-checked start-up: the converter is registered with the ConversionManager at most
		// once until reInitialize is called.
		if (initialized) {
			return;
		}

		synchronized(lock) {
			if (initialized) {
				return;
			}
			isValidating = true;
			Object converter = Class.forName( converterClassName ).newInstance();

			ConversionManager.addConverter((Converter)converter);

			try {
				// The system property "permissions.dtd", if not empty, replaces the default system
				// identifier.
				String str = System.getProperty("permissions.dtd");
				if (str != null && str.length() > 0) {
					defaultSystemDoctypeId = str;
					docTypeString = "<!DOCTYPE " + rootTag + " PUBLIC " + "'" + defaultPublicDoctypeId + "' '"+defaultSystemDoctypeId+ "'>";
				}
			} catch (Exception e) {
			}
			initialized = true;
		}
	}

	public static Object loadPermissionSet(InputStream is) throws Exception {

		PermissionSetParser.initialize();
		return BaseParserMain.loadObject(is);
	}

	public static Object loadPermissionSet(String xmlStr) throws Exception {

		PermissionSetParser.initialize();
		return BaseParserMain.loadObject(xmlStr);
	}

	public static Object loadPermissionSet(byte[] xmlstr) throws Exception {
		// Null or empty input returns null without initializing or parsing.
		if (xmlstr == null || xmlstr.length == 0) {
			return null;
		}
		PermissionSetParser.initialize();

		return BaseParserMain.loadObject(xmlstr);
	}

	/**
	 * Main program.
	 * @param argv File name of a xml object for once case and an output file for the other case.
	 *
	 */
	public static void main(String [] argv) {
		try {

			// printUsage exits the JVM, so a wrong argument count never reaches the parsing below.
			if (argv.length != 2) {
				PermissionSetParser.printUsage();
			}

			Object aclObject = PermissionSetParser.loadPermissionSet( new FileInputStream(argv[0]) );

			System.out.println ("converted to ROM");
			System.out.println ("about to start converting back");
			PermissionSetParser.writeXml((AbstractPermissionSet)aclObject, new FileOutputStream(argv[1]));

			} catch (Exception anye) {
				anye.printStackTrace();
			}
	}

	private static void printUsage() {
		System.err.println("usage: java com.melsanix.accesscontrol.parser.PermissionSetParser " +
		"objectfile newobjectfile ");
		System.exit(1);
	}

	public static void reInitialize() {
		// Only the flag is cleared, so the next initialize registers a new converter again.
		initialized = false;
	}

	public static byte[] writeXml(AbstractPermissionSet obj) throws Exception {

		if (obj == null) {
			return null;
		}
		PermissionSetParser.initialize();

		ByteArrayOutputStream bout = new ByteArrayOutputStream (1024);

		BaseParserMain.writeXml(obj, bout, rootTag, docTypeString );

		return bout.toByteArray();
	}

	public static void writeXml(AbstractPermissionSet obj, OutputStream os) throws Exception {
		PermissionSetParser.initialize();
		BaseParserMain.writeXml(obj, os, rootTag, docTypeString );
	}

}
