/*
 * XmlReference models a reference to part of an XML message through a schema name, xpath, element
 * name, property name, return type, method name and an argument list. Its equality and hash code
 * rest on the default alias string from getDefaultAliasName, which is built lazily by calc and
 * cached in calcToString; the setters call reset so the next use rebuilds it. getKind caches
 * "schema:xpath" separately in myKind, which only setSchemaName and setXpath clear. toShortString
 * renders a display form, optionally through an AliasResolver whose alias may hold {n}
 * placeholders that are filled with the rendered arguments.
 */
package com.melsanix.qrules.rom;

import com.melsanix.qrules.util.ClassAndMemberPair;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A reference to an element or attribute of an XML message.
 * It is identified by its schema name, its xpath, the name of the
 * property, the return type and the name of the method invoked
 * on it, together with an optional list of arguments.
 *
 * @see com.melsanix.qrules.rom.AliasResolver
 */

public class XmlReference implements Serializable, Cloneable {
    // method names valid for an XML reference

    public final static String METHOD_GET_ATTRIBUTE    = "getAttribute";
    public final static String METHOD_SET_ATTRIBUTE    = "setAttribute";
    public final static String METHOD_GET_ELEMENT_VALUE = "getValue";
    public final static String METHOD_SET_ELEMENT_VALUE = "setValue";
    public final static String METHOD_GET_CHILD_ELEMENT_VALUE = "getChildElementValue";
    public final static String METHOD_SET_CHILD_ELEMENT_VALUE = "setChildElementValue";
    public final static String METHOD_GET_XML_ELEMENT = "getXmlElement";
    public final static String METHOD_SIZE = "size";
    public final static String METHOD_ELEMENT_EXISTS = "elementExists";
    public final static String METHOD_ATTRIBUTE_EXISTS = "attributeExists";
    public final static String METHOD_ADD_CHILD_ELEMENT = "addChildElement";
    public final static String METHOD_IS_PARENT_OF = "isParentOf";
    public final static String METHOD_COUNT_CHILD_ELEMENTS = "countChildElements";
    public final static String METHOD_ASSERT_ELEMENT = "assertElement";
    public final static String METHOD_RETRACT_ELEMENT = "retractElement";
    public final static String METHOD_REVALUATE_ELEMENT = "revaluateElement";
    public final static String METHOD_RETRACT_ALL = "retractAll";

    /**
     * The list is handed out as-is by getArgumentsList and replaced wholesale by setArguments, so
     * callers that change it change this reference's arguments.
     */
    private List arguments = new ArrayList();
    // Used in equals and hashCode to determine equivalency between references.
    private int calcHashCode = -1;
    private String calcToString = null;
    private String elemName;
    private String methodName, schemaName, xpath, propName, returnType;

    private String myKind;
    private static Map validMethodNames;

    static {
	// Used as a set of the allowed method names: each constant maps to itself, and setMethodName
	// only checks that a lookup is non-null.
	validMethodNames = new HashMap(51);
	validMethodNames.put(METHOD_GET_XML_ELEMENT, METHOD_GET_XML_ELEMENT);
	validMethodNames.put(METHOD_GET_ATTRIBUTE, METHOD_GET_ATTRIBUTE);
	validMethodNames.put(METHOD_SET_ATTRIBUTE, METHOD_SET_ATTRIBUTE);
	validMethodNames.put(METHOD_GET_CHILD_ELEMENT_VALUE, METHOD_GET_CHILD_ELEMENT_VALUE);
	validMethodNames.put(METHOD_SET_CHILD_ELEMENT_VALUE, METHOD_SET_CHILD_ELEMENT_VALUE);
	validMethodNames.put(METHOD_GET_ELEMENT_VALUE, METHOD_GET_ELEMENT_VALUE);
	validMethodNames.put(METHOD_SET_ELEMENT_VALUE, METHOD_SET_ELEMENT_VALUE);
	validMethodNames.put(METHOD_SIZE, METHOD_SIZE);
	validMethodNames.put(METHOD_ELEMENT_EXISTS, METHOD_ELEMENT_EXISTS);
	validMethodNames.put(METHOD_ATTRIBUTE_EXISTS, METHOD_ATTRIBUTE_EXISTS);
	validMethodNames.put(METHOD_ADD_CHILD_ELEMENT, METHOD_ADD_CHILD_ELEMENT);
	validMethodNames.put(METHOD_IS_PARENT_OF, METHOD_IS_PARENT_OF);
	validMethodNames.put(METHOD_COUNT_CHILD_ELEMENTS, METHOD_COUNT_CHILD_ELEMENTS);
	validMethodNames.put(METHOD_ASSERT_ELEMENT, METHOD_ASSERT_ELEMENT);
	validMethodNames.put(METHOD_RETRACT_ELEMENT, METHOD_RETRACT_ELEMENT);
	validMethodNames.put(METHOD_REVALUATE_ELEMENT, METHOD_REVALUATE_ELEMENT);
	validMethodNames.put(METHOD_RETRACT_ALL, METHOD_RETRACT_ALL);
    }

