/*
 * Converts between a readable array type such as "int[ ]" and the JVM class name form such as
 * "[I", in both directions, and tells whether a class name is in that JVM array form. All three
 * static methods share the "[ ]" suffix.
 */
package com.melsanix.qrules.util;

public class ArrayHelper 
{
  /**
   * The suffix includes a space, so only "int[ ]" matches and "int[]" does not.
   */
  private static String arraySuffix = "[ ]";
  
  /**
   * Checks the eight primitive names first. Any other dotted name becomes "[L" plus the text
   * before the suffix plus ";", so "java.lang.String[ ]" gives "[Ljava.lang.String;". An undotted
   * non-primitive gives null, and a dotted name without the suffix makes substring throw
   * StringIndexOutOfBoundsException.
   */
  public static String getArrayTypeForDisplayString(String returnType)
  {
    if (returnType.equals(new StringBuffer("int").append(arraySuffix).toString()))
      return "[I";
    else if (returnType.equals(new StringBuffer("short").append(arraySuffix).toString()))
      return "[S";
    else if (returnType.equals(new StringBuffer("byte").append(arraySuffix).toString()))
      return "[B";
    else if (returnType.equals(new StringBuffer("long").append(arraySuffix).toString()))
      return "[J";
    else if (returnType.equals(new StringBuffer("float").append(arraySuffix).toString()))
      return "[F";
    else if (returnType.equals(new StringBuffer("double").append(arraySuffix).toString()))
      return "[D";
    else if (returnType.equals(new StringBuffer("boolean").append(arraySuffix).toString()))
      return "[Z";
    else if (returnType.equals(new StringBuffer("char").append(arraySuffix).toString()))
      return "[C";
    else if (returnType.indexOf('.') > 0)
    {
      return new StringBuffer("[L").append(returnType.substring(0, 
             returnType.indexOf(arraySuffix))).append(";").toString();
    }

    return null;
  }
  
  /**
   * Names ending in ";" that contain a dot or start with "[L" lose their first two and last
   * characters, so "[Ljava.lang.String;" gives "java.lang.String[ ]". Any other name ending in ";"
   * loses only its last character. The dot test runs first.
   */
  public static String getDisplayStringForArrayType(String arrayType)
  {
    // An unrecognised primitive code returns this empty string, whereas the reverse conversion
    // returns null.
    String arrayRetType = "";
    
    if (arrayType.endsWith(";"))
    {
      if (arrayType.indexOf('.') > 0)
        return new StringBuffer(arrayType.substring(2, arrayType.length()-1)).append(arraySuffix).toString();
      if (arrayType.startsWith("[L"))
        return new StringBuffer(arrayType.substring(2, arrayType.length()-1)).append(arraySuffix).toString();
      
      return new StringBuffer(arrayType.substring(0, arrayType.length()-1)).append(arraySuffix).toString();
    }
    
    if (arrayType.equals("[I"))
      arrayRetType = new StringBuffer("int").append(arraySuffix).toString();
    else if (arrayType.equals("[S"))
      arrayRetType = new StringBuffer("short").append(arraySuffix).toString();
    else if (arrayType.equals("[B"))
      arrayRetType = new StringBuffer("byte").append(arraySuffix).toString();
    else if (arrayType.equals("[J"))
      arrayRetType = new StringBuffer("long").append(arraySuffix).toString();
    else if (arrayType.equals("[F"))
      arrayRetType = new StringBuffer("float").append(arraySuffix).toString();
    else if (arrayType.equals("[D"))
      arrayRetType = new StringBuffer("double").append(arraySuffix).toString();
    else if (arrayType.equals("[Z"))
      arrayRetType = new StringBuffer("boolean").append(arraySuffix).toString();
    else if (arrayType.equals("[C"))
      arrayRetType = new StringBuffer("char").append(arraySuffix).toString();
    
    return arrayRetType;
  }
  
  /**
   * A null name gives false rather than an exception.
   */
  public static boolean isArrayType(String className)
  {
    if (className == null)
      return false;
    
    return ((className.startsWith("[") || className.endsWith(";")));
  }
}
