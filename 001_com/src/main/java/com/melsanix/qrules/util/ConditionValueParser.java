package com.melsanix.qrules.util;

import com.melsanix.qrules.rom.ConditionValue;
import com.melsanix.qrules.rom.Primitive;
import com.melsanix.qrules.rom.SimpleExp;
import com.melsanix.qrules.rom.SimpleExpList;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the short form of a condition value of a decision table, as
 * ConditionValue.toString() writes it, back into a ConditionValue.
 * <p>
 * The form is an optional comparator followed by the value: "5555",
 * "&gt;1000", "&lt;= 25000", "!= true", "Like *ab*c*", "In 1, 2, 3",
 * "Between 1 and 5", "One Of a, b", "Before Apr 9,2003 3:21:30 PM". Without
 * a comparator the value is compared with Equals. Comparator words are
 * matched without regard to case; Before and After stand for Less Than and
 * Greater Than. Between and Not Between take two values joined by "and"; In,
 * Not In, One Of (Belongs To) and Not One Of (Does Not Belong To) take a comma
 * separated list; the other comparators take one value. Each value must fit
 * the given java type (numbers, true or false, or dates); "*" fits every
 * type.
 */
public class ConditionValueParser {

  /**
   * Forms of the text after the comparator: one value, two values joined by "and", or a comma
   * separated list.
   */
  private static final int SINGLE = 0;
  private static final int RANGE = 1;
  private static final int LIST = 2;

  /**
   * Comparator texts, longest first where one starts with another, the
   * comparator they stand for and the form of the value after them.
   */
  private static final Object[][] WORDS = {
      {"Does Not Belong To", Comparator.DOES_NOT_BELONG_TO, new Integer(LIST)},
      {"Not One Of", Comparator.DOES_NOT_BELONG_TO, new Integer(LIST)},
      {"Belongs To", Comparator.BELONGS_TO, new Integer(LIST)},
      {"One Of", Comparator.BELONGS_TO, new Integer(LIST)},
      {"Not Between", Comparator.NOT_BETWEEN, new Integer(RANGE)},
      {"Between", Comparator.BETWEEN, new Integer(RANGE)},
      {"Not In", Comparator.NOT_IN, new Integer(LIST)},
      {"In", Comparator.IN, new Integer(LIST)},
      {"Not Like", Comparator.NOT_LIKE, new Integer(SINGLE)},
      {"Like", Comparator.LIKE, new Integer(SINGLE)},
      {"Before", Comparator.LESS_THAN, new Integer(SINGLE)},
      {"After", Comparator.GREATER_THAN, new Integer(SINGLE)}
  };

  /**
   * Two character symbols come before their one character starts. Otherwise ">= 5" would be read
   * as ">" with the value "= 5".
   */
  private static final String[][] SYMBOLS = {
      {"!=", Comparator.NOT_EQUALS},
      {">=", Comparator.GREATER_THAN_EQUALS},
      {"<=", Comparator.LESS_THAN_EQUALS},
      {">", Comparator.GREATER_THAN},
      {"<", Comparator.LESS_THAN},
      {"=", Comparator.EQUALS}
  };

  public ConditionValueParser() {
  }

  /**
   * Parses the short form of a condition value.
   *
   * @param value the short form.
   * @param javaType the type of the values, e.g. "int" or "java.util.Date".
   * @return the condition value, with no id.
   * @throws ParseException if the text is not in the short form or a value
   *         does not fit the type.
   */
  public ConditionValue parse(String value, String javaType) throws ParseException {
    if (value == null || value.trim().length() == 0) {
      throw new ParseException("No condition value given");
    }
    String text = value.trim();
    String comparator = Comparator.EQUALS;
    int form = SINGLE;
    boolean found = false;

    for (int i = 0; i < WORDS.length && !found; i++) {
      String word = (String) WORDS[i][0];
      // A word counts only when white space follows it, so a value such as
      // "Indigo" is not read as "In digo".
      if (text.length() > word.length() && text.regionMatches(true, 0, word, 0, word.length())
          && Character.isWhitespace(text.charAt(word.length()))) {
        comparator = (String) WORDS[i][1];
        form = ((Integer) WORDS[i][2]).intValue();
        // "Between 1 and 5" leaves the text "1 and 5" in the RANGE form.
        text = text.substring(word.length()).trim();
        found = true;
      }
    }
    // Symbols are tried only when no word matched. They need no white space after them, so ">1000"
    // is Greater Than 1000.
    for (int i = 0; i < SYMBOLS.length && !found; i++) {
      if (text.startsWith(SYMBOLS[i][0])) {
        comparator = SYMBOLS[i][1];
        text = text.substring(SYMBOLS[i][0].length()).trim();
        found = true;
      }
    }
    // A bare word such as "In" fails the length test above and stays an Equals value. Only a bare
    // symbol such as "<=" leaves nothing here.
    if (text.length() == 0) {
      throw new ParseException("No value after the comparator in: " + value);
    }

    ConditionValue conditionValue = new ConditionValue();
    conditionValue.setComparator(comparator);
    if (form == SINGLE) {
      conditionValue.setExpression(createSimpleExp(text, javaType));
    } else {
      List parts = (form == RANGE) ? splitRange(text, value) : splitList(text, javaType);
      SimpleExpList list = new SimpleExpList();
      for (int i = 0; i < parts.size(); i++) {
        list.addToList(createSimpleExp((String) parts.get(i), javaType));
      }
      conditionValue.setExpression(list);
    }
    return conditionValue;
  }

