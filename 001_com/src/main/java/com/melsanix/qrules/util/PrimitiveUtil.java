package com.melsanix.qrules.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class provides methods which deal with primitive types, their corresponding classes
 * and their wrapper classes.
 * The term 'primitive' is used loosely here; for example boolean, java.lang.String and
 * java.lang.Integer are all treated as 'primitives' for the purposes of this class.
 *
 */
public class PrimitiveUtil {

    // lazily loaded class objects for the non-primitive types used in the maps below
    static Class stringClass = null;
    /**
     * Cached so each wrapper Class is looked up through classForName at most once, even across the
     * several maps that need it.
     */
    static Class integerClass = null, byteClass = null, shortClass = null,
        longClass = null, floatClass = null, doubleClass = null;
    static Class booleanClass = null;
    static Class utilDateClass = null, sqlDateClass = null, sqlTimestampClass = null;

    // names of the java primitives plus java.lang.String
    private static List primitiveTypes = new ArrayList(10);
    // contains FQNs of the java.lang wrapper classes VS names of their primitives
    private static Map wrapperVsPrimitive = new HashMap(20);
    // contains names of 'primitive' types VS their corresponding classes; primitive types
    // include java primitives (like int, boolean, etc) and java.lang.String
    // (treated as a primitive for all practical purposes, also under the name "string")
    private static Map primitiveVsClass = new HashMap(20);
    /**
     * Only the keys matter to callers; the canBeTreatedAs methods test for a non-null mapped
     * value, so every entry must map to a non-null Class.
     */
    private static Map numericTypes = new HashMap(21); //load factor default 0.75
    private static Map dateTypes = new HashMap(21); //load factor default 0.75
    private static Map booleanTypes = new HashMap(21); //load factor default 0.75

    /**
     * Set only after every map is filled; initializeMaps has no synchronization, so concurrent
     * first calls may both run the fill, and each block is guarded by a size check to limit
     * duplicate work.
     */
    private static boolean initialized = false;

    /**
     * Determines if the specified type can be treated as boolean.
     * Treats java.lang.Boolean and boolean as equivalent.
     * NOTE: The argument is the FULL name of the type;
     * eg java.lang.Boolean or boolean.
    */
    public static boolean canBeTreatedAsBoolean(String className)
    {
        // A null name is never a boolean type; checking before initializeMaps avoids a null key
        // lookup.
        if (className == null)
        {
            return false;
        }
        initializeMaps();
        return booleanTypes.get(className) != null;
    }

    /**
     * Determines if the specified type can be treated as a date
     * (java.util.Date, java.sql.Date or java.sql.Timestamp).
     * NOTE: The argument is the FULL name of the type;
     * eg java.util.Date.
     */
    public static boolean canBeTreatedAsDate(String className)
    {
        if (className == null)
        {
            return false;
        }
        initializeMaps();
        return dateTypes.get(className) != null;
    }

    /**
     * Determines if the specified type can be treated as numeric.
     * NOTE: The argument is the FULL name of the type;
     * eg java.lang.Integer or int etc.
     */
    public static boolean canBeTreatedAsNumeric(String className)
    {
        if (className == null)
        {
            return false;
        }
        initializeMaps();
        return numericTypes.get(className) != null;
    }

    /**
     * Determines if the specified type is a primitive or a wrapper class; supported
     * primitive types are all java primitives, java.lang.String and all java wrapper
     * classes to java primitives (like Integer, Boolean, etc).
     * NOTE: The argument is the FULL name of the type;
     * eg java.lang.String or int etc.
     */
    public static boolean canBeTreatedAsPrimitive(String className)
    {
        // Unlike the other checks, the maps are loaded before the null test, so a null call still
        // triggers initialization.
        initializeMaps();
        if (className == null) return false;
        // Both the primitive names (including "string" and "java.lang.String") and the java.lang
        // wrapper FQNs count here.
        return primitiveVsClass.get(className) != null ||
            wrapperVsPrimitive.get(className) != null;
    }

