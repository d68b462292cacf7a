/*
 * Matches a string against a case-insensitive pattern in which each asterisk stands for any run of
 * characters. The tokenized pattern is cached in the instance between calls, and a pattern is
 * never anchored to either end of the string.
 */
package com.melsanix.qrules.network1;

import java.util.StringTokenizer;

public class WildcardMatchOperator extends Operator {
  private String pattern;
  private String[] tokens;

  public WildcardMatchOperator() { }
  
  public void operateOn(Value left, Value right, MutableValue2 result) {
    boolean retVal = false;
    try {
      // See whether the pattern has changed - this should save us quite a few StringTokenizer calls
      if (right.fData == null) {
        pattern = null;
        tokens = null;
      } else if (right.fData != pattern) {
        pattern = (String)right.fData;
        // StringTokenizer drops empty pieces, so "a**b" gives the tokens a and b, and "*" gives no
        // tokens, which matches every non-null string.
        StringTokenizer tokenizer = new StringTokenizer(pattern.toLowerCase(), "*");
        tokens = new String[tokenizer.countTokens()];
        int i = 0;
        while (tokenizer.hasMoreTokens()) {
          tokens[i++] = tokenizer.nextToken(); 
        }
      }
      if ((tokens != null) && (left.fData != null)) {
        int tokenPos;
        int startIndex = 0;
        String token;
        String strValue = (String)left.fData;
        strValue = strValue.toLowerCase();
        retVal = true;
        for (int i=0; i<tokens.length;i++) {
          token = tokens[i];
          // Each token must appear after the end of the previous one: "a*c" matches "xabcz"
          // because a is found at 1 and c at 3.
          tokenPos = strValue.indexOf(token, startIndex);
          if (tokenPos == -1) {
            retVal = false;
            break;
          } else {
            startIndex = tokenPos + token.length();
          }
        }
      }
    } catch (ClassCastException e) {}
    
    result.setDataAndType(retVal?java.lang.Boolean.TRUE:java.lang.Boolean.FALSE, 
                       3);
  }
}