    public XmlReference() {}

    public XmlReference(String methodName,
			String schemaName,
			String xpath,
			String elemName,
			String propName,
			String returnType)
    {
        this.methodName = methodName;
        this.schemaName = schemaName;
        this.xpath = xpath;
	this.elemName = elemName;
        this.propName = propName;
        this.returnType = returnType;
    }

    /**
     * Appends an argument to the list of arguments, if any.
     */

    public void addArgument(Argument argument) {
        arguments.add(argument);
	reset();
    }

    /**
     * The cache is keyed only on calcToString being null; reset clears just that field, and the
     * next call recomputes both the string and its hash.
     */
    private final void calc() {
        if (calcToString == null) {
            calcToString = toString();
            calcHashCode = calcToString.hashCode();
        }
    }

    /**
     * super.clone is shallow, so the clone shares the same arguments list object; only the cached
     * string and hash are cleared, making the clone rebuild them on first use.
     */
    public Object clone() throws CloneNotSupportedException {
        XmlReference ref = (XmlReference) super.clone();
        ref.calcToString = null;
        ref.calcHashCode = -1;
        return ref;
    }

    /**
     * Visits this reference first, then each argument in list order, letting the operation recurse
     * into nested arguments.
     */
    void doRecursive(RecursiveOperation operation) {
        operation.operateOnXmlReference(this);
        for (Iterator en = getArguments(); en.hasNext();) {
            Argument ref = (Argument) en.next();
            ref.doRecursive(operation);
        }
    }

    /**
     * Equality compares only the alias strings, so two references that differ only in arguments or
     * element name are equal; null fails the instanceof test and yields false.
     */
    public boolean equals(Object obj) {
	if (!(obj instanceof XmlReference)) { 
	    return false;
	}
        if (obj == this) { return true; }
        return ((XmlReference) obj).getCalculatedToString().equals(getCalculatedToString());
    }

    public String[] getArgumentTypes() {
	String[] ret = new String[arguments.size()];
	int i = 0;
	for (Iterator it = arguments.iterator(); it.hasNext(); i++) {
	    ret[i] = ((Argument)it.next()).getType(); 
	}
	return ret;
    }
    
    public Iterator getArguments() {
	return arguments.iterator();
    }

    public List getArgumentsList() {
	return arguments;
    }

    public final String getCalculatedToString() {
	calc();
	return calcToString;
    }

