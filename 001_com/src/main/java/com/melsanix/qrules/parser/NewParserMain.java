/*
 * Static entry point for reading rulesets from XML and writing them back. Every public method
 * except reInitialize first calls initialize, although the byte-array load and the byte-array
 * write return null before reaching it for empty or null input. initialize registers the ruleset
 * converter with ConversionManager and may replace the DTD system identifier from the qrules.dtd
 * system property; the work itself is then delegated to BaseParserMain's loadObject and writeXml.
 * Initialization state lives in the static initialized flag and lock object, and every write
 * shares the doctype fields. reInitialize clears the flag so that the next call repeats
 * registration and the property lookup.
 */
package com.melsanix.qrules.parser;

import com.melsanix.qrules.convert.ConversionManager;
import com.melsanix.qrules.convert.Converter;
import com.melsanix.qrules.rom.Ruleset;
import com.melsanix.xml.BaseParserMain;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class NewParserMain extends BaseParserMain {
    
    /**
     * The class is loaded by name in initialize, so it must be on the classpath and have a public
     * no-argument constructor, or newInstance throws.
     */
    private static String converterClassName = "com.melsanix.qrules.parser.RulesetConverter";
	
    public static String currentDtdFile = "qrules3.0.dtd";
    /**
     * The public and system identifiers start from the same DTD location; initialize can override
     * only the system identifier.
     */
    public static String defaultPublicDoctypeId = new StringBuffer("http://www.dtd-host.example/dtds/").append(currentDtdFile).toString();

    public static String defaultSystemDoctypeId = new StringBuffer("http://www.dtd-host.example/dtds/").append(currentDtdFile).toString();
    private static boolean initialized = false;
    private static Object lock = new Object();    
    
    /**
     * Used as the root element name when writing and also placed inside the DOCTYPE.
     */
    public static String rootTag = "ruleset"; //for writing out only
    /**
     * Built when the class loads and rebuilt during initialization when the qrules.dtd property
     * gives another system identifier.
     */
    public static String docTypeString = new StringBuffer("<!DOCTYPE ").
                         append(rootTag).
                         append(" PUBLIC '").
                         append(defaultPublicDoctypeId).
                         append("' '").
                         append(defaultSystemDoctypeId).
                         append("'>").toString(); //for writing out only

    //---------------------------------------------------------------------------------------------
    //--- register the converters
    private static void initialize()
    //---------------------------------------------------------------------------------------------
        throws Exception
    {
        // Fast path that skips the lock once registration has run. The test is repeated inside the
        // lock so that a thread which waited on the lock does not register a second time.
        if (initialized) return;

        synchronized (lock) {
            if (!initialized) {
                // isValidating is not declared in this class, so this sets the field inherited
                // from BaseParserMain.
                isValidating = true;
                //--- instantiate the converter
                Object conv = Class.forName(converterClassName).newInstance();

                // Registration runs before the property lookup, so a failing converter load throws
                // out of initialize and leaves initialized false, and the next call retries.
                ConversionManager.addConverter((Converter)conv);    

                //--- if there is a system propery called qrules.dtd override the default
                try {
                    String s;
                    // An unset or empty property leaves the defaults in place. Any exception from
                    // the lookup, such as a SecurityException, is ignored and the defaults stay.
                    if ((s = System.getProperty("qrules.dtd")) != null) {
                        if (s.length() > 0) {
                            defaultSystemDoctypeId =s;
                            // docTypeString is rebuilt here because it was composed at class load
                            // from the old system identifier; without this step, written files
                            // would still name the default DTD.
                            docTypeString = new StringBuffer("<!DOCTYPE ").append(rootTag).append(" PUBLIC '").
                                append(defaultPublicDoctypeId).append("' '").append(defaultSystemDoctypeId).append("'>").toString();
                        }
                    }
                } catch (Exception e) {
                    //--- ignore, could be a security exception
                }
                // Set last, so that a failure in any earlier step leaves the class uninitialized.
                initialized = true;
            }
        }
    }

    //---------------------------------------------------------------------------------------------
    public static Object loadRuleset(InputStream input)
    //---------------------------------------------------------------------------------------------
        throws Exception
    {
        initialize();
        return loadObject(input);
    }

    //---------------------------------------------------------------------------------------------
    public static Object loadRuleset(Reader reader)
    //---------------------------------------------------------------------------------------------
        throws Exception
    {
        initialize();
        return loadObject(reader);
    }

    //---------------------------------------------------------------------------------------------
    public static Object loadRuleset(String rulesetString)
    //---------------------------------------------------------------------------------------------
        throws Exception
    {
        initialize();
        return loadObject(rulesetString);
    }

    //---------------------------------------------------------------------------------------------
    public static Object loadRuleset(Document document)
    //---------------------------------------------------------------------------------------------
        throws Exception
    {
        initialize();
        return loadObject(document);
    }

    //---------------------------------------------------------------------------------------------
    public static Object loadRuleset(Element element)
    //---------------------------------------------------------------------------------------------
        throws Exception
    {
        initialize();
        return loadObject(element);
    }

    //---------------------------------------------------------------------------------------------
    public static Object loadRuleset(byte[] xmlstring)
    //---------------------------------------------------------------------------------------------
        throws Exception
    {
        // Null or empty input returns null before initialization, so this call registers no
        // converter.
        if (xmlstring == null || xmlstring.length == 0) return null;
		
        initialize();
        return loadObject(xmlstring);
    }

    //---------------------------------------------------------------------------------------------
    //--- call this to force a re-initialize the next time
    //--- because you may have changed one of the properties that matter for initalization
    public static void reInitialize()
    //---------------------------------------------------------------------------------------------
    {
        // The next load or write call reruns initialize in full, including another addConverter
        // call and a fresh read of qrules.dtd.
        initialized = false;
    }


    //---------------------------------------------------------------------------------------------
    public static byte[] writeXml(Ruleset ruleset)
    //---------------------------------------------------------------------------------------------
        throws Exception
    {
        // Null input returns null without initializing; the stream overload below has no such
        // check and passes null on to BaseParserMain.
        if (ruleset == null) return null;
        initialize();

        // 8192 is only the starting buffer size; ByteArrayOutputStream grows as needed.
        ByteArrayOutputStream bout = new ByteArrayOutputStream(8192);

        BaseParserMain.writeXml(ruleset, bout, rootTag, docTypeString);
        return bout.toByteArray();
    }

    //---------------------------------------------------------------------------------------------
    public static void writeXml(Ruleset ruleset, OutputStream out)
    //---------------------------------------------------------------------------------------------
        throws Exception
    {
        initialize();
        BaseParserMain.writeXml(ruleset, out, rootTag, docTypeString);
    }

}