    /**
     * Determines if the specified type is a primitive or, unless the second argument is
     * true, a wrapper class of a java primitive.
     * NOTE: The first argument is the FULL name of the type;
     * eg java.lang.String or int etc.
     * If the second argument is true, wrapper classes are not treated as primitives.
     */
    public static boolean canBeTreatedAsPrimitive(String className, boolean actualCheck)
    {
        initializeMaps();
        if (className == null) return false;
        // When true, only names in primitiveVsClass match, so "java.lang.Integer" is rejected but
        // "java.lang.String" is still accepted.
        if (actualCheck)
        {
            return primitiveVsClass.get(className) != null;
        }
        else
        {
            return primitiveVsClass.get(className) != null ||
                wrapperVsPrimitive.get(className) != null;
        }
    }

    /**
     * Returns true if both arguments are the same type name OR if one arg is the
     * name of a java.lang wrapper class and the other is the name of the equivalent
     * java primitive.
    */
    public static boolean checkForPrimitiveWrapperCombo(String className1,
        String className2)
    {
        // Null for either argument throws NullPointerException here; identical names match even if
        // neither is a known type.
        if (className1.equals(className2))
        {
            return true;
        }

        initializeMaps();
        // Holds the primitive name mapped from whichever argument looks like a java.lang wrapper.
        String cennaher = null;
        // Only the first argument is tried as the wrapper when it has the java.lang. prefix; e.g.
        // ("java.lang.Integer", "int") is true, ("java.lang.String", "string") is false because
        // String is not in wrapperVsPrimitive.
        if (className1.startsWith("java.lang."))
        {
            cennaher = (String) wrapperVsPrimitive.get(className1);
            return cennaher != null && cennaher.equals(className2);
        }
        else if (className2.startsWith("java.lang."))
        {
            cennaher = (String) wrapperVsPrimitive.get(className2);
            return cennaher != null && cennaher.equals(className1);
        }
        else
        {
            return false;
        }
    }

    /**
     * Loads the named class, rethrowing a ClassNotFoundException as a NoClassDefFoundError.
     */
    static Class classForName(String name)
    {
        try
        {
            return Class.forName(name);
        }
        catch (ClassNotFoundException nnee)
        {
            // Turns the checked exception into an Error so the static map setup needs no throws
            // clause.
            throw new NoClassDefFoundError(nnee.getMessage());
        }
    }

    /**
     * Converts the number into the target numeric type (the first arg).
     * 
     * The first param is the name of the target type; this function is assumed to be called
     * with only the FQN of the java primitive wrapper classes defined in java.lang, or
     * with the name of the java primitive.
     */
    public static Number getNumericObject(String type, Number number)
    {
        // A name without a dot is treated as a primitive name, matched case-insensitively; e.g.
        // "INT" yields an Integer.
        if (type.indexOf(".") < 0)
        {
            // primitive type

            if (type.equalsIgnoreCase("int"))
            {
                // Narrowing follows Number's conversions, so a Double 3.9 becomes 3 and a Long
                // above the int range wraps.
                return new Integer(number.intValue());
            }
            else if (type.equalsIgnoreCase("double"))
            {
                return new Double(number.doubleValue());
            }
            else if (type.equalsIgnoreCase("long"))
            {
                return new Long(number.longValue());
            }
            else if (type.equalsIgnoreCase("short"))
            {
                // Values outside the short range wrap; e.g. 40000 becomes -25536.
                return new Short(number.shortValue());
            }
            else if (type.equalsIgnoreCase("byte"))
            {
                // Values outside the byte range wrap; e.g. 200 becomes -56.
                return new Byte(number.byteValue());
            }
            else if (type.equalsIgnoreCase("float"))
            {
                return new Float(number.floatValue());
            }
            else
            {
                throw new IllegalArgumentException("type " + type +
                    " is not a numeric type");
            }
        }
        else
        {
            // wrapper class name supplied

            if (type.equalsIgnoreCase("java.lang.Integer"))
            {
                return new Integer(number.intValue());
            }
            else if (type.equalsIgnoreCase("java.lang.Double"))
            {
                return new Double(number.doubleValue());
            }
            else if (type.equalsIgnoreCase("java.lang.Long"))
            {
                return new Long(number.longValue());
            }
            else if (type.equalsIgnoreCase("java.lang.Short"))
            {
                return new Short(number.shortValue());
            }
            else if (type.equalsIgnoreCase("java.lang.Byte"))
            {
                return new Byte(number.byteValue());
            }
            else if (type.equalsIgnoreCase("java.lang.Float"))
            {
                return new Float(number.floatValue());
            }
            else
            {
                throw new IllegalArgumentException("type " + type +
                    " is not a numeric type");
            }
        }
    }

