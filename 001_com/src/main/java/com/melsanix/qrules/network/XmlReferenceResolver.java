/*
 * Resolves rule-engine actions and references against the DOM elements of XML facts. Each public
 * entry point first registers a table of named Invoker objects if that has not yet happened. It
 * then looks up the invoker by the method name of the XmlAction or XmlReference and calls the
 * matching invoke overload. A String result is converted to the declared return type, either a
 * primitive wrapper through PrimitiveUtil or a Date through the ISO parsers here. Static helpers
 * match tags against prefixed path kinds, read and write attributes and text, search token and
 * engine facts for a path value, and parse XML with one shared, lazily built
 * DocumentBuilderFactory.
 */
package com.melsanix.qrules.network;

import com.melsanix.qrules.rom.XmlAction;
import com.melsanix.qrules.rom.XmlReference;
import com.melsanix.qrules.util.PrimitiveUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * All members are static. The nested classes supply the invokers that registerInvokers places in
 * the shared table.
 */
public class XmlReferenceResolver {
  /**
   * Keyed by Invoker.getName(), which is matched against the method name of an action or
   * reference. Registering a second invoker under the same name replaces the first.
   */
  private static Map invokers = new HashMap(21);
  /**
   * Fallback used only by dispatchReference when no invoker in the table matches. It stays null
   * until registerInvokers has run.
   */
  private static Invoker defaultInvoker = null;
  private static Map aliasMap = new HashMap(21);
  /**
   * Set at the end of registerInvokers, so later calls return at once and the table is filled a
   * single time.
   */
  private static boolean initialized = false;
  /**
   * Used only inside parseDateTime, under a lock on itself. Its time zone is reset before every
   * parse.
   */
  private static SimpleDateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
  /**
   * Read only when the factory is first built. Changing it after the first parse does not affect
   * later parses.
   */
  public static boolean validating = false;

  private static DocumentBuilderFactory documentBuilderFactory;
  /**
   * Gates the messages printed by SaxErrorHandler.logParseError. The line, column and stack trace
   * printed for a fatal error do not depend on it.
   */
  private static boolean printErrors = true;

  /**
   * Stores the invoker under its own name, so the constructor argument of each invoker class
   * decides which method name it serves.
   */
  private static void register(Invoker invoker) {
    invokers.put(invoker.getName(), invoker);
  }


  /**
   * Base type for one named operation. The four overloads cover actions and references, each with
   * and without an argument array, and each public entry point of the resolver calls exactly one
   * of them.
   */
  public static abstract class Invoker {
    public Invoker(String mName) {
      name = mName;
    }

    private String name = null;

    /**
     * @return the name of the method that this invoker handles.
     */
    public String getName() {
      return name;
    }

    public abstract Object invoke(ReteToken token, Element elem, XmlAction element);
    public abstract Object invoke(ReteToken token, Element elem, XmlAction element, Object[] actionArgument);
    public abstract Object invoke(ReteToken token, Element elem, XmlReference element);
    public abstract Object invoke(ReteToken token, Element elem, XmlReference element, Object[] arguments);
  }

  /**
   * A null value becomes "". A Date is printed in the default time zone with the pattern from
   * datePattern: midnight on 2004-03-01 gives "2004-03-01", and 10:30:00 the same day gives
   * "2004-03-01T10:30:00". Any other value uses toString. A new SimpleDateFormat is built on each
   * call, so no formatter is shared here.
   */
  private static String formatValue(Object obj) {
    String retVal = null;
    if (obj == null) {
      retVal = "";
    } else if (obj instanceof Date) {
      Date dt = (Date) obj;
      String pattern = datePattern(dt);
      DateFormat df = new SimpleDateFormat(pattern);
      retVal = df.format(dt);
    } else {
      retVal = obj.toString();
    }

    return retVal;

  }

  /* The xpathexp can be of the following forms:
  xsd:Account
  xsd:Customer/xsd:Account
  xsd:Customer/xsd:Account/xsd:Address

  The Element will be of the following forms:

  xsd:Account
  xsd:Customer

  */
  public static boolean matchesKind(String schemaName, Element elem, String kind) {
    // This is a plain string-prefix test. For example, schemaName "xsd" accepts the kind
    // "xsd:Customer/xsd:Account" and rejects "abc:Account".
    if (!kind.startsWith(schemaName))
      return false;

    // A kind with no slash names the element directly, with the schema prefix before the colon
    // removed. With a slash, the last segment is used with its prefix removed, for example
    // "xsd:Customer/xsd:Account" gives "Account". In that case the local-name comparison
    // passes if the tag's local name matches or the xsi:type check matches.
    int indexOfSlash = kind.lastIndexOf("/");
    // This is the first colon in the whole kind. It later marks where the parent path starts in
    // the slash case.
    int indexOfColon = kind.indexOf(":");
    String lastElemInXPath = null;
    if (indexOfSlash < 0) {
      lastElemInXPath = kind;
      if (indexOfColon >= 0) {
        lastElemInXPath = kind.substring(indexOfColon+1);
      }
    } else {
      lastElemInXPath = kind.substring(indexOfSlash+1, kind.length());
      lastElemInXPath = lastElemInXPath.substring(lastElemInXPath.indexOf(':')+1);
    }

    // A match by xsi:type lets an element typed as a derived type satisfy a kind that names that
    // type, even when its tag says otherwise.
    if (!lastElemInXPath.equals(getLocalName(elem))
        && !matchesExtType(kind, elem)) {
      return false;
    }

    if (indexOfSlash < 0) {
      return true;
    }
    // The parent path is taken between the first colon and the last slash. For
    // "xsd:Customer/xsd:Account" this is substring(4, 12) = "Customer". For
    // "xsd:Customer/xsd:Account/xsd:Address" it is "Customer/xsd:Account".
    String xpath = kind.substring(indexOfColon+1, indexOfSlash);


    // The rest of the path must match the ancestors, beginning with the immediate parent.
    Element parent = (Element) elem.getParentNode();
    if (parent == null) {
      return false;
    }

    return matchesXPath(parent, xpath);
  }

