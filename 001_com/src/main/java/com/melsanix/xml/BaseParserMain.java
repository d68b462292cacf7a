/*
 * Parses XML from streams, readers, strings or byte arrays into DOM documents, and converts
 * between documents and objects through ConversionManager. All parsing goes through one lazily
 * created, shared DocumentBuilderFactory. getBuilderFactory configures that factory once,
 * getDocumentBuilder makes a fresh builder from it with the error printer and the shared entity
 * resolver, and the getRoot overloads parse with that builder. The loadObject overloads normalize
 * the parsed tree before converting it, and writeXml runs the reverse path, turning an object into
 * a document and writing it with the inherited encoding. Validation is read from the public static
 * isValidating each time the factory is fetched, so callers may flip it around a parse.
 */
package com.melsanix.xml;

import com.melsanix.qrules.convert.ConversionManager;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public
class BaseParserMain  extends DOMWriter {

    /**
     * Created on first use by getBuilderFactory and then reused for every builder this class
     * makes.
     */
    private static DocumentBuilderFactory builderFactory;

    /**
     * Applied to the factory on every getBuilderFactory call, so a change affects the next builder
     * made, not builders that already exist.
     */
    public static boolean isValidating = true;
    /**
     * Cleared after the first failed normalize, so the notice is printed once for the whole
     * process across both loadObject overloads.
     */
    private static boolean printMessg = true;
    /**
     * Read by ErrorStorer.handleError; when false, handleError prints nothing for errors, fatal
     * errors or warnings.
     */
    public static boolean printXmlErrors = true;

    public BaseParserMain() {
    }

    /**
     * Synchronized so that concurrent first calls build and configure only one factory.
     */
    protected static synchronized
    DocumentBuilderFactory getBuilderFactory() throws FactoryConfigurationError {
        if (builderFactory == null) {
            builderFactory = DocumentBuilderFactory.newInstance();
            try {
                String dbfImpl = builderFactory.getClass().getName();
                // The allow-java-encodings attribute is set only for that exact implementation
                // class; any other parser keeps its default.
                if (dbfImpl != null && dbfImpl.equals("org.apache.xerces.jaxp.DocumentBuilderFactoryImpl")) {
                    builderFactory.setAttribute("http://apache.org/xml/features/allow-java-encodings",
                            Boolean.TRUE);
                }
            } catch (Throwable e) {
                // Any failure while setting the attribute is reported and ignored, and the factory
                // is still kept.
                System.out.println("QuickRules INFO: Using  Parser  " + builderFactory.getClass().getName() +
                        "and allow-java-encodings is false");
            }
            // Runs only when the factory is first made, so the entity settings stay fixed for its
            // lifetime.
            disableExternalEntities(builderFactory);
        }
        // Placed outside the null check so that a changed isValidating also reaches the existing
        // factory.
        builderFactory.setValidating(isValidating);
        return builderFactory;
    }

    /**
     * Turns off external general and parameter entities, XInclude and entity reference expansion.
     * Each feature the parser rejects is logged and skipped, so the factory stays usable.
     */
    private static void disableExternalEntities(DocumentBuilderFactory factory) {
        String[] features = {
                "http://xml.org/sax/features/external-general-entities",
                "http://xml.org/sax/features/external-parameter-entities"};
        for (int i = 0; i < features.length; i++) {
            try {
                factory.setFeature(features[i], false);
            } catch (ParserConfigurationException e) {
                System.out.println("QuickRules INFO: Using  Parser  " + factory.getClass().getName() +
                        " without support for " + features[i]);
            }
        }
        try {
            // setXIncludeAware can throw on parsers that lack it; any throwable is swallowed.
            factory.setXIncludeAware(false);
        } catch (Throwable e) {
            // XInclude is not supported by this parser
        }
        factory.setExpandEntityReferences(false);
    }

    protected static DocumentBuilder getDocumentBuilder() throws ParserConfigurationException {
        // A new builder is made per call; only the factory is shared.
        DocumentBuilder builder = getBuilderFactory().newDocumentBuilder();
        builder.setErrorHandler(new ErrorStorer());
        // DTDs named in a DOCTYPE are looked up through the shared resolver, from the classpath or
        // a cached download, instead of by the parser's default lookup.
        builder.setEntityResolver(DefaultEntityResolver.getDefaultEntityResolver());
        return builder;
    }
    public static String getEncoding() {
        // encoding is not declared in this class; it is the inherited static field that writeXml
        // also uses.
        return encoding;
    }

    protected static Document getRoot(InputStream istream) throws Exception {
        DocumentBuilder builder = getDocumentBuilder();
        // Passing raw bytes lets the parser detect the character encoding from the document
        // itself.
        Document document = builder.parse(istream);
        return document;
    }

