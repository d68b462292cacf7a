package com.melsanix.qrules.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Contains common constants used for the rule details class
 * Also converts from method names to property names for the same class
 *
 */
public class RuleDetailsUtil
{
    private static boolean initialized = false;

    // the package assumed to contain the RuleDetails and RulesetDetails classes
    public static final String DETAILS_PACKAGE = "ruleutils";

    public static final String RULE_DETAILS_CLASSNAME = "RuleDetails";
    public static final String RULESET_DETAILS_CLASSNAME = "RulesetDetails";

    public static final String METHOD_GET_RULE_NAME = "getRuleName";
    public static final String METHOD_GET_AUTHOR = "getAuthor";
    public static final String METHOD_GET_RULESET_NAME = "getRulesetName";
    public static final String METHOD_GET_PROJECT_NAME = "getProjectName";

    private static final String TYPE_STRING = "java.lang.String";
    private static final String TYPE_INT = "int";

    // a map of getX methods to their corresponding return types
    private static Map methodVsReturnType = new HashMap(20);  //load factor default 0.75

    // getters will always be of the form getValueOf_PROPERTY_NAME.
    private static final String GETTER_METHOD_PREFIX = "getValueOf_";

    private static final String SETTER_METHOD_PREFIX = "setValueOf_";

    // public API

    public static String getGetterMethodNameForProperty(String propertyName)
    {
        StringBuffer buf = new StringBuffer(GETTER_METHOD_PREFIX);
        buf.append(propertyName);
        return buf.toString();
    }

    public static String getPropertyGivenMethodName(String methodName)
    {
        // Strips the getter prefix by length alone, e.g. "getValueOf_age" gives "age"; the prefix
        // is not verified, and names shorter than 11 characters throw.
        return methodName.substring(GETTER_METHOD_PREFIX.length(), methodName.length());
    }

    public static String getReturnTypeForMethod(String methodName)
    {
        initialize();
        return (String) methodVsReturnType.get(methodName);
    }

    // private implementation details

    private static void initialize()
    {
        // Not synchronized; a repeated fill only puts the same four entries again.
        if (initialized)
        {
            return;
        }

        methodVsReturnType.put(METHOD_GET_RULE_NAME, TYPE_STRING);
        methodVsReturnType.put(METHOD_GET_RULESET_NAME, TYPE_STRING);
        methodVsReturnType.put(METHOD_GET_PROJECT_NAME, TYPE_STRING);
        methodVsReturnType.put(METHOD_GET_AUTHOR, TYPE_STRING);

        initialized = true;
    }
}