  /**
   * This is a suffix test on the whole kind or path string against the prefix-free xsi:type. For
   * example, xsi:type "ns:PremiumAccount" gives "PremiumAccount", which matches
   * "xsd:Customer/xsd:PremiumAccount".
   */
  private static boolean matchesExtType(String kindORxpath, Element elem)
  {
    String extType = getXsiType(elem);
    if ((extType != null)
        && (kindORxpath.endsWith(extType)))
    {
      return true;
    }
    return false;
  }

  /**
   * Matches the last path segment against elem, then recurses on the remaining segments, moving up
   * one parent per segment. For example, "Customer/xsd:Account" checks that elem is an Account and
   * that its parent is a Customer. A segment without a prefix is compared as it stands.
   */
  public static boolean matchesXPath(Element elem, String xpath)
  {
    int indexOfSlash = xpath.lastIndexOf("/");
    String lastElemInXPath = null;
    int indexOfColon = xpath.indexOf(':');
    if (indexOfSlash < 0) {
      lastElemInXPath = xpath;
      if (indexOfColon >= 0) {
        lastElemInXPath = xpath.substring(indexOfColon+1);
      }
    } else {
      lastElemInXPath = xpath.substring(indexOfSlash+1, xpath.length());
      lastElemInXPath = lastElemInXPath.substring(lastElemInXPath.indexOf(':')+1);
    }

    if (!lastElemInXPath.equals(getLocalName(elem))
        && !matchesExtType(xpath, elem))
    {
      return false;
    }

    if (indexOfSlash < 0) {
      return true;
    }
    // The remaining path drops the last segment, so "Customer/xsd:Account" becomes "Customer" for
    // the parent.
    String parentxpath = xpath.substring(0, indexOfSlash);


    Element parent = (Element) elem.getParentNode();
    if (parent == null) {
      return false;
    }

    return matchesXPath(parent, parentxpath);
  }

  /**
   * Registration is checked on every call, so any entry point may be the first one used. Only a
   * String result is converted; other results pass through unchanged.
   */
  public static Object invokeAction(ReteToken token, Element elem, XmlAction xmlAction) {
    registerInvokers();
    Object retVal = dispatchAction(token, elem, xmlAction);
    return convertReturnValue(retVal, xmlAction.getReturnType());
  }

  /**
   * Same as invokeAction, but calls the overload that takes arguments, which is the one the set*
   * invokers implement.
   */
  public static Object invokeActionWithArgs(ReteToken token, Element elem, XmlAction xmlAction, Object[] args) {
    registerInvokers();
    Object retVal = dispatchActionWithArgs(token, elem, xmlAction, args );
    return convertReturnValue(retVal, xmlAction.getReturnType());
  }

  /**
   * An unknown method name does not fail. dispatchReference logs it and the DummyInvoker yields
   * null.
   */
  public static Object evaluateReference(ReteToken token, Element elem, XmlReference ref) {
    registerInvokers();
    Object value = dispatchReference(token, elem, ref);
    return convertReturnValue(value, ref.getReturnType() );
  }

  /**
   * An unknown method name gives null here. Invokers that do not override the four-argument
   * reference overload also give null.
   */
  public static Object evaluateReferenceWithArgs(ReteToken token, Element elem, XmlReference ref, Object[] args) {
    registerInvokers();
    Object retVal = dispatchReferenceWithArgs(token, elem, ref, args);
    return convertReturnValue(retVal, ref.getReturnType() );
  }

  /**
   * The exact name is tried first, and DOM getAttribute returns "" when the attribute is absent.
   * After that, the first attribute whose qualified name ends with ":" plus attname is used, so
   * "id" also finds "ns:id". The result is "" rather than null when nothing matches, and callers
   * test it by length.
   */
  public static String getAttributeValue(Element elem, String attname)
  {
    String value = elem.getAttribute(attname);
    if (value != null && value.length() > 0)
      return value;

    NamedNodeMap map = elem.getAttributes();
    if (map != null && map.getLength() > 0)
    {
      for (int i = 0; i < map.getLength(); i++)
      {
        Attr attr = (Attr) map.item(i);
        String nodeName = attr.getNodeName();
        if (nodeName.endsWith(new StringBuffer(":").append(attname).toString()))
        {
          return attr.getNodeValue();
        }
      }
      return "";
    }
    return "";
  }

  /**
   * Synchronized, so concurrent first callers still build a single factory. Its settings are
   * applied only once, at creation.
   */
  private static synchronized DocumentBuilderFactory getDocumentBuilderFactory() throws FactoryConfigurationError {
    if (documentBuilderFactory == null) {
      documentBuilderFactory = DocumentBuilderFactory.newInstance();
      try {
        // This attribute is parser specific. A parser that rejects it throws, and the error is
        // ignored so the factory stays usable.
        documentBuilderFactory.setAttribute("http://apache.org/xml/features/allow-java-encodings", Boolean.TRUE);
      } catch (Exception e) {
        // ignore
      }
      try {
        // Do not resolve external entities
        documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      } catch (Exception e) {
        // parser does not support these features
      }
      // The validating flag is taken at this point. Every builder created later from this factory
      // inherits it.
      documentBuilderFactory.setValidating(validating);
    }
    return documentBuilderFactory;
  }