    protected static Document getRoot(Reader reader) throws Exception {
        DocumentBuilder builder = getDocumentBuilder();
        InputSource is = new InputSource(reader);
        Document document = builder.parse(is);

        return document;
    }

    protected static Document getRoot(String xmlstring) throws Exception {
        // Null or empty input yields a null document without any parsing.
        if (xmlstring == null || xmlstring.equals("")) {
            return null;
        }
        DocumentBuilder builder = getDocumentBuilder();
        StringReader sr = new StringReader(xmlstring);
        Document document = builder.parse(new InputSource(sr));
        return document;
    }

    protected static Document getRoot(byte[] xmlstring) throws Exception {
        // Wrapped as a byte stream, so the encoding is taken from the bytes, unlike the String
        // overload, whose characters are already decoded.
        return getRoot(new ByteArrayInputStream(xmlstring));
    }

    protected static Object loadObject(InputStream istream) throws Exception {
        Document doc = getRoot(istream);
        return loadObject(doc);
    }

    protected static Object loadObject(Reader reader) throws Exception {
       Document doc = getRoot(reader);
        return loadObject(doc);
    }

    protected static Object loadObject(String xmlString) throws Exception {
        Document doc = getRoot(xmlString);
        return loadObject(doc);
    }

    protected static Object loadObject(Document doc) throws Exception {
        try {
            // Normalizing merges adjacent text nodes, so the converter sees one text node per run
            // of text. If it throws, the notice is printed once and conversion goes on with the
            // tree as parsed.
            doc.getDocumentElement().normalize();
        } catch (Throwable e) {
            if (printMessg) {
                System.out.println("QuickRules INFO: Using  Parser  " + getBuilderFactory().getClass().getName() +
                        "and continuning without normalizing");
            }
            printMessg = false;
        }

        return ConversionManager.convertDocument(doc);
    }

    protected static Object loadObject(Element element) throws Exception {
        try {
            // Same handling as the Document overload, but only this element's subtree is
            // normalized and converted.
            element.normalize();
        } catch (Throwable e) {
            if (printMessg) {
                System.out.println("QuickRules INFO: Using  Parser  " + getBuilderFactory().getClass().getName() +
                        "and continuning without normalizing");
            }
            printMessg = false;
        }
        return ConversionManager.convertElement(element);
    }

    protected static Object loadObject(byte[] xmlString) throws Exception {
        Document doc = getRoot(xmlString);
        return loadObject(doc);
    }

    public static void writeXml(Object object, OutputStream out, String rootTag, String docTypeString) throws Exception {
        try {
            // A new empty document from the shared factory; since nothing is parsed, the
            // validation setting has no effect here.
            Document newdoc = getBuilderFactory().newDocumentBuilder().newDocument();
            Element elem = ConversionManager.convertObject(object, newdoc, rootTag);
            // When the converter returns null, the document has no root, and that empty document
            // is still written.
            if (elem != null) {
                newdoc.appendChild(elem);
            }
            // The writer is handed to writeXML and is not closed in this method.
            OutputStreamWriter writer = new OutputStreamWriter(out, encoding);
            writeXML(writer, newdoc, docTypeString);
        } catch (Exception e) {
            throw e;

        }
    }

    /**
     * Prints parse problems instead of collecting them; error and warning return normally, so the
     * parser may carry on after them.
     */
    static class ErrorStorer implements ErrorHandler {

        /**
         * ************************************************** Constructor
         */
        public ErrorStorer() {
        }

        /**
         * ************************************************* SAXParseException Event Handler This will be called on XML parse exceptions.
         */
        public void error(SAXParseException ex) {
            handleError(ex, "ERROR");
        }

        /**
         * ************************************************ Fatal Error Event Handler This will be called on XML parse exceptions.
         */
        public void fatalError(SAXParseException ex) throws SAXException {
            // Also prints the position and the stack trace, but it does not throw, so whether
            // parsing stops is left to the parser.
            handleError(ex, "FATAL ERROR");
            System.out.println("Printing the Line and the Column No:");
            System.out.println("The Column No:" + ex.getColumnNumber());
            System.out.println("The Line Number:" + ex.getLineNumber());
            System.out.println("\nPrinting the StackTrace:\n");
            ex.printStackTrace();
        }

        /**
         * ***************************************************** Warning Event Handler This will be called on XML parse exceptions.
         */
        public void warning(SAXParseException ex) {
            handleError(ex, "WARNING");
        }

        /**
         * ***************************************************** Prints the parse message when XML error printing is on.
         */
        private void handleError(SAXParseException ex, String eType) {
            if(printXmlErrors){
            System.out.println(eType + ": " + ex.getMessage());
            }
        }
    }

}