    /**
     * Converts the input string into a numeric object of the target type.
     * E.g. it will convert the string "22.5" into a Double value for "double"; the
     * string "22" into an Integer for "int", etc.
     * 
     * The first param is the name of the target type; this function is assumed to be called
     * with only the FQN of the java primitive wrapper classes defined in java.lang, or
     * with the name of the java primitive.
     */
    public static Number getNumericObject(String type, String input)
    {
        // Parse failures surface as NumberFormatException from the wrapper constructors, not
        // IllegalArgumentException from this method; a null type throws NullPointerException.
        if (type.indexOf(".") < 0)
        {
            // primitive type

            if (type.equalsIgnoreCase("int"))
            {
                return new Integer(input);
            }
            else if (type.equalsIgnoreCase("double"))
            {
                return new Double(input);
            }
            else if (type.equalsIgnoreCase("long"))
            {
                return new Long(input);
            }
            else if (type.equalsIgnoreCase("short"))
            {
                return new Short(input);
            }
            else if (type.equalsIgnoreCase("byte"))
            {
                return new Byte(input);
            }
            else if (type.equalsIgnoreCase("float"))
            {
                return new Float(input);
            }
            else
            {
                throw new IllegalArgumentException("type " + type +
                    " is not a numeric type");
            }
        }
        else
        {
            // wrapper class name supplied

            if (type.equals("java.lang.Integer"))
            {
                return new Integer(input);
            }
            else if (type.equals("java.lang.Double"))
            {
                return new Double(input);
            }
            else if (type.equals("java.lang.Long"))
            {
                return new Long(input);
            }
            else if (type.equals("java.lang.Short"))
            {
                return new Short(input);
            }
            else if (type.equals("java.lang.Byte"))
            {
                return new Byte(input);
            }
            else if (type.equals("java.lang.Float"))
            {
                return new Float(input);
            }
            else
            {
                throw new IllegalArgumentException("type " + type +
                    " is not a numeric type");
            }
        }
    }

    /**
     * Returns the java.lang.Class representation of the primitive data type
     * specified as a string parameter (surrounding whitespace is ignored).
     * Unlike Class.forName(), this works for names like "int".
     * Returns null if the name is not a known primitive type.
     */
    public static Class getPrimitiveClassGivenTypeString(String primitiveTypeName)
    {
        initializeMaps();
        return (Class) primitiveVsClass.get(primitiveTypeName.trim());
    }