  /**
   * Parses a date-only value in the default time zone, for example "2004-03-01".
   * SimpleDateFormat.parse reads from the start of the string and may leave trailing text unread.
   * On a ParseException the method logs the string and returns null.
   */
  private static Date parseDate(String dateString) {
    try {
      SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd");
      return formatter.parse(dateString);
    } catch (ParseException e) {
      System.err.println(new StringBuffer().append("The date string ").append(dateString).append(" cannot be parsed.").toString());
      return null;
    }
  }

  // This is in YYYY-MM-DD'T'HH:MM:SS..(.MS*).(Offset){0,1}
  private static Date parseDateTime(String dateString) {
    // Get an instance of calendar
    Calendar calendar = Calendar.getInstance();

    // A leading '+' is dropped. A leading '-' is dropped and sets bc, so "-0044-03-15T00:00:00" is
    // read as year 0044 with bc set.
    boolean bc = false;
    if (dateString != null) {
      if (dateString.charAt(0) == '+') {
        dateString = dateString.substring(1);
      }

      if (dateString.charAt(0) == '-') {
        dateString = dateString.substring(1);
        bc = true;
      }

      // 19 is the length of the fixed part "yyyy-MM-ddTHH:mm:ss", for example
      // "2004-03-01T10:00:00".
      if (dateString.length() < 19) {
        System.err.println(new StringBuffer().append(" The date string ")
            .append(dateString).append(" cannot be parsed.").toString());
        return null;
      }

      // Check the seperators
      if (dateString.charAt(4) != '-'
          || dateString.charAt(7) != '-'
          || dateString.charAt(10) != 'T') {
        System.err.println(new StringBuffer().append( " The date string ")
            .append(dateString).append(" cannot be parsed.").toString());
        return null;
      }

      // In "2004-03-01T10:00:00" the dashes sit at 4 and 7, the 'T' at 10 and the colons at 13 and
      // 16. Any other layout is rejected with null.
      if (dateString.charAt(13) != ':'
          || dateString.charAt(16) != ':') {
        System.err.println(new StringBuffer().append( " The date string ")
            .append(dateString).append(" cannot be parsed.").toString());

        return null;
      }
    }
    Date date;
    // Index 19 is the first character after the seconds, where a fraction, an offset or a zone
    // marker may begin.
    int pos = 19;
    try {
      // Parse the seconds precision part as a java date, including the '...Z'
      synchronized(isoDateFormat) {
        // Only the first 19 characters are parsed, with ".000Z" appended. The seconds-precision
        // part is read as UTC when the string names a zone ("Z", "GMT" or an offset), and in the
        // default time zone otherwise, as formatValue writes it. Fractions and offsets are applied
        // by hand below. For example, "2004-03-01T10:00:00" is parsed as
        // "2004-03-01T10:00:00.000Z". The shared isoDateFormat is not thread-safe, hence the lock.
        String zone = dateString.substring(19);
        isoDateFormat.setTimeZone(zone.indexOf('Z') >= 0 || zone.indexOf('G') >= 0
            || zone.indexOf('+') >= 0 || zone.indexOf('-') >= 0
            ? TimeZone.getTimeZone("UTC") : TimeZone.getDefault());
        date = isoDateFormat.parse(dateString == null
            ? null
            : new StringBuffer().append(dateString.substring(0, 19))
              .append(".000Z").toString());
      }
    } catch (Exception e) {
      System.err.println(new StringBuffer().append("The date string ")
          .append(dateString).append(" cannot be parsed.").toString());
      return null;
    }
    // xHH:MM:SS.(.MS*)
    if (dateString != null) {
      // Reads every digit after the dot. Only the first three digits count as milliseconds, which
      // are added to the instant parsed above.
      if ((pos < dateString.length()) && dateString.charAt(pos) == '.') {
        int milliseconds = 0;
        int start = ++pos;
        while (pos < dateString.length() && Character.isDigit(dateString.charAt(pos))) {
          pos++;
        }

        // Downgrade the precision to milliseconds
        String decimal = dateString.substring(start, pos);
        // Rounding traced: "5" becomes "500" (500 ms), "12" becomes "120", "1234" gives 123, and
        // "1236" gives 124 because its fourth digit is at least 5. "9995" gives 1000, which
        // carries into the next second when added.
        if (decimal.length() == 3) {
          milliseconds = Integer.parseInt(decimal);
        } else if (decimal.length() < 3) {
          milliseconds = Integer.parseInt(new StringBuffer().append(decimal)
              .append("000").toString()
              .substring(0, 3));
        } else {
          milliseconds = Integer.parseInt(decimal.substring(0,3));
          if (decimal.charAt(3) >= '5') {
            milliseconds++;
          }
        }
        date.setTime(date.getTime() + milliseconds);
      }

      // Parse Offset time.
      // pos + 5 < dateString.length() ensures there is enough room in the dateString for the next part
      // of the parsing stage
      if ( (pos + 5 < dateString.length())
           &&
           (dateString.charAt(pos) == '+' || dateString.charAt(pos) == '-')) {
        // The offset must be exactly sign, two digits, colon and two digits, as in "+05:30".
        // Anything else makes the method log and return null.
        if (!Character.isDigit(dateString.charAt(pos+1))
            || !Character.isDigit(dateString.charAt(pos+2))
            || dateString.charAt(pos+3) != ':'
            || !Character.isDigit(dateString.charAt(pos+4))
            || !Character.isDigit(dateString.charAt(pos+5))) {
          System.err.println(new StringBuffer().append("The date string ")
              .append(dateString).append(" cannot be parsed.").toString());
          return null;
        }

        // Compute hours, and minutes to adjust
        int hours = (int) dateString.charAt(pos+1) - (int) '0';
        hours = hours * 10 + (int) dateString.charAt(pos+2) - (int) '0';
        int mins = (int) dateString.charAt(pos+4) - (int) '0';
        mins = mins * 10 + (int) dateString.charAt(pos+5) - (int) '0';
        int milliseconds = (hours * 60 + mins) * 60 * 1000;
        // A positive offset is subtracted. The wall time "10:00:00+05:30", read as UTC 10:00,
        // becomes 04:30 UTC.
        if (dateString.charAt(pos) == '+') {
          milliseconds = -milliseconds;
        }
        date.setTime(date.getTime() + milliseconds);
        // Skips the six characters of the sign and HH:MM, so pos points at an optional zone
        // marker.
        pos += 6;
      }

      // Check for 'Z' or 'GMT' to signify GMT timezone.
      if ( (pos < dateString.length()) &&
           ((dateString.charAt(pos) == 'Z') || (dateString.charAt(pos) == 'G'
           && (dateString.charAt(pos+1) == 'M')
           && (dateString.charAt(pos+2) == 'T')))) {

        // The calendar's zone is set to GMT. The instant itself comes from date and does not
        // change.
        pos++;
        calendar.setTimeZone(TimeZone.getTimeZone("GMT"));
      } else if (pos >= dateString.length()) {
        // no timezone
      } else {
        // else you've got an invalid date, so that's bad, so return null.
        System.err.println(new StringBuffer().append("The date string ").append( dateString).append(" cannot be parsed.").toString());
        return null;
      }
    }

    if (bc) {
      calendar.set(calendar.ERA, GregorianCalendar.BC);
    }

    calendar.setTime(date);
    return calendar.getTime();
  }

