/*
 * Integer codes for the rule operators, plus a table of display names indexed by code. nameOf
 * range-checks a code against the table and returns its entry, and printOperatorNames writes each
 * table entry to standard output.
 */
package com.melsanix.qrules.network1;

/**
 * Represents an enumeration of valid operators.
 */
public class Operators
  {
  public static final int LESS_THAN=0;
  public static final int LESS_THAN_EQUALS=1;
  public static final int GREATER_THAN=2;
  public static final int GREATER_THAN_EQUALS=3;
  public static final int EQUALS=4;
  public static final int NOT_EQUALS=5;
  public static final int IN=6;
  public static final int NOT_IN=7;
  public static final int LIKE=8;
  public static final int NOT_LIKE=9;
  public static final int BETWEEN=10;
  public static final int NOT_BETWEEN=11;
  public static final int BELONGS_TO=12;
  public static final int DOES_NOT_BELONG_TO=13;
  public static final int PLUS=14;
  public static final int MINUS=15;
  public static final int MULTIPLY=16;
  public static final int DIVIDE=17;
  public static final int UNARY_MINUS=18;
  public static final int UNNAMED_19=19;
  public static final int OR=20;
  public static final int AND=21;
  public static final int NOT=22;
  public static final int UNNAMED_23=23;
  /**
   * The table has 23 slots, indexes 0 to 22, so code 23 (UNNAMED_23) has no slot. The static block
   * fills 18 slots, and NOT_IN, NOT_LIKE, BELONGS_TO, DOES_NOT_BELONG_TO and UNNAMED_19 keep null.
   */
  public static final String[] NAMES=new String[23];
  public static  double EPSILON=0.000001;

  static
    {
    NAMES[LESS_THAN]="Less Than";
    NAMES[LESS_THAN_EQUALS]="Less Than Equals";
    NAMES[GREATER_THAN]="Greater Than";
    NAMES[GREATER_THAN_EQUALS]="Greater Than Equals";
    NAMES[EQUALS]="Equals";
    NAMES[NOT_EQUALS]="Not Equals";
    NAMES[IN]="In";
    NAMES[LIKE]="Like";
    NAMES[BETWEEN]="Between";
    NAMES[NOT_BETWEEN]="Not Between";
    NAMES[PLUS]="Plus";
    NAMES[MINUS]="Minus";
    NAMES[MULTIPLY]="Multiply";
    NAMES[DIVIDE]="Divide";
    NAMES[UNARY_MINUS]="Unary Minus";
    NAMES[OR]="Or";
    NAMES[AND]="And";
    NAMES[NOT]="Not";
    }

  /**
   * Prevent instantiation.
   */
  private Operators()
    {
    super();
    }

  /**
   * Returns the name of the operator with the index <var>operator</var>.
   *
   * @param operator The index of the operator of interest.
   * @return The name associated with the specified operator index.
   * @throws IllegalArgumentException If <var>operator</var> is invalid.
   */
  public static String nameOf(int operator)
    {
    // The check uses the table length, so codes 0 to 22 pass. For example, nameOf(AND) returns
    // "And", nameOf(NOT_IN) returns null, and nameOf(23) throws.
    if ((operator<0) || (operator>=NAMES.length))
      {
      throw new IllegalArgumentException("Invalid operator : "+operator);
      }
    return NAMES[operator];
    }

  /**
   * For debugging.
   */
  public static void printOperatorNames(String[] args)
    {
    // UNNAMED_23 equals the table length, so the loop covers every slot, including the ones left
    // null.
    for (int i=0; i<UNNAMED_23; i++)
      {
      System.out.println("OpIndex: "+i+", Name: "+NAMES[i]);
      }
    }
  }
