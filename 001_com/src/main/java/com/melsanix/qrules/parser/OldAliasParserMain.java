/*
 * Static entry point for the older alias-set XML format, using the same lazy registration as the
 * ruleset parser. initialize loads the alias-set converter by name and registers it with
 * ConversionManager. It then lets the qrulesalias.dtd system property replace the system
 * identifier and rebuild docTypeString. Load methods call BaseParserMain.loadObject, and write
 * methods call BaseParserMain.writeXml with root tag "aliasSet".
 */
package com.melsanix.qrules.parser;

import com.melsanix.qrules.aliases.AliasSet;
import com.melsanix.qrules.convert.ConversionManager;
import com.melsanix.qrules.convert.Converter;
import com.melsanix.xml.BaseParserMain;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class OldAliasParserMain extends BaseParserMain {
    
    private static String converterClassName = "com.melsanix.qrules.parser.AliasSetConverter";
    private static boolean isValidating = true;
    private static boolean initialized = false;
    private static Object lock = new Object();
    
    public static String currentDtdFile = "qrulesalias2.0sp1.dtd";
    public static String defaultPublicDoctypeId = new StringBuffer("http://www.dtd-host.example/dtds/").append(currentDtdFile).toString();
	/**
	 * Defaults to a classpath location, whereas the ruleset parser's system identifier starts as
	 * the public URL.
	 */
	public static String defaultSystemDoctypeId = new StringBuffer("classpath:/").append(currentDtdFile).toString();
	public static String rootTag = "aliasSet"; //for writing out only
	/**
	 * Built at class load and rebuilt during initialization when qrulesalias.dtd gives another
	 * system identifier.
	 */
	public static String docTypeString = new StringBuffer("<!DOCTYPE ").
                         append(rootTag).
                         append(" PUBLIC '").
                         append(defaultPublicDoctypeId).
                         append("' '").
                         append(defaultSystemDoctypeId).
						 append("'>").toString(); //for writing out only
   
    
	//--------------------------------------------------------------
	//--- register the converters
	private static void initialize()
	//--------------------------------------------------------------
		throws Exception
	{
		// Fast path outside the lock; the test inside the lock keeps a thread that waited from
		// registering the converter again.
		if (initialized) return;
		
		synchronized (lock) {
			if (!initialized) {
                // Sets the private isValidating field declared in this class.
                isValidating = true;
				//--- instantiate the converter
				Object conv = Class.forName(converterClassName).newInstance();
		
				// A load or cast failure propagates and leaves initialized false, so the next call
				// retries.
				ConversionManager.addConverter((Converter)conv);	
				
				//--- if there is a system propery called qrulesalias.dtd
                //--- override the default
                try {
                    String s;
                    // An unset or empty property keeps the defaults, and any exception from the
                    // lookup is silently ignored.
                    if ((s = System.getProperty("qrulesalias.dtd")) != null) {
                        if (s.length() > 0) {
                            defaultSystemDoctypeId =s;
                            // Rebuilt so that written files name the override rather than the
                            // identifier composed at class load.
                            docTypeString = new StringBuffer("<!DOCTYPE ").append(rootTag).append(" PUBLIC '").
                                append(defaultPublicDoctypeId).append("' '").append(defaultSystemDoctypeId).append("'>").toString();
                        }
                    }
                } catch (Exception e) {
                    //--- ignore, could be a security exception
                }
				initialized = true;
			}
		}
	}
	//--------------------------------------------------------------
	public static Object loadAliasSet(InputStream input)
	//--------------------------------------------------------------
		throws Exception
	{
		initialize();
		return loadObject(input);
	}
    
	//--------------------------------------------------------------
	public static Object loadAliasSet(String aliasSetString)
	//--------------------------------------------------------------
		throws Exception
	{
		initialize();
		return loadObject(aliasSetString);
	}
    
	//--------------------------------------------------------------
	public static Object loadAliasSet(byte[] xmlstring)
	//--------------------------------------------------------------
		throws Exception
	{
		// Null or empty input returns null before initialization.
		if (xmlstring == null || xmlstring.length == 0) return null;
		
		initialize();
		return loadObject(xmlstring);
	}

	//--------------------------------------------------------------
	public static byte[] writeXml(AliasSet aliasSet)
	//--------------------------------------------------------------
		throws Exception
	{
		// Null returns null without initializing; the stream overload has no such check.
		if (aliasSet == null) return null;
		initialize();
		
		// 1024 is only the starting capacity.
		ByteArrayOutputStream bout = new ByteArrayOutputStream(1024);

		BaseParserMain.writeXml(aliasSet, bout, rootTag, docTypeString);
		return bout.toByteArray();
	}

	//--------------------------------------------------------------
	public static void writeXml(AliasSet aliasSet, OutputStream out)
	//--------------------------------------------------------------
		throws Exception
	{
		initialize();
		BaseParserMain.writeXml(aliasSet, out, rootTag, docTypeString);
	}
    
}