  /**
   * Returns the part after the last colon, so "xsd:Account" gives "Account". A colon at index 0 is
   * not treated as a prefix, so ":x" is returned as it stands. Working on the tag name, not on DOM
   * getLocalName, also serves parsers that are not namespace aware.
   */
  public static String getLocalName(Element elem)
  {
    String tagName = elem.getTagName();
    int indexOfColon = tagName.lastIndexOf(":");
    if (indexOfColon > 0)
    {
      return tagName.substring(indexOfColon + 1);
    }
    return tagName;
  }

  /**
   * xmlKind must contain a colon; without one, substring(0, -1) throws. For example,
   * "xsd:Customer/Account" gives schema "xsd" and the tokens ["Customer", "Account"], which
   * XmlPathFinder follows from each fact's element.
   */
  public static Object findXmlValue(String xmlKind, ReteToken token)
    {
    int indexOfColon = xmlKind.indexOf(':');
    String schemaName = xmlKind.substring(0, indexOfColon);
    String xpath = xmlKind.substring(indexOfColon + 1);
    StringTokenizer tokenizer = new StringTokenizer(xpath, "/");
    String[] xpathTokens = new String[tokenizer.countTokens()];
    for (int j = 0; tokenizer.hasMoreTokens(); j++) {
      xpathTokens[j] = tokenizer.nextToken();
    }
    List factsList;
    ReteFact rf = null;
    XmlReteFact xrf = null;
    int tokenFactsCount;
    factsList = new ArrayList(10);
    Object retVal = null;
    tokenFactsCount = token.getNumberOfFacts();
    // Iterate through the facts in the token.
    for (int i = 0; i < tokenFactsCount; i++) {
      rf = token.getFact(i);

      if (rf instanceof XmlReteFact) {
        xrf = (XmlReteFact) rf;
        if (xrf.getSchemaName().equals(schemaName)) {
          factsList.add(xrf);
        }
      }
    }

    retVal = searchFacts(factsList, xpathTokens);
    if (retVal == null) {
      factsList.clear();
      Rete engine = token.getEngine();


      // Second pass over the engine's fact list. Facts already in the token are skipped, so no
      // fact is searched twice.
      for (int i = 0; i < engine.facts.size(); i++) {
        rf = (ReteFact) engine.facts.get(i);

        if (rf instanceof XmlReteFact) {
          xrf = (XmlReteFact) rf;
          if (xrf.getSchemaName().equals(schemaName) && !token.containsReteFact(xrf)) {
            factsList.add(xrf);
          }
        }
      }
      // Look in all other facts in the engine when the token's facts gave no value.
      retVal = searchFacts(factsList, xpathTokens);
      return retVal;
    }
    return retVal;
  }

  /**
   * Returns the first non-null value that XmlPathFinder finds, so list order decides between
   * several matches. An empty list gives null.
   */
  private static Object searchFacts(List factsList, String[] xpathTokens) {
    XmlReteFact reteFact;
    Element elem;
    Object retVal = null;
    for (int i = 0; i < factsList.size(); i++) {
      reteFact = (XmlReteFact) factsList.get(i);
      elem = (Element) reteFact.getFact();
      retVal = XmlPathFinder.findByXPath(elem, xpathTokens);
      if (retVal != null) {
        break;
      }
    }
    return retVal;
  }

  /**
   * Uses the default time zone, as formatValue does. Milliseconds are ignored, so 00:00:00.500
   * still prints as a date only.
   */
  private static String datePattern(Date dt) {
    String retVal = "yyyy-MM-dd";

    GregorianCalendar gc = new GregorianCalendar();
    gc.setTime(dt);

    // Midnight values print as a date only. Other values use the 24-hour "HH" field.
    if (gc.get(gc.HOUR_OF_DAY) != 0
        || gc.get(gc.MINUTE) != 0
        || gc.get(gc.SECOND) !=0 ) {
      retVal = "yyyy-MM-dd'T'HH:mm:ss";
    }

    return retVal;
  }

