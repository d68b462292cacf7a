package com.melsanix.qrules.util;

import java.util.StringTokenizer;

/**
 * <pre>
 * Like
 *
 *  - Parameters
 *					params[0] = 'tokenized String'   ex: (xxx*) or (contains xxx) or (*xxx*) etc..
 *					
 *
 *
 *    Examples of use
 *
 *		1. myFieldFinalValue LIKE "blue*" will return TRUE when myFieldFinalValue = "blueline"
 *      2. myFieldFinalValue LIKE "coffee*latte" will return TRUE when myFieldFinalValue = "coffeeaddonessaucento1latte", "coffeelatte", "coffeeesspressolatte" etc..
 *		3. myFieldFinalValue LIKE "*color" will return TRUE when myFieldFinalValue = "brown color"
 *		4. myFieldFinalValue LIKE "*green*" will return TRUE when myFieldFinalValue = "this is green"
 *		5. myFieldFinalValue LIKE "hel1oY*jil" will return TRUE myFieldFinalValue = "hel1oYhelple*jil"
 * </pre>
 *
 */
class Like extends Equals {
  /**
   * This field is never read or written here.
   */
  private int counter = 0;

  /**
   * Holds the result between helper calls, so one instance should not be shared across threads.
   */
  private boolean like = false;

  /**
   * call.
   */
  @Override
  public boolean call(Value left, Value right) throws Exception {
    // Reset on each call so that a result from an earlier call cannot leak into this one.
    like = false;
    return checkAndCall(left, right);
  }

  private boolean checkAndCall(final Value left, final Value right) throws Exception {

    if (right.getType() == Value.REFERENCE
        && left.getType() == Value.REFERENCE
        && (left.referenceValue() instanceof String)
        && (right.referenceValue() instanceof String)) {

      String rightVal = (String) right.referenceValue();
      String leftVal = (String) left.referenceValue();

      // The match ignores case and surrounding whitespace on both sides.
      return evaluateComparison(leftVal.toLowerCase().trim(),
          rightVal.toLowerCase().trim());
    } else {
      return super.call(left, right);
    }
  }

  private boolean checkStartsWithAndEndsWith(String leftVal, String rightVal, int index, int lastIndex) {
    String beginString;
    String remainingString;
    int leftValBeginIndex;
    int rightValBeginIndex;
    int leftIndex;
    int rightValIndexDiff;
    int leftValIndexDiff;
    // Test Beginning by using substring
    if (index != 0) {
      // The text before the first '*' has to occur first at the same offset in both strings, which
      // for that prefix means offset 0.
      beginString = rightVal.substring(0, index);
      leftValBeginIndex = leftVal.indexOf(beginString);
      rightValBeginIndex = rightVal.indexOf(beginString);
      like = (leftValBeginIndex == rightValBeginIndex);
      if (!like) return like;
    }
    // Test Ending if the asterisk is not the last character
    if (lastIndex < rightVal.length() - 1) {
      remainingString = rightVal.substring(lastIndex + 1, rightVal.length());
      leftIndex = leftVal.lastIndexOf(remainingString);
      if (leftIndex != -1) {
        // The text after the last '*' has to end the left value. For "*color" against "brown
        // color", 5 equals 11 minus 6.
        rightValIndexDiff = (rightVal.length()) - (lastIndex + 1);
        leftValIndexDiff = leftVal.length() - leftIndex;
        like = (rightValIndexDiff) == (leftValIndexDiff);
      } else {
        like = false;
      }
      if (!like) return like;
    }
    return like;
  }

  private boolean evaluateComparison(String leftVal, String rightVal) {
    int index = rightVal.indexOf("*");
    int lastIndex = rightVal.lastIndexOf("*");
    StringBuffer rsb = new StringBuffer(20);
    // Empty tokens are skipped, so "**" behaves like "*".
    StringTokenizer token = new StringTokenizer(rightVal, "*", false);
    // With no wildcard the pattern is an exact match.
    if (index == -1) {
      return leftVal.equals(rightVal);
    }
    // A pattern that both starts and ends with '*' skips the prefix and suffix checks.
    if (lastIndex >= (rightVal.length() - 1) && index == 0
        || checkStartsWithAndEndsWith(leftVal, rightVal, index, lastIndex)) {
      like = true;
      // Each fixed piece only has to occur somewhere in the left value. Order is not checked.
      while (token.hasMoreTokens()) {
        rsb = new StringBuffer(20);
        String nextToken = token.nextToken();
        rsb.append(nextToken);
        if (leftVal.indexOf(rsb.toString()) != -1) {
          like = true;
        } else {
          like = false;
          break;
        }
      }
    }
    return like;
  }

  /**
   * get name.
   *
   */
  @Override
  public String getName() {
    return "Like";
  }
}