    /**
     * This function will take in a primitive type or java.lang wrapper name, and a
     * string value and return a new object with that type + value pair.
     * It only works for primitives, the equivalent java.lang wrapper classes
     * (like java.lang.Integer corresponding to int) and java.lang.String;
     * any other type results in an IllegalArgumentException.
     * Infinite values are rejected for the primitive types double and float.
     */
    public static Object getPrimitiveObject(String wrapperToInstantiate,
        String evaluatedValue)
    {
        // Dotless names match case-insensitively, so "String" and "string" both return the input
        // unchanged.
        if (wrapperToInstantiate.indexOf(".") < 0)
        {
            // primitive type
            if (wrapperToInstantiate.equalsIgnoreCase("string"))
            {
                return evaluatedValue;
            }
            else if (wrapperToInstantiate.equalsIgnoreCase("int"))
            {
                return new Integer(evaluatedValue);
            }
            else if (wrapperToInstantiate.equalsIgnoreCase("double"))
            {
                double temp = Double.parseDouble(evaluatedValue);
                // Parsing first lets overflowing input such as "1e400" or the literal "Infinity"
                // be rejected; NaN is not caught by this test.
                if (temp == Double.POSITIVE_INFINITY || temp == Double.NEGATIVE_INFINITY)
                {
                    throw new IllegalArgumentException("type " + wrapperToInstantiate +
                        " is not a numeric type");
                }
                else
                {
                    return new Double(evaluatedValue);
                }
            }
            else if (wrapperToInstantiate.equalsIgnoreCase("boolean"))
            {
                // Any text other than a case-insensitive "true" yields false rather than an error.
                return new Boolean(evaluatedValue);
            }
            else if (wrapperToInstantiate.equalsIgnoreCase("long"))
            {
                return new Long(evaluatedValue);
            }
            else if (wrapperToInstantiate.equalsIgnoreCase("short"))
            {
                return new Short(evaluatedValue);
            }
            else if (wrapperToInstantiate.equalsIgnoreCase("byte"))
            {
                return new Byte(evaluatedValue);
            }
            else if (wrapperToInstantiate.equalsIgnoreCase("float"))
            {
                float temp = Float.parseFloat(evaluatedValue);
                if (temp == Float.POSITIVE_INFINITY || temp == Float.NEGATIVE_INFINITY)
                {
                    throw new IllegalArgumentException("type " + wrapperToInstantiate +
                        " is not a numeric type");
                }
                else
                {
                    return new Float(evaluatedValue);
                }
            }
            else if (wrapperToInstantiate.equalsIgnoreCase("char"))
            {
                // Only the first character is kept; an empty string throws
                // StringIndexOutOfBoundsException.
                return new Character(evaluatedValue.charAt(0));
            }
            else
            {
                throw new IllegalArgumentException("type " + wrapperToInstantiate +
                    " is not primitive");
            }
        }
        else
        {
            // wrapper class name supplied
            if (wrapperToInstantiate.equals("java.lang.String"))
            {
                return evaluatedValue;
            }
            else if (wrapperToInstantiate.equals("java.lang.Integer"))
            {
                return new Integer(evaluatedValue);
            }
            else if (wrapperToInstantiate.equals("java.lang.Double"))
            {
                // The infinity check applies only to the dotless "double" name; "java.lang.Double"
                // accepts infinite values.
                return new Double(evaluatedValue);
            }
            else if (wrapperToInstantiate.equals("java.lang.Boolean"))
            {
                return new Boolean(evaluatedValue);
            }
            else if (wrapperToInstantiate.equals("java.lang.Long"))
            {
                return new Long(evaluatedValue);
            }
            else if (wrapperToInstantiate.equals("java.lang.Short"))
            {
                return new Short(evaluatedValue);
            }
            else if (wrapperToInstantiate.equals("java.lang.Byte"))
            {
                return new Byte(evaluatedValue);
            }
            else if (wrapperToInstantiate.equals("java.lang.Float"))
            {
                return new Float(evaluatedValue);
            }
            else if (wrapperToInstantiate.equals("java.lang.Character"))
            {
                // As with "char", extra characters are dropped and an empty value throws.
                return new Character(evaluatedValue.charAt(0));
            }
            else
            {
                throw new IllegalArgumentException("type " + wrapperToInstantiate +
                    " is not primitive");
            }
        }
    }

    /**
     * Given the FQN of a java wrapper class like java.lang.Integer, this method will return
     * the name of the corresponding java primitive, which in this case would be int.
     * For any other name, this function will return null simply because there will be
     * no entry in the map.
     */
    public static String getPrimitiveTypeGivenWrapperClassName(String wrapper)
    {

        initializeMaps();
        return (String) wrapperVsPrimitive.get(wrapper);
    }

    /**
     * Returns the supported primitive types for the rules engine.
     */
    public static List getPrimitiveTypes()
    {
        // see how primitiveTypes is initialized in initializeMaps()
        initializeMaps();
        // The live list is returned, so a caller that modifies it changes what every later caller
        // sees.
        return primitiveTypes;
    }