  /**
   * Only the first child's value is returned. An element holding "42" gives "42", an empty element
   * gives null, and a first child that is an element gives its DOM node value, which is null. Text
   * split across several nodes returns only the first piece.
   */
  public static String getTextValue(Element elem)
  {
    Node firstChild = elem.getFirstChild();
    return firstChild != null ? firstChild.getNodeValue() : null;
  }

  /**
   * Maps 1 to 12 onto three-letter English abbreviations. Any other number throws a
   * RuntimeException.
   */
  private static String monthName(int x) {
    switch (x) {
      case 1: return "Jan";
      case 2: return "Feb";
      case 3: return "Mar";
      case 4: return "Apr";
      case 5: return "May";
      case 6: return "Jun";
      case 7: return "Jul";
      case 8: return "Aug";
      case 9: return "Sep";
      case 10: return "Oct";
      case 11: return "Nov";
      case 12: return "Dec";
      default : throw new RuntimeException("Not a valid month date");
    }
  }

  /**
   * Looks for the literal attribute name "xsi:type", so a different prefix bound to the same
   * namespace is not seen. The prefix is stripped, so "ns:Premium" gives "Premium". The result is
   * null when the attribute is absent.
   */
  public static String getXsiType(Element elem)
  {
    if (elem.hasAttribute("xsi:type")) {
      String typeName = elem.getAttribute("xsi:type");
      int indexOfColon = typeName.lastIndexOf(":");
      if (indexOfColon > 0) {
        return typeName.substring(indexOfColon + 1);
      }
      return typeName;
    }
    return null;
  }

  /**
   * Errors and warnings are only logged, so non-fatal problems do not stop the parse by
   * themselves.
   */
  static class SaxErrorHandler implements ErrorHandler {
    public SaxErrorHandler() {
    }

    public void error(SAXParseException ex) {
      logParseError(ex, "ERROR");
    }

    public void fatalError(SAXParseException ex) throws SAXException {
      logParseError(ex, "FATAL ERROR");
      System.out.println("Printing the Line and the Column No:");
      System.out.println(new StringBuffer().append("The Column No:")
          .append(ex.getColumnNumber()).toString());
      System.out.println(new StringBuffer().append("The Line Number:")
          .append(ex.getLineNumber()).toString());
      System.out.println("\nPrinting the StackTrace:\n");
      ex.printStackTrace();
    }

    private void logParseError(SAXParseException ex, String type) {
      if (printErrors) {
        System.out.println(new StringBuffer().append(type).append(": ")
            .append(ex.getMessage()).toString());
      }
    }

    public void warning(SAXParseException ex) {
      logParseError(ex, "WARNING");
    }
  }

