/*
 * Static entry point for reading and writing project XML, built like the ruleset parser. A lazy,
 * lock-guarded initialize registers the project converter with ConversionManager and reads the
 * project.dtd system property. The load and write methods then delegate to BaseParserMain and
 * write with root tag "project". This class declares its own isValidating and printXmlErrors
 * switches.
 */
package com.melsanix.qrules.parser;

import com.melsanix.qrules.convert.ConversionManager;
import com.melsanix.qrules.convert.Converter;
import com.melsanix.qrules.rom.Project;
import com.melsanix.xml.BaseParserMain;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class NewProjectParserMain extends BaseParserMain {

    private static String converterClassName = "com.melsanix.qrules.parser.ProjectConverter";

    public static String currentDtdFile = "qrulesproject3.0.dtd";
    public static String defaultPublicDoctypeId = new StringBuffer("http://www.dtd-host.example/dtds/").append(currentDtdFile).toString();
    /**
     * The system identifier defaults to a classpath location rather than the public URL.
     */
    public static String defaultSystemDoctypeId = new StringBuffer("classpath:/").append(currentDtdFile).toString();

    public static String rootTag = "project"; //for writing out only
    /**
     * Composed once at class load, and initialize does not rebuild it. A project.dtd override
     * therefore changes defaultSystemDoctypeId but not the DOCTYPE that writeXml emits.
     */
    public static String docTypeString = new StringBuffer("<!DOCTYPE ").
                                         append(rootTag).
                                         append(" PUBLIC '").
                                         append(defaultPublicDoctypeId).
                                         append("' '").
                                         append(defaultPublicDoctypeId).
                                         append("'>").toString(); //for writing out only

    private static boolean initialized = false;
    private static Object lock = new Object();

    //--- allow the parser to validate the file
    public static boolean isValidating = true;

    public static boolean printXmlErrors = true;

    //--------------------------------------------------------------
    //--- register the converters
    private static void initialize()
        throws Exception
    {
        // The unlocked test is a fast path; the test inside the lock stops a thread that waited on
        // the lock from registering the converter a second time.
        if (initialized) return;

        synchronized (lock) {
            if (!initialized) {
                // Assigns the isValidating field declared in this class.
                isValidating = true;
                //--- instantiate the converter
                Object conv = Class.forName(converterClassName).newInstance();

                // A failure here propagates out of initialize and leaves initialized false, so the
                // next call retries.
                ConversionManager.addConverter((Converter)conv);    

                //--- if there is a system propery called project.dtd override
                //--- the default
                try {
                    String uri;
                    // An empty value is ignored. Exceptions such as SecurityException are printed
                    // to standard error, and initialization still completes with the current
                    // identifier.
                    if ((uri = System.getProperty("project.dtd")) != null) {
                        //--- if a system id was set and it is valid,
                        //--- then set the system identifier
                        if (uri.length() > 0) defaultSystemDoctypeId = uri;
                    }
                } 
                catch (Exception anye) {
                    //--- could be a security exception
                    anye.printStackTrace();
                }
                initialized = true;
            }
        }
    }

    //--------------------------------------------------------------
    public static Object loadProject(InputStream input)
        throws Exception
    {
        initialize();
        return loadObject(input);
    }

    //--------------------------------------------------------------
    public static Object loadProject(String projectXmlString)
        throws Exception
    {
        initialize();
        return loadObject(projectXmlString);
    }

    //--------------------------------------------------------------
    public static Object loadProject(byte[] xmlstring)
        throws Exception
    {
        // Null or empty input returns null without initializing.
        if (xmlstring == null || xmlstring.length == 0) return null;
		
        initialize();
        return loadObject(xmlstring);
    }

    //--------------------------------------------------------------
    private static void printUsage() {
        System.err.println("usage: "+
                           "java com.melsanix.accesscontrol.parser.PermissionSetParser"+
                           " objectfile newobjectfile ");
        System.exit(1);
    }

    //--------------------------------------------------------------
    //--- call this to force a re-initialize the next time
    //--- because you may have changed one of the properties that matter for initalization
    public static void reInitialize()
    {
        // The next call repeats registration and rereads project.dtd. An identifier set by an
        // earlier override stays if the property is now unset, because nothing restores the
        // default.
        initialized = false;
    }

    //--------------------------------------------------------------
    public static byte[] writeXml(Project project)
        throws Exception
    {
        // Null returns null without initializing; the stream overload has no such check.
        if (project == null) return null;
        initialize();

        // 1024 is only the initial capacity; the stream grows as needed.
        ByteArrayOutputStream bout = new ByteArrayOutputStream(1024);

        BaseParserMain.writeXml(project, bout, rootTag, docTypeString);
        return bout.toByteArray();
    }

    //--------------------------------------------------------------
    public static void writeXml(Project project, OutputStream out)
        throws Exception
    {
        initialize();
        BaseParserMain.writeXml(project, out, rootTag, docTypeString);
    }
}
