/*
 * Gives each supported value kind an int code and converts between those codes and type names, SQL
 * column types, Java objects and reflected members. Name lookups go through the static
 * typeCodesByName map, and typeNameFor maps each code back to a name that the map turns into the
 * same code again. convertObject and convertValue rebuild data under another code, returning null
 * when a conversion has no case or the input does not parse. The remaining static helpers pick the
 * wider of two numeric codes, parse numeric strings and classify codes as numeric or scalar; the
 * private constructor keeps the class from being instantiated.
 */
package com.melsanix.qrules.network1;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.sql.Types;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class BvValueTypes
{

    /**
     * memberTypeCode returns this for a member that is not a method, field or constructor, and
     * typeNameFor throws on it.
     */
    public static final int UNKNOWN_TYPE = -1;
    /**
     * Codes run from 0 to 13 and serve as switch labels throughout, so they must stay distinct.
     */
    public static final int SHORT_TYPE = 0;
    public static final int BYTE_TYPE = 1;
    public static final int INT_TYPE = 2;
    public static final int BOOLEAN_TYPE = 3;
    public static final int LONG_TYPE = 4;
    public static final int FLOAT_TYPE = 5;
    public static final int DOUBLE_TYPE = 6;
    public static final int STRING_TYPE = 7;
    public static final int CHAR_TYPE = 8;
    public static final int DATE_TYPE = 9;
    /**
     * Also the fallback for any name the map lacks and for any object typeCodeOf does not
     * recognise.
     */
    public static final int OBJECT_TYPE = 10;
    public static final int VOID_TYPE = 11;
    public static final int NULL_TYPE = 12;
    /**
     * ANY_TYPE and NULL_TYPE pair with the literal strings "*" and "null", both in the name map
     * and in typeCodeOf.
     */
    public static final int ANY_TYPE = 13;

    /**
     * Keys are case-sensitive: qualified wrapper and date class names, primitive names and a few
     * short aliases such as "integer", "string", "String" and "Date"; no key maps to UNKNOWN_TYPE.
     */
    private static final Map typeCodesByName;

    static {
        // create the hashmap of names to type codes
        typeCodesByName = new HashMap(51);
        typeCodesByName.put("java.lang.Short", new Integer(SHORT_TYPE));
        typeCodesByName.put("short", new Integer(SHORT_TYPE));
        typeCodesByName.put("java.lang.Byte", new Integer(BYTE_TYPE));
        typeCodesByName.put("byte", new Integer(BYTE_TYPE));
        typeCodesByName.put("java.lang.Integer", new Integer(INT_TYPE));
        typeCodesByName.put("int", new Integer(INT_TYPE));
        typeCodesByName.put("integer", new Integer(INT_TYPE));
        typeCodesByName.put("java.lang.Long", new Integer(LONG_TYPE));
        typeCodesByName.put("long", new Integer(LONG_TYPE));
        typeCodesByName.put("java.lang.Float", new Integer(FLOAT_TYPE));
        typeCodesByName.put("float", new Integer(FLOAT_TYPE));
        typeCodesByName.put("java.lang.Double", new Integer(DOUBLE_TYPE));
        typeCodesByName.put("double", new Integer(DOUBLE_TYPE));
        typeCodesByName.put("java.lang.String", new Integer(STRING_TYPE));
        typeCodesByName.put("String", new Integer(STRING_TYPE));
        typeCodesByName.put("string", new Integer(STRING_TYPE));
        typeCodesByName.put("java.lang.Boolean", new Integer(BOOLEAN_TYPE));
        typeCodesByName.put("boolean", new Integer(BOOLEAN_TYPE));
        typeCodesByName.put("char", new Integer(CHAR_TYPE));
        typeCodesByName.put("java.lang.Character", new Integer(CHAR_TYPE));
        typeCodesByName.put("java.util.Date", new Integer(DATE_TYPE));
        typeCodesByName.put("java.sql.Date", new Integer(DATE_TYPE));
        typeCodesByName.put("Date", new Integer(DATE_TYPE));
        typeCodesByName.put("void", new Integer(VOID_TYPE));
        typeCodesByName.put("java.lang.Void", new Integer(VOID_TYPE));
        typeCodesByName.put("null", new Integer(NULL_TYPE));
        typeCodesByName.put("*", new Integer(ANY_TYPE));
        typeCodesByName.put("java.lang.Object", new Integer(OBJECT_TYPE));
    }

    private BvValueTypes()
    {
    } // prevent instantiation

    /**
     * All three temporal SQL kinds become DATE_TYPE, NUMERIC and DECIMAL become DOUBLE_TYPE, and
     * TINYINT becomes SHORT_TYPE rather than BYTE_TYPE; any other SQL type, such as Types.BIT or
     * Types.BLOB, throws a RuntimeException.
     */
    public static int fromSqlType(int sqlType)
    {
        // The initial -1 is never returned, because every case assigns a code and the default
        // throws.
        int mytype = -1;

        switch (sqlType) {
            case Types.CHAR:
                mytype = BvValueTypes.CHAR_TYPE;
                break;

            case Types.VARCHAR:
                mytype = BvValueTypes.STRING_TYPE;
                break;

            case Types.DATE:
            case Types.TIME:
            case Types.TIMESTAMP:
                mytype = BvValueTypes.DATE_TYPE;
                break;

            case Types.NUMERIC:
            case Types.DECIMAL:
            case Types.FLOAT:
            case Types.DOUBLE:
                mytype = BvValueTypes.DOUBLE_TYPE;
                break;

            case Types.INTEGER:
                mytype = BvValueTypes.INT_TYPE;
                break;

            case Types.BIGINT:
                mytype = BvValueTypes.LONG_TYPE;
                break;

            case Types.TINYINT:
            case Types.SMALLINT:
                mytype = BvValueTypes.SHORT_TYPE;
                break;

            case Types.REAL:
                mytype = BvValueTypes.FLOAT_TYPE;
                break;

            default:
                throw new RuntimeException("Unsupported SQL Type: " + sqlType);
        }
        return mytype;
    }

    /**
     * Dispatches on whether obj is a Number or Boolean, a String or a Date; a null obj, any other
     * class and any pairing without a case all yield null.
     */
    static Object convertObject(Object obj, int type)
    {
        Object retVal = null;

        if (obj == null)
            return null;

        if (obj instanceof Number || obj instanceof Boolean) {

            Number num = null;
            // A Boolean becomes Integer 1 or 0 first, so Boolean.TRUE converted to STRING_TYPE
            // gives "1", not "true".
            if (obj instanceof Boolean) {
                num = new Integer(((Boolean)obj).booleanValue() ? 1 : 0);
            } else {
                num = (Number)obj;
            }

            switch (type) {
                // Narrowing keeps only the low bits, e.g. Integer 70000 to SHORT_TYPE gives 4464
                // (70000 - 65536).
                case SHORT_TYPE :
                    retVal = new Short(num.shortValue());
                    break;

                case BYTE_TYPE :
                    retVal = new Byte(num.byteValue());
                    break;

                case INT_TYPE :
                    retVal = new Integer(num.intValue());
                    break;

                // The number is taken as milliseconds since the epoch.
                case DATE_TYPE :
                    retVal = new Date(num.longValue());
                    break;

                case LONG_TYPE :
                    retVal = new Long(num.longValue());
                    break;

                case FLOAT_TYPE :
                    retVal = new Float(num.floatValue());
                    break;

                case DOUBLE_TYPE :
                    retVal = new Double(num.doubleValue());
                    break;

                // The int value is cast to a char code, so 65 becomes 'A'.
                case CHAR_TYPE :
                    retVal = new Character((char)num.intValue());
                    break;

                case STRING_TYPE :
                    retVal = num.toString();
                    break;

                // This goes through intValue, so Double 0.5 becomes FALSE while 1.5 becomes TRUE.
                case BOOLEAN_TYPE :
                    retVal = (num.intValue() == 0) ? Boolean.FALSE : Boolean.TRUE;
                    break;

                default :
                    break;
            }

        } else if (obj instanceof String) {

            String str = (String)obj;
            try
            {
                // The wrapper constructors throw NumberFormatException on text they cannot parse,
                // e.g. "1.5" for INT_TYPE, and the catch leaves retVal null; strings also have no
                // BOOLEAN_TYPE case, so "true" converts to null.
                switch (type) {
                    case SHORT_TYPE :
                        retVal = new Short(str);
                        break;

                    case BYTE_TYPE :
                        retVal = new Byte(str);
                        break;

                    case INT_TYPE :
                        retVal = new Integer(str);
                        break;

                    // There is no general string-to-date conversion

                    case LONG_TYPE :
                        retVal = new Long(str);
                        break;

                    case FLOAT_TYPE :
                        retVal = new Float(str);
                        break;

                    case DOUBLE_TYPE :
                        retVal = new Double(str);
                        break;

                    // Only the first character is kept, so "abc" gives 'a' and an empty string
                    // gives null.
                    case CHAR_TYPE :
                        if (str.length() > 0)
                            retVal = new Character(str.charAt(0));

                        break;

                    case STRING_TYPE :
                        retVal = str;
                        break;

                }
            }
            catch (Exception ex)
            {
                // unparsable string: the result stays null
            }

        } else if (obj instanceof Date) {

            Date dt = (Date)obj;
            // A Date converts only to LONG_TYPE as epoch milliseconds, to DATE_TYPE as the same
            // object, or to STRING_TYPE via Date.toString; the default label placed before the
            // STRING case does not change which case matches.
            switch (type) {
                case LONG_TYPE :
                    retVal = new Long(dt.getTime());
                    break;

                case DATE_TYPE :
                    retVal = obj;
                    break;

                default :
                    break;

                case STRING_TYPE :
                    retVal = dt.toString();
                    break;

            }

        }

        return retVal;
    }
    
    /**
     * Parses with the default-style date format of the default locale, built anew on each call; a
     * null string or text that does not parse gives null.
     */
    public static Date parseDate(String str)
    {
        if (str == null) {
            return null;
        }

        Date retVal = null;
        
        DateFormat df = DateFormat.getDateInstance();
        try {
            retVal = df.parse(str);
        } catch(ParseException ex) {
            // Ignore the exception, and simply return null
        }

        return retVal;
    }

    /**
     * Returns the widest code either argument holds, in the order DOUBLE, FLOAT, LONG, INT, SHORT,
     * BYTE; only one argument need be numeric, so (STRING_TYPE, INT_TYPE) gives INT_TYPE, and it
     * throws only when neither is, e.g. (BOOLEAN_TYPE, DATE_TYPE).
     */
    public static int widerNumericType(int type1, int type2)
    {

        if (type1 == DOUBLE_TYPE
            || type2 == DOUBLE_TYPE) {
            return DOUBLE_TYPE;
        }
        if (type1 == FLOAT_TYPE
            || type2 == FLOAT_TYPE) {
            return FLOAT_TYPE;
        }
        if (type1 == LONG_TYPE
            || type2 == LONG_TYPE) {
            return LONG_TYPE;
        }
        if (type1 == INT_TYPE
            || type2 == INT_TYPE) {
            return INT_TYPE;
        }
        if (type1 == SHORT_TYPE
            || type2 == SHORT_TYPE) {
            return SHORT_TYPE;
        }
        if (type1 == BYTE_TYPE
            || type2 == BYTE_TYPE) {
            return BYTE_TYPE;
        }
        throw new RuntimeException("Not a numeric type");
    }

    // Parses a numeric string as Integer, else Long, else Double; null if it isn't numeric
    public static Number parseNumber(String str)
    {
        if (str == null)
            return null;

        Number num = null;

        // isNumeric trims but valueOf does not, so " 12" fails as Integer and Long and ends as
        // Double 12.0, because Double.valueOf ignores surrounding whitespace; "-", "." and "" pass
        // isNumeric yet fail all three parses and give null.
        if (!isNumeric(str))
            return null;
        // For example "42" gives an Integer, "3000000000" is beyond int range and gives a Long,
        // and "1.5" gives a Double.
        try
        {
            num = Integer.valueOf(str);
        } 
        catch(NumberFormatException ex)
        {
            try
            {
                num = Long.valueOf(str);
            }
            catch(NumberFormatException ex2)
            { 
                try
                {
                    num = Double.valueOf(str);
                }
                catch(NumberFormatException ignore)
                { }
            }
        }
        return num;
    }

    /**
     * Casts to integral types drop the fraction toward zero, e.g. 2.9 gives 2 and -2.9 gives -2,
     * and short and byte then wrap, so 70000.0 as SHORT_TYPE gives 4464.
     */
    public static Number toNumber(double value, int type)
    {
        Number retVal = null;
        switch (type) {
            case SHORT_TYPE :
                retVal = new Short((short)value);
                break;

            case BYTE_TYPE :
                retVal = new Byte((byte)value);
                break;

            case INT_TYPE :
                retVal = new Integer((int)value);
                break;

            case LONG_TYPE :
                retVal = new Long((long)value);
                break;

            case FLOAT_TYPE :
                retVal = new Float((float)value);
                break;

            case DOUBLE_TYPE :
                retVal = new Double(value);
                break;

            // Non-numeric codes, including BOOLEAN_TYPE and CHAR_TYPE, also come back as a Double.
            default :
                // We should never get here for a valid numeric type
                retVal = new Double(value);
                break;
        }

        return retVal;
    }

    /**
     * Classifies by runtime class: null, Boolean and every class not listed get OBJECT_TYPE, while
     * a java.sql.Date is still a Date and gets DATE_TYPE.
     */
    public static int typeCodeOf(Object obj)
    {
        int retVal = OBJECT_TYPE;

        if (obj instanceof Short)
            retVal = SHORT_TYPE;
        else if (obj instanceof Byte)
            retVal = BYTE_TYPE;
        else if (obj instanceof Integer)
            retVal = INT_TYPE;
        else if (obj instanceof Float)
            retVal = FLOAT_TYPE;
        else if (obj instanceof Double)
            retVal = DOUBLE_TYPE;
        else if (obj instanceof Long)
            retVal = LONG_TYPE;
        else if (obj instanceof String) {
            // Handle special data elements
            String str = (String)obj;
            // The exact strings "*" and "null" are read as the ANY and NULL markers rather than as
            // text.
            if ("*".equals(str))
                retVal = ANY_TYPE;
            else if ("null".equals(str))
                retVal = NULL_TYPE;
            else
                retVal = STRING_TYPE;
        } else if (obj instanceof Date)
            retVal = DATE_TYPE;
        else if (obj instanceof Character)
            retVal = CHAR_TYPE;

        return retVal;
    }

    /**
     * A method gives its return type, a field its declared type and a constructor its declaring
     * class; primitives match through names like "int", but an array class such as int[] is named
     * "[I" and gets OBJECT_TYPE.
     */
    public static int memberTypeCode(Member mem)
    {
        int retVal = UNKNOWN_TYPE;
        if (mem instanceof Method) {
            Method method = (Method)mem;
            Class clazz = method.getReturnType();
            retVal = typeCodeForName(clazz.getName());
        } else if (mem instanceof Field) {
            Field field = (Field)mem;
            Class clazz = field.getType();
            retVal = typeCodeForName(clazz.getName());
        } else if (mem instanceof Constructor) {
            Constructor constructor = (Constructor)mem;
            Class clazz = constructor.getDeclaringClass();
            retVal = typeCodeForName(clazz.getName());
        }

        return retVal;

    }
    
    /**
     * Exact, case-sensitive lookup, so "Integer" without its package is not a key and, like null
     * or any other unknown name, gives OBJECT_TYPE.
     */
    public static int typeCodeForName(String val)
    {
        final Integer obj = (Integer)typeCodesByName.get(val);
        int retVal = (obj != null) ? obj.intValue() : OBJECT_TYPE;
        return retVal;
    }

    /**
     * For every code from 0 to 13 the returned name maps back to the same code through
     * typeCodeForName; UNKNOWN_TYPE and any other number throw a RuntimeException.
     */
    public static String typeNameFor(int type)
    {
        String retVal = null;
        switch (type) {
            case SHORT_TYPE :
                retVal = "short";
                break;

            case BYTE_TYPE :
                retVal = "byte";
                break;

            case INT_TYPE :
                retVal = "int";
                break;

            case FLOAT_TYPE :
                retVal = "float";
                break;

            case DOUBLE_TYPE :
                retVal = "double";
                break;

            case LONG_TYPE :
                retVal = "long";
                break;

            case STRING_TYPE :
                retVal = "java.lang.String";
                break;

            case BOOLEAN_TYPE :
                retVal = "boolean";
                break;

            case CHAR_TYPE :
                retVal = "char";
                break;

            case DATE_TYPE :
                retVal = "java.util.Date";
                break;

            case OBJECT_TYPE :
                retVal = "java.lang.Object";
                break;

            case VOID_TYPE :
                retVal = "void";
                break;

            case NULL_TYPE :
                retVal = "null";
                break;

            case ANY_TYPE :
                retVal = "*";
                break;

            case UNKNOWN_TYPE :
            default :
                throw new RuntimeException("Unknown type: " + type);
        }

        return retVal;

    }

    /**
     * Numeric codes and BOOLEAN_TYPE all match one another, e.g. a BOOLEAN value against
     * DOUBLE_TYPE gives true; CHAR, STRING and DATE values match only their own code, and OBJECT,
     * VOID, NULL and ANY values never match, not even their own code.
     */
    public static boolean valueMatchesType(Value val, int type)
    {
        boolean retVal = false;
        int tp1 = val.getType();
        switch (tp1) {
            case SHORT_TYPE :
            case BYTE_TYPE :
            case INT_TYPE :
            case BOOLEAN_TYPE :
            case LONG_TYPE :
            case FLOAT_TYPE :
            case DOUBLE_TYPE :
                switch (type) {
                    case SHORT_TYPE :
                    case BYTE_TYPE :
                    case INT_TYPE :
                    case BOOLEAN_TYPE :
                    case LONG_TYPE :
                    case FLOAT_TYPE :
                    case DOUBLE_TYPE :
                        retVal = true;
                        break;
                }
                break;
            case CHAR_TYPE :
                if (type == CHAR_TYPE) {
                    retVal = true;
                }
                break;
            case STRING_TYPE :
                if (type == STRING_TYPE) {
                    retVal = true;
                }
                break;
            case DATE_TYPE :
                if (type == DATE_TYPE) {
                    retVal = true;
                }
                break;
        }
        return retVal;
    }

    // Test strings for validity as number
    // (allow only decimal point and leading '-')
    public static boolean isNumeric(String str)
    {
        if (str == null) {
            return false;
        }
        // Surrounding whitespace is ignored only for this check; the caller's string is not
        // changed.
        str = str.trim();
        boolean retVal = true;
        boolean gotDot = false;
        for (int i = 0; i < str.length(); ++i) {
            char ch = str.charAt(i);
            if (ch == '-' && i == 0) {
                continue;
            }
            if (ch == '.') {
                if (gotDot) {
                    retVal = false;
                    break;
                } else {
                    gotDot = true;
                }
            } else if (!Character.isDigit(ch)) {
                retVal = false;
                break;
            }
        }
        return retVal;
    }

    /**
     * There is no trimming and no sign or dot, so " 1" and "-1" return false, while an empty
     * string returns true.
     */
    public static boolean isDigitsOnly(String str)
    {
        if (str == null)
            return false;
        boolean retVal = true;
        for (int i = 0; i < str.length(); ++i) {
            if (!Character.isDigit(str.charAt(i))) {
                retVal = false;
                break;
            }
        }
        return retVal;
    }

    /**
     * BOOLEAN_TYPE and CHAR_TYPE do not count as numeric here, although valueMatchesType lets
     * BOOLEAN_TYPE match numeric codes.
     */
    public static boolean isNumericType(int typeCode)
    {
        boolean retVal = false;
        switch (typeCode) {
            case LONG_TYPE :
            case INT_TYPE :
            case SHORT_TYPE :
            case BYTE_TYPE :
            case DOUBLE_TYPE :
            case FLOAT_TYPE :
                retVal = true;
                break;
        }

        return retVal;
    }

    /**
     * Numeric codes return early; of the rest only BOOLEAN_TYPE and CHAR_TYPE are scalar, so
     * STRING, DATE and OBJECT return false.
     */
    public static boolean isScalarType(int typeCode)
    {
        // Numeric, boolean and char types are scalar
        boolean retVal = false;
        if (isNumericType(typeCode)) {
            return true;
        }

        switch (typeCode) {
            case BOOLEAN_TYPE :
            case CHAR_TYPE :
            case BYTE_TYPE :
                retVal = true;
                break;
            default:
                break;
        }

        return retVal;
    }

    /**
     * Returns val itself when the type already matches, or a Value with null data when there is no
     * data; otherwise it returns null when convertObject has no result, e.g. a STRING value "abc"
     * to INT_TYPE, so callers get no Value at all in that case.
     */
    public static Value convertValue(Value val, int newType)
    {
        final int oldType = val.getType();
        if (oldType == newType) {
            return val;
        }

        final Object oldData = val.getData();
        Value retVal = null;
        if (oldData == null) {
            // absent data stays absent under the new type
            return new Value(null, newType);
        }

        final Object newData = BvValueTypes.convertObject(oldData, newType);

        if (newData != null) {
            retVal = new Value(newData, newType);
        }

        return retVal;
    }


    /**
     * This and the next four methods are alternate names that delegate unchanged to
     * typeCodeForName, typeNameFor, widerNumericType and isNumericType.
     */
    public static int getTypeId(String name)
    {
        return typeCodeForName(name);
    }

    public static int toValueType(String name)
    {
        return typeCodeForName(name);
    }

    public static String getTypeName(int type)
    {
        return typeNameFor(type);
    }

    public static int getWiderType(int type1, int type2)
    {
        return widerNumericType(type1, type2);
    }

    public static boolean isNumeric(int typeCode)
    {
        return isNumericType(typeCode);
    }

    /**
     * The wider type of two numeric types; otherwise the non-numeric one, the first if both are,
     * so that a date or string expression keeps its type.
     */
    public static int combineTypes(int type1, int type2)
    {
        if (isNumericType(type1) && isNumericType(type2)) {
            return widerNumericType(type1, type2);
        }
        // A non-numeric type1 is returned even when type2 is numeric, so (BOOLEAN_TYPE, INT_TYPE)
        // gives BOOLEAN_TYPE, while (INT_TYPE, DATE_TYPE) gives DATE_TYPE.
        return isNumericType(type1) ? type2 : type1;
    }

}