    /**
     * Builds the display name for a method on an xpath, e.g. method "getAttribute", xpath
     * "/order/item" and propName "id" give "/order/item.id". A null method yields "schema:xpath";
     * a name not covered by any branch throws, which also makes equals and hashCode throw for such
     * a reference.
     */
    public static String getDefaultAliasName(String schemaName,
				      String xpath,
				      String propType,
				      String propName,
				      String methodName)
    { 
	String retVal = "";
	if (methodName == null) {
	    retVal = schemaName + ":" + xpath;
	    return retVal;
	}
	if (methodName.equals(METHOD_GET_ELEMENT_VALUE)) {
	    retVal = xpath; 
	} else if (methodName.equals(METHOD_GET_XML_ELEMENT)) {
	    retVal = xpath + "." + METHOD_GET_XML_ELEMENT + "()";
	} else if (methodName.equals(METHOD_SET_ELEMENT_VALUE)) {
	    retVal = xpath + "=";
	} else if (methodName.equals(METHOD_GET_ATTRIBUTE)) {
	    retVal = xpath + "." + propName;
	} else if (methodName.equals(METHOD_SET_ATTRIBUTE)) {
	    retVal = xpath + "." + propName + "=";
	} else if (methodName.equals(METHOD_ATTRIBUTE_EXISTS)) {
	    retVal = xpath + ".attributeExists(" + propName + ")";
	} else if (methodName.equals(METHOD_GET_CHILD_ELEMENT_VALUE)) {
	    retVal = xpath + "." + propName;
	} else if (methodName.equals(METHOD_SET_CHILD_ELEMENT_VALUE)) {
	    retVal = xpath + "." + propName + "=";
	} else if (methodName.equals(METHOD_ADD_CHILD_ELEMENT)) {
	    retVal = xpath + ".createNewChild(" + propName + ")";
	} else if (methodName.equals(METHOD_ELEMENT_EXISTS)) {
	    retVal = xpath + ".elementExists(" + propName + ")";
	} else if (methodName.equals(METHOD_SIZE)) {
	    retVal = xpath + ".count(" + propName + ")";
	} else if (methodName.equals(METHOD_IS_PARENT_OF)) {
	    retVal = xpath + ".isParentOf(" + propName + ")";
	} else if (methodName.equals(METHOD_COUNT_CHILD_ELEMENTS)) {
	    retVal = xpath + ".countChildElements()";
	} else if (methodName.equals(METHOD_ASSERT_ELEMENT)) {
	    retVal = xpath + ".assert()";
	} else if (methodName.equals(METHOD_RETRACT_ELEMENT)) {
	    retVal = xpath + ".retract()";
	} else if (methodName.equals(METHOD_REVALUATE_ELEMENT)) {
	    retVal = xpath + ".revaluate()";
	} else if (methodName.equals(METHOD_RETRACT_ALL)) {
	    retVal = xpath + ".retractAll()";
	} else if (methodName.equals("")) {
	    // String.valueOf turns a null xpath into the text "null".
	    retVal = String.valueOf(xpath);
	} else {
	    throw new RuntimeException("Don't know the default alias name for method: " + methodName);
	}
	return retVal;
    }

    public String getElemName() {
	return elemName;
    }

    /**
     * Computed once and interned, so equal kinds share one String instance until a schema or xpath
     * setter clears myKind.
     */
    public String getKind() {
	if (myKind == null) {
	    myKind = schemaName + ":" + xpath;
	    myKind = myKind.intern();
	}
	return myKind;
    }

    public String getMethodName() {
	return methodName;
    }

    public int getNumberOfArguments() {
	return arguments.size();
    }

    /**
     * Builds class "schema:xpath" and member "returnType:propName:methodName", then adds each
     * argument type as a parameter in order; e.g. return type "String", property "id" and method
     * "getAttribute" give member "String:id:getAttribute".
     */
    public ClassAndMemberPair getPair() {
	String className = getSchemaName() + ":" + getXpath();
	String methodName = getReturnType() + ":" + getPropName() + ":" +
	    getMethodName();
	ClassAndMemberPair pair = new ClassAndMemberPair(className, methodName);
	for (Iterator en = getArguments(); en.hasNext(); ) {
	    Argument arg = (Argument) en.next();
	    pair.addParam(arg.getType());
	}
	return pair;
    }

    public String getPropName() {
	// Returning "" instead of null keeps the concatenation in getPair from producing the text
	// "null".
	if (propName == null) { return ""; }
	return propName;
    }

    public String getReturnType() {
	return returnType;
    }

    public String getSchemaName() {
	return schemaName;
    }

    public String getXpath() {
	return xpath;
    }

    /**
     * @return true if there are arguments for this variable reference,
     * false if no arguments exist.
     */

    public boolean hasArguments() {
        return (getNumberOfArguments() > 0);
    }
    
    public int hashCode() {
        calc();
        return calcHashCode;
    }

    /**
     * Null-safe; true only for the get, set and exists attribute methods.
     */
    public static boolean isAttributeMethod(String methodName) {
	if (methodName == null) { return false; }
	boolean retVal = false;
	if (METHOD_GET_ATTRIBUTE.equals(methodName)) {
	    retVal = true;
	} else if (METHOD_SET_ATTRIBUTE.equals(methodName)) {
	    retVal = true;
	} else if (METHOD_ATTRIBUTE_EXISTS.equals(methodName)) {
	    retVal = true;
	}
	return retVal;
    }

    private void reset() {
	calcToString = null;
    }