  /**
   * Converts a String value to the given return type; other values are returned unchanged.
   * @param val the value to convert
   * @param returnType the name of the type to convert to
   * @return the converted value, or null if it cannot be converted
   */
  private static Object convertReturnValue(Object val, String returnType)
  {
    // Non-String results pass through unchanged, such as the Element from getXmlElement, the
    // Booleans from the exists checks and the Integer from countChildElements.
    if (!(val instanceof String))
      return val;

    String text = (String) val;
    if (text == null) {
      return null;
    }

    try {
      // A String whose returnType PrimitiveUtil does not treat as primitive and which is not
      // java.util.Date falls through to the final return null.
      if (PrimitiveUtil.canBeTreatedAsPrimitive(returnType)) {
        // It is primitive, but cannot just do a straight conversion
        // Need to get the appropriate instance
        return PrimitiveUtil.getPrimitiveObject(returnType, text);
      } else if (returnType.equalsIgnoreCase("java.util.Date")) {
        // The presence of a 'T' picks the full parser, as in "2004-03-01T10:00:00Z". Otherwise the
        // date-only form "2004-03-01" is used.
        int index = text.indexOf("T");
        if (index != -1) {
          return parseDateTime(text);
        } else {
          return parseDate(text);
        }
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    return null;
  }

  /**
   * A new DocumentBuilder is made on each call because DocumentBuilder instances are not
   * thread-safe. Only the factory is shared.
   */
  public static Document parseXml(InputStream stream) throws Exception
  {
    // Parse the given input      
    DocumentBuilder builder = getDocumentBuilderFactory().newDocumentBuilder();
    builder.setErrorHandler(new SaxErrorHandler());
    Document document = builder.parse(stream);
    return document;
  }

  public static Document parseXmlString(String xmlstring) throws Exception
  {
    // The string is encoded as UTF-8 bytes and parsed as a byte stream, so an XML declaration that
    // names another encoding governs how the bytes are read.
    byte[] arr = xmlstring.getBytes("UTF-8");
    return parseXmlBytes(arr);
  }

  public static Document parseXml(InputSource source) throws Exception
  {
    // Parse the given input
    DocumentBuilder builder = getDocumentBuilderFactory().newDocumentBuilder();
    builder.setErrorHandler(new SaxErrorHandler());
    Document document = builder.parse(source);
    return document;
  }

  public static Document parseXmlBytes(byte[] xmlstring) throws Exception
  {
    return parseXml(new ByteArrayInputStream(xmlstring));
  }


  /**
   * Returns the text of the first direct child element whose local name equals the property name,
   * or null when none matches. Grandchildren are not searched.
   */
  public static class GetChildElementValueInvoker extends DefaultInvoker
  {
    public GetChildElementValueInvoker()
    {
      super("getChildElementValue");
    }

    public Object invoke(ReteToken token, Element elem, XmlReference ref)
    {
      NodeList nl = elem.getChildNodes();
      for (int i = 0; i < nl.getLength(); i++)
      {
        Node childNode = nl.item(i);
        if (childNode instanceof Element)
        {
          String tagname = getLocalName((Element) childNode);
          if (tagname.equals(ref.getPropName()))
          {
            return getTextValue((Element) childNode);
          }
        }
      }
      return null;
    }
  }

  public static class AddChildElementInvoker extends DefaultInvoker
  {
    public AddChildElementInvoker()
    {
      super("addChildElement");
    }

    /**
     * Creates the child with createElement, so it carries no namespace. It is appended after the
     * existing children and returned as an Element, which convertReturnValue leaves unchanged.
     */
    public Object invoke(ReteToken token, Element elem, XmlAction xmlAction)
    {
      String childElementName = xmlAction.getPropertyName();
      Document doc = elem.getOwnerDocument();
      Element childElement = doc.createElement(childElementName);
      elem.appendChild(childElement);
      return childElement;
    }
  }

  public static class SetChildElementValueInvoker extends DefaultInvoker
  {
    public SetChildElementValueInvoker()
    {
      super("setChildElementValue");
    }

    /**
     * getElementsByTagName matches the exact qualified name at any depth, so a deeper descendant
     * can be the one updated. args must hold at least one element, or args[0] throws.
     */
    public Object invoke(ReteToken token, Element elem, XmlAction xmlAction, Object[] args)
    {
      String childElementName = xmlAction.getPropertyName();
      NodeList nl = elem.getElementsByTagName(childElementName);
      // Only the first matching child element is set
      for (int i = 0; i < nl.getLength(); i++) {
        Element childElement = (Element) nl.item(i);
        // formatValue is applied here and to a newly created child below, so a Date is
        // formatted the same way whether or not the child already existed.
        setElementText(childElement, formatValue(args[0]));
        return null;
      }

      // When no element matched, a new child is appended and its text is set from the same
      // formatted value.
      Document doc = elem.getOwnerDocument();
      Element newChildElement = null;
      newChildElement = doc.createElement(childElementName);
      elem.appendChild(newChildElement);
      setElementText(newChildElement, formatValue(args[0]));

      return null;
    }
  }

  public static void setAttributeValue(Element elem, String attrName, String value)
  {
    elem.setAttribute(attrName, value);
  }

  /**
   * Three cases: an empty element gets a new text node, a leading text node is overwritten, and a
   * leading non-text node leaves the element unchanged apart from a logged message.
   */
  public static void setElementText(Element elem, String value)
  {
    Node firstChild = elem.getFirstChild();
    if (firstChild == null) {
      Document doc = elem.getOwnerDocument();
      firstChild = doc.createTextNode(value);
      elem.appendChild(firstChild);
    } else if (firstChild.getNodeType() == Node.TEXT_NODE) {
      firstChild.setNodeValue(value);
    } else {
      System.err.println(new StringBuffer().append("Unable to set element value (")
          .append(elem.getTagName()).append(") to ").append( value).toString());
    }
  }

  public static class SetAttributeInvoker extends DefaultInvoker
  {
    public SetAttributeInvoker()
    {
      super("setAttribute");
    }

    /**
     * super.invoke throws IllegalArgumentException when the action's method name is not
     * "setAttribute". Exactly one argument is required; otherwise a warning is printed and the
     * attribute is left unchanged.
     */
    public Object invoke(ReteToken token, Element elem, XmlAction xmlAction, Object[] args)
    {
      super.invoke(token, elem, xmlAction, args);
      if (args.length == 1) {
          String attrName = xmlAction.getPropertyName();
        setAttributeValue(elem, attrName, formatValue(args[0]));
      } else {
        System.err.println(new StringBuffer().append("Warning: SetAttributeInvoker: Invalid number of arguments: ").append(args.length).toString());
      }
      return null;
    }

    /**
     * In the reference form the property name is read but not used, and the result is null.
     */
    public Object invoke(ReteToken token, Element elem, XmlReference ref)
    {
      ref.getPropName();
      return null;
    }
  }


  /**
   * Serves only as the dispatchReference fallback for unknown reference names. Its reference
   * overload returns null without the name check made by DefaultInvoker.
   */
  public static class DummyInvoker extends DefaultInvoker
  {
    public DummyInvoker()
    {
      super("dummy");
    }

    public Object invoke(ReteToken token, Element elem, XmlReference ref)
    {
      return null;
    }
  }

  /**
   * Counts the direct children whose local name equals the property name. It returns the count as
   * a String, so convertReturnValue turns "3" into the declared type when PrimitiveUtil treats
   * that type as primitive.
   */
  public static class SizeInvoker extends DefaultInvoker
  {
    public SizeInvoker()
    {
      super("size");
    }

    public Object invoke(ReteToken token, Element elem, XmlReference ref)
    {
      int count = 0;
      NodeList nl = elem.getChildNodes();
      for (int i = 0; i < nl.getLength(); i++)
      {
        Node childNode = nl.item(i);
        if (childNode instanceof Element) {
          String tagname = getLocalName((Element) childNode);
          if (tagname.equals(ref.getPropName()))
          {
            count++;
          }
        }
      }
      return String.valueOf(count);
    }
  }


  /**
   * TRUE as soon as one direct child has the property name as its local name. Deeper descendants
   * are not checked.
   */
  public static class ElementExistsInvoker extends DefaultInvoker
  {
    public ElementExistsInvoker()
    {
      super("elementExists");
    }

    public Object invoke(ReteToken token, Element elem, XmlReference ref)
    {
      NodeList nl = elem.getChildNodes();
      for (int i = 0; i < nl.getLength(); i++)
      {
        Node childNode = nl.item(i);
        if (childNode instanceof Element)
        {
          String tagname = getLocalName((Element) childNode);
          if (tagname.equals(ref.getPropName()))
          {
            return Boolean.TRUE;
          }
        }
      }

      return Boolean.FALSE;
    }
  }

  /**
   * Because getAttributeValue returns "" for a missing attribute, an attribute that is present but
   * empty also reports FALSE.
   */
  public static class AttributeExistsInvoker extends DefaultInvoker
  {
    public AttributeExistsInvoker()
    {
      super("attributeExists");
    }

    public Object invoke(ReteToken token, Element elem, XmlReference ref)
    {
      String propname = ref.getPropName();
      String retval = getAttributeValue(elem, propname);
      return (retval.length() > 0) ?
          Boolean.TRUE :
          Boolean.FALSE;
    }

  }

  /**
   * Counts every child element whatever its name, and ignores text and comments. It returns an
   * Integer, which is passed through without conversion.
   */
  public static class CountChildElementsInvoker extends DefaultInvoker
  {
    public CountChildElementsInvoker()
    {
      super("countChildElements");
    }

    public Object invoke(ReteToken token, Element elem, XmlReference ref)
    {
      int count = 0;
      NodeList nl = elem.getChildNodes();
      for (int i = nl.getLength() - 1; i >= 0; i--) {
        Node childNode = nl.item(i);
        if (childNode.getNodeType() == Node.ELEMENT_NODE) {
          count++;
        }
      }
      return new Integer(count);
    }
  }

  /**
   * Searches the token's XML facts of the reference's schema for an element whose full tag name
   * equals the property name and that lies in the same document as elem. It returns TRUE if elem
   * is an ancestor of that element at any depth.
   */
  public static class IsParentOfInvoker extends DefaultInvoker
  {
    public IsParentOfInvoker()
    {
      super("isParentOf");
    }

    public Object invoke(ReteToken token, Element elem, XmlReference ref)
    {
      String childElementName = ref.getPropName();
      String schemaName = ref.getSchemaName();
      Element childElement = null;
      int count = token.getNumberOfFacts();
      ReteFact rf;
      XmlReteFact xrf;
      boolean found = false;
      Document ownerDocument = elem.getOwnerDocument();
      for (int i = 0; i < count; i++)
      {
        rf = token.getFact(i);
        if (rf instanceof XmlReteFact)
        {
          xrf = (XmlReteFact) rf;
          if (xrf.getSchemaName().equals(schemaName))
          {
            Element candidate = xrf.getElement();
            // Special case to ensure that the doc is the same
            if ((candidate.getOwnerDocument() == ownerDocument) &&
                  childElementName.equals(candidate.getTagName()))
              {
                // Check for parentage
                for (Node parentNode = candidate.getParentNode();
                     parentNode != null;
                     parentNode = parentNode.getParentNode())
                {
                  // The walk ends at the Document node, whose parent is null, so an unrelated
                  // element in the same document ends the loop with found still false.
                  if (parentNode == elem)
                  {
                    found = true;
                    break;
                  }
                }
                if (found)
                {
                    break;
                }
              }
            }
          }
        }
      return (found) ?
        Boolean.TRUE :
       Boolean.FALSE;
    }
  }

  /**
   * Returns the element itself. Since it is not a String, convertReturnValue passes it through.
   */
  public static class GetXmlElementInvoker extends DefaultInvoker
  {
    public GetXmlElementInvoker()
    {
      super("getXmlElement");
    }


    public Object invoke(ReteToken token, Element elem, XmlReference ref)
    {
      return elem;
    }
  }

  /**
   * An empty or missing attribute gives null rather than "", so "attr=''" reads as absent.
   */
  public static class GetAttributeInvoker extends DefaultInvoker
  {
    public GetAttributeInvoker()
    {
      super("getAttribute");
    }

    public Object invoke(ReteToken token, Element elem, XmlReference ref)
    {
      String propname = ref.getPropName();
      String retval = getAttributeValue(elem, propname);
      return (retval.length() > 0) ?
          retval :
          null;
    }
  }

  /**
   * Returns the element's first text value; conversion to the declared type happens in
   * convertReturnValue.
   */
  public static class GetValueInvoker extends DefaultInvoker
  {
    public GetValueInvoker()
    {
      super("getValue");
    }

    public Object invoke(ReteToken token, Element elem, XmlReference ref)
    {
      return getTextValue(elem);
    }
  }

  /**
   * Checks the method name through super.invoke, then writes the formatted single argument as the
   * element's text. Any other argument count only prints a warning.
   */
  public static class SetValueInvoker extends DefaultInvoker
  {
    public SetValueInvoker()
    {
      super("setValue");
    }

    public Object invoke(ReteToken token, Element elem, XmlAction xmlAction, Object[] args)
    {
      super.invoke(token, elem, xmlAction, args);
      if (args.length == 1) {
        setElementText(elem, formatValue(args[0]));

      } else {
        System.err.println(new StringBuffer().append("Warning: SetAttributeInvoker: Invalid number of arguments: ").append(args.length).toString());
      }
      return null;
    }
  }


  /**
   * Each overload only checks that the method name matches this invoker's name, throwing
   * IllegalArgumentException if not, and returns null. Subclasses override just the overloads they
   * support, so calling evaluateReferenceWithArgs for "getAttribute" returns null.
   */
  public static class DefaultInvoker extends Invoker
  {
    public DefaultInvoker(String name)
    {
      super(name);
    }

    public Object invoke(ReteToken token, Element elem, XmlAction xmlAction)
    {
      if (!xmlAction.getMethodName().equals(getName())) {
        System.err.println("Warning: In XmlEvaluator.invokeMethod(ReteToken token, Element, XmlAction, Object[]:");
        System.err.println(new StringBuffer().append("\tMethod name mismatch: ").append(getName()).append(":").append(xmlAction.getMethodName()).toString());
        throw new IllegalArgumentException(new StringBuffer().append("Methodname mismatch in XmlAction and Invoker ").append(getName()).toString());
      }
      return null;
    }
    public Object invoke(ReteToken token, Element elem, XmlAction xmlAction, Object[] args)
    {
      if (!xmlAction.getMethodName().equals(getName())) {
        System.err.println("Warning: In XmlEvaluator.invokeMethod(ReteToken token, Element, XmlAction, Object[]:");
        System.err.println(new StringBuffer().append("\tMethod name mismatch: ").append(getName()).append(":").append(xmlAction.getMethodName()).toString());
        throw new IllegalArgumentException(new StringBuffer().append("Methodname mismatch in XmlAction and Invoker ").append(getName()).toString());
      }
      return null;
    }

    public Object invoke(ReteToken token, Element elem, XmlReference ref)
    {
      if (!ref.getMethodName().equals(getName()))
      {
        System.err.println("Warning: In DefaultInvoker.invokeMethod(ReteToken token, Element, XmlReference");
        System.err.println( new StringBuffer().append("\tMethod name mismatch: ").append(getName()).append(":").append(ref.getMethodName()).toString());
        throw new IllegalArgumentException(new StringBuffer().append("Methodname mismatch in XmlAction and Invoker ").append(getName()).toString());
      }
      return null;
    }

    public Object invoke(ReteToken token, Element elem, XmlReference ref, Object[] args)
    {
      if (!ref.getMethodName().equals(getName()))
      {
        System.err.println("Warning: In DefaultInvoker.invokeMethod(ReteToken token, Element, XmlReference, Object[]");
        System.err.println(new StringBuffer().append("\tMethod name mismatch: ").append(getName()).append(":").append(ref.getMethodName()).toString());
        throw new IllegalArgumentException(new StringBuffer().append("Methodname mismatch in XmlAction and Invoker ").append(getName()).toString());
      }
      return null;
    }
  }

  /**
   * An unknown method name is logged and gives null. There is no fallback invoker for actions.
   */
  private static Object dispatchAction(ReteToken token, Element elem, XmlAction xmlAction)
  {
    Invoker invoker = (Invoker) invokers.get(xmlAction.getMethodName());
    Object retVal = null;
    if (invoker != null) {
      retVal = invoker.invoke(token, elem, xmlAction);
    } else {
      System.err.println(new StringBuffer().append("Cannot find invoker for method: ").append(xmlAction.getMethodName()).toString());
    }
    return retVal;
  }

  private static Object dispatchActionWithArgs(ReteToken token, Element elem, XmlAction xmlAction, Object[] arguments)
  {
    Invoker invoker = (Invoker) invokers.get(xmlAction.getMethodName());
    Object retVal = null;
    if (invoker != null) {
      retVal = invoker.invoke(token, elem, xmlAction, arguments);
    } else {
      System.err.println(new StringBuffer().append("Cannot find invoker for method : ").append(xmlAction.getMethodName()).toString());
    }
    return retVal;
  }


  /**
   * Unlike the other dispatchers, an unknown name falls back to defaultInvoker, which returns
   * null, after the name is logged.
   */
  private static Object dispatchReference(ReteToken token, Element elem, XmlReference ref)
  {
    Invoker invoker = (Invoker) invokers.get(ref.getMethodName());
    if (invoker == null) {
      invoker = defaultInvoker;
      System.err.println(new StringBuffer().append("Unrecognized methodName ").append(ref.getMethodName()).append(". Cannot evaluate XmlReference").toString());
    }
    return invoker.invoke(token, elem, ref);
  }

  /**
   * No fallback here: an unknown name is logged and the result is null.
   */
  private static Object dispatchReferenceWithArgs(ReteToken token, Element elem, XmlReference ref, Object[] args)
  {
    Invoker invoker = (Invoker) invokers.get(ref.getMethodName());
    Object retVal = null;
    if (invoker != null)
    {
      retVal = invoker.invoke(token, elem, ref, args);
    }
    else
    {
      System.err.println(new StringBuffer().append("Cannot find invoker for method: ").append(ref.getMethodName()).toString());
    }
    return retVal;
  }

  /**
   * Registers 13 invokers by name. DummyInvoker is kept out of the table and is reachable only as
   * defaultInvoker.
   */
  private static void registerInvokers() {
    if (initialized) return;
    register(new XmlReferenceResolver.GetAttributeInvoker());
    register(new XmlReferenceResolver.SetAttributeInvoker());
    register(new XmlReferenceResolver.GetXmlElementInvoker());
    register(new XmlReferenceResolver.GetValueInvoker());
    register(new XmlReferenceResolver.SetValueInvoker());
    register(new XmlReferenceResolver.GetChildElementValueInvoker());
    register(new XmlReferenceResolver.SetChildElementValueInvoker());
    register(new XmlReferenceResolver.AddChildElementInvoker());
    register(new XmlReferenceResolver.SizeInvoker());
    register(new XmlReferenceResolver.AttributeExistsInvoker());
    register(new XmlReferenceResolver.ElementExistsInvoker());
    register(new XmlReferenceResolver.IsParentOfInvoker());
    register(new XmlReferenceResolver.CountChildElementsInvoker());
    defaultInvoker = new XmlReferenceResolver.DummyInvoker();
    // The flag is set last, after defaultInvoker has been assigned.
    initialized = true;
  }

}