  /**
   * Splits "a and b" at the first "and" that stands between white space.
   */
  private List splitRange(String text, String value) throws ParseException {
    String lower = text.toLowerCase();
    int index = -1;
    // "and" is matched in any case but only with white space on both sides. In "Brand and X" the
    // "and" inside "Brand" is passed over and the second one is used.
    for (int from = 0; (from = lower.indexOf("and", from)) != -1; from++) {
      if (from > 0 && from + 3 < text.length() && Character.isWhitespace(text.charAt(from - 1))
          && Character.isWhitespace(text.charAt(from + 3))) {
        index = from;
        break;
      }
    }
    if (index == -1) {
      throw new ParseException("Expected two values joined by \"and\" in: " + value);
    }
    List parts = new ArrayList(2);
    // For "1 and 5" the index is 2, giving "1" and "5". Any further "and" stays in the second
    // value.
    parts.add(text.substring(0, index).trim());
    parts.add(text.substring(index + 3).trim());
    return parts;
  }

  /**
   * Splits a comma separated list. Dates hold a comma themselves
   * ("Apr 9,2003"), so for a date type the pieces are joined again until
   * they read as a date.
   */
  private List splitList(String text, String javaType) throws ParseException {
    List parts = new ArrayList();
    boolean isDate = PrimitiveUtil.canBeTreatedAsDate(javaType);
    String pending = null;
    int start = 0;
    // Using <= lets a trailing comma give a last empty piece, which is then rejected as an empty
    // value or as no date.
    while (start <= text.length()) {
      int comma = text.indexOf(',', start);
      String piece = (comma == -1) ? text.substring(start) : text.substring(start, comma);
      // For a date type, "Apr 9,2003, May 1,2004" splits into "Apr 9", "2003", " May 1" and
      // "2004". "Apr 9" is no date, so it is joined with "2003", and the same happens with the
      // second pair.
      pending = (pending == null) ? piece : pending + "," + piece;
      // Pieces of other types are kept one by one. A lone "*" is kept even for a date type.
      if (!isDate || isWildcard(pending) || isDate(pending)) {
        parts.add(pending.trim());
        pending = null;
      }
      if (comma == -1) {
        break;
      }
      start = comma + 1;
    }
    // A last piece that never read as a date, even after joining.
    if (pending != null) {
      throw new ParseException("Not a date: " + pending.trim());
    }
    return parts;
  }

  private SimpleExp createSimpleExp(String text, String javaType) throws ParseException {
    checkType(text, javaType);
    // The value is stored as the text written. checkType only tests that it converts to the type.
    SimpleExp simpleExp = new SimpleExp(new Primitive(text));
    simpleExp.setJavaType(javaType);
    return simpleExp;
  }

  /**
   * Checks that the text is a value of the java type.
   */
  private void checkType(String text, String javaType) throws ParseException {
    if (text.length() == 0) {
      throw new ParseException("Empty value in the list");
    }
    // A wildcard skips the type check, so it fits every type.
    if (isWildcard(text)) {
      return;
    }
    // Types that are none of number, boolean or date take any text.
    if (PrimitiveUtil.canBeTreatedAsNumeric(javaType)) {
      try {
        PrimitiveUtil.getNumericObject(javaType, text);
      } catch (NumberFormatException e) {
        throw new ParseException("Not a number of type " + javaType + ": " + text);
      }
    } else if (PrimitiveUtil.canBeTreatedAsBoolean(javaType)) {
      // true and false are matched without regard to case.
      if (!text.equalsIgnoreCase("true") && !text.equalsIgnoreCase("false")) {
        throw new ParseException("Not true or false: " + text);
      }
    } else if (PrimitiveUtil.canBeTreatedAsDate(javaType)) {
      if (!isDate(text)) {
        throw new ParseException("Not a date: " + text);
      }
    }
  }

  private boolean isWildcard(String text) {
    return text.trim().equals("*");
  }

  private boolean isDate(String text) {
    try {
      DateUtil.convertToDate(text.trim());
      return true;
    } catch (java.text.ParseException e) {
      return false;
    }
  }
}