    private static void initializeMaps()
    {
        if (initialized)
        {
            return;
        }

        // Each map is filled only while empty, so a partial run that threw in classForName can be
        // resumed on the next call.
        if (primitiveVsClass.size() == 0)
        {
            primitiveVsClass.put("int", Integer.TYPE);
            primitiveTypes.add("int");
            primitiveVsClass.put("short", Short.TYPE);
            primitiveTypes.add("short");
            primitiveVsClass.put("byte", Byte.TYPE);
            primitiveTypes.add("byte");
            primitiveVsClass.put("long", Long.TYPE);
            primitiveTypes.add("long");
            primitiveVsClass.put("boolean", Boolean.TYPE);
            primitiveTypes.add("boolean");
            primitiveVsClass.put("double", Double.TYPE);
            primitiveTypes.add("double");
            primitiveVsClass.put("float", Float.TYPE);
            primitiveTypes.add("float");
            primitiveVsClass.put("char", Character.TYPE);
            primitiveTypes.add("char");
            // Both "string" and "java.lang.String" map to the same String class, but only the FQN
            // is added to primitiveTypes.
            primitiveVsClass.put("string", (stringClass != null ?
                    stringClass :
                    (stringClass = classForName("java.lang.String"))));
            primitiveVsClass.put("java.lang.String",
                (stringClass != null ?
                    stringClass :
                    (stringClass = classForName("java.lang.String"))));
            primitiveTypes.add("java.lang.String");
        }

        // Values are primitive names, which checkForPrimitiveWrapperCombo compares against the
        // other argument.
        if (wrapperVsPrimitive.size() == 0)
        {
            wrapperVsPrimitive.put("java.lang.Integer", "int");
            wrapperVsPrimitive.put("java.lang.Boolean", "boolean");
            wrapperVsPrimitive.put("java.lang.Byte", "byte");
            wrapperVsPrimitive.put("java.lang.Character", "char");
            wrapperVsPrimitive.put("java.lang.Short", "short");
            wrapperVsPrimitive.put("java.lang.Long", "long");
            wrapperVsPrimitive.put("java.lang.Float", "float");
            wrapperVsPrimitive.put("java.lang.Double", "double");
        }

        if (numericTypes.size() == 0)
        {
            numericTypes.put("int", Integer.TYPE);
            numericTypes.put("short", Short.TYPE);
            numericTypes.put("byte", Byte.TYPE);
            numericTypes.put("long", Long.TYPE);
            numericTypes.put("double", Double.TYPE);
            numericTypes.put("float", Float.TYPE);
            numericTypes.put("java.lang.Integer", (integerClass != null ?
                    integerClass :
                    (integerClass = classForName("java.lang.Integer"))));
            numericTypes.put("java.lang.Byte",
                (byteClass != null ?
                    byteClass :
                    (byteClass = classForName("java.lang.Byte"))));
            numericTypes.put("java.lang.Short",
                (shortClass != null ?
                    shortClass :
                    (shortClass = classForName("java.lang.Short"))));
            numericTypes.put("java.lang.Long",
                (longClass != null ?
                    longClass :
                    (longClass = classForName("java.lang.Long"))));
            numericTypes.put("java.lang.Float",
                (floatClass != null ?
                    floatClass :
                    (floatClass = classForName("java.lang.Float"))));
            numericTypes.put("java.lang.Double",
                (doubleClass != null ?
                    doubleClass :
                    (doubleClass = classForName("java.lang.Double"))));
        }

        if (booleanTypes.size() == 0)
        {
            booleanTypes.put("boolean", Boolean.TYPE);
            booleanTypes.put("java.lang.Boolean",
                (booleanClass != null ?
                    booleanClass :
                    (booleanClass = classForName("java.lang.Boolean"))));
        }

        if (dateTypes.size() == 0)
        {
            dateTypes.put("java.util.Date",
                (utilDateClass != null ?
                    utilDateClass :
                    (utilDateClass = classForName("java.util.Date"))));
            dateTypes.put("java.sql.Date",
                (sqlDateClass != null ?
                    sqlDateClass :
                    (sqlDateClass = classForName("java.sql.Date"))));
            dateTypes.put("java.sql.Timestamp",
                (sqlTimestampClass != null ?
                    sqlTimestampClass :
                    (sqlTimestampClass = classForName("java.sql.Timestamp"))));
        }

        // Must stay last so a failure above leaves later calls retrying the setup.
        initialized = true;
    }
}
