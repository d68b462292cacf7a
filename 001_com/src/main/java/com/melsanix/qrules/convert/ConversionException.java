package com.melsanix.qrules.convert;

/**
 * Exceptions during XML document parsing, or object conversion.
 * 
 */
public class ConversionException
  extends RuntimeException
{
    
    /**
     * Error string to be used in ConversionException when a
     * required element is missing
     */
    public static final String REQUIRED_ELEMENT_MISSING
      = "A required element is missing:";
    
    /**
     * Error string to be used in ConversionException when a
     * required attribute is missing from an element
     */
    public static final String REQUIRED_ATTRIBUTE_MISSING
      = "A required attribute is missing:";

    /**
     * Error string to be used in ConversionException when there is an
     * unexpected number of child elements present
     */
    public static final String WRONG_NUMBER_OF_CHILD_ELEMENTS
        = "Wrong number of child elements:";


  /**
   * Unchecked, so handlers can throw it without declaring it.
   */
  public ConversionException(String message)
  {
    super(message);
  }
}