    public void setArguments(List args) {
	// A null list is ignored and the current arguments are kept; otherwise the caller's list
	// object itself is stored.
	if (args != null) {
	    arguments = args;
	}
	reset();
    }
    
    public void setElemName(String elementName) {
	elemName = elementName;
	reset();
    }
    
    public void setMethodName(String nameOfMethod) {
	// Both null and unknown names fail the lookup, so either throws IllegalArgumentException and
	// the old method name stays.
	if (validMethodNames.get(nameOfMethod) != null) {
	    methodName = nameOfMethod;
	    reset();
	} else {
	    throw new IllegalArgumentException("Method " + nameOfMethod + " is not a valid method name for XML reference");
	}
    }
    

    public void setPropName(String propertyName) {
	propName = propertyName;
	reset();
    }

    public void setReturnType(String returntype) {
	reset();
	returnType = returntype;
    }

    public void setSchemaName(String nameOfSchema) {
	reset();
	schemaName = nameOfSchema;
	// The kind is derived from the schema name, so the cached value must be dropped here as well
	// as the alias.
	myKind = null;
    }

    public void setXpath(String path) {
	xpath = path;
	myKind = null;
	reset();
    }

    /**
     * The element name is appended directly after the xpath with no separator, and a null element
     * name appends "null". The method name is shown only when a property is set and the method
     * does not start with "get"; e.g. xpath "/a/", element "b", property "c" and method
     * "setAttribute" give "/a/b.c setAttribute".
     */
    public String toShortString() {
	String ss = "";
	if (xpath != null) { ss = xpath; }
	ss += elemName;
	if (propName != null) {
	    ss += "." + propName;
	    if (methodName != null && !methodName.startsWith("get")) {
		ss += " " + methodName;
	    }
	}
	if (getNumberOfArguments() > 0) {
	    ss += "( ";
	    for (int i = 0; i < arguments.size(); i++) {
		if (i > 0) { ss += " , "; }
		ss += arguments.get(i).toString();
	    }
	    ss += " )";
	}
	return ss;
    }

    public String toShortString(AliasResolver resolver) {
	ClassAndMemberPair pair = getPair();
	String ss = null;
	
	    // A resolver alias takes precedence; pair.toShortString(false) is only the fallback when
	    // the resolver has none.
	    ss = resolver.getAlias(pair);

	boolean hasSmarterAliasing = false;


	if (ss == null) {
	    ss = pair.toShortString(false);
	}
	if (getNumberOfArguments() > 0) {
	    // check if the arguments contain a {1}, {2},  and so on
	    for (int i = 0; i < getArgumentsList().size(); i++) {
		String arg = ((Argument)getArgumentsList().get(i)).toShortString(resolver);
		// Only the first occurrence of each placeholder is replaced, and the index is one-based to
		// match {1}, {2}, and so on.
		String match  = "{" + String.valueOf(i + 1) + "}";
		int pos = ss.indexOf(match);
		StringBuffer sb  = new StringBuffer(30);
		String substr = "";
		pos = ss.indexOf(match);
		if (pos != -1) {
		    hasSmarterAliasing = true;
		    sb.append(ss.substring(0, pos));
		    sb.append(arg);
		    // Skips the three characters of the placeholder; e.g. "{1} items" with arg "x" has pos
		    // 0, and 2 < 8, so substr is " items" and the result is "x items". For "total of {1}",
		    // pos is 9 and 11 < 11 fails, so nothing follows and the result is "total of x".
		    if (pos + 2 < ss.length() - 1) {
			substr = ss.substring(pos + 3);
		    }
		    sb.append(substr);
		    ss = sb.toString();
		}
	    }
	    // this is not a smarter alias
	    if (hasSmarterAliasing == false) {
		// When no placeholder matched, the arguments are appended in parentheses, separated by " ,
		// ".
		ss += "( ";
		for (int i = 0; i < getArgumentsList().size(); i++) {
		    if (i > 0) { ss += " , "; }
		    ss += ((Argument)getArgumentsList().get(i)).toShortString(resolver);
		}
		reset();
		ss += " )";
	    }    
	}
	return ss;
    }

    /**
     * This alias form is the string that calc caches and that equals and hashCode compare.
     */
    public String toString() {
	return getDefaultAliasName(schemaName,
		 xpath,
		 returnType,
		 propName,
		 methodName);
    }
	
   
}
