/*
 * Builds a text form of an expression through the evaluator's detail hooks. Each push method pops
 * the strings already pushed for its sub-parts, joins them with its own text, and pushes the
 * result back onto the shared value stack, so the full rendering ends up on top for the caller to
 * pop. One scratch buffer is reused by every method and cleared before each use, so it carries
 * nothing from one call to the next.
 */
package com.melsanix.qrules.network;

import com.melsanix.qrules.rom.Argument;
import com.melsanix.qrules.rom.Expression;
import com.melsanix.qrules.rom.Primitive;
import com.melsanix.qrules.rom.Reference;
import com.melsanix.qrules.rom.SimpleExp;
import com.melsanix.qrules.rom.VariableReference;
import com.melsanix.qrules.rom.XmlReference;
import com.melsanix.qrules.util.MultipleValue;
import com.melsanix.qrules.util.Value;

import java.util.List;

/**
 * Converts a complex expression into string form
 */

public class ExpressionStringifier extends ExpressionDetailEvaluator {

  /**
   * Scratch space shared by all push methods; its contents only mean something inside the call
   * that just reset it.
   */
  private StringBuffer buffer = new StringBuffer(128);

  public ExpressionStringifier() {
  }

  protected void appendArguments(StringBuffer referenceBuffer,
			      int numberOfArguments) {
    
    // Pops numberOfArguments already-rendered argument strings and appends them comma-separated,
    // so "a", "b", "c" become "a,b,c"; with zero arguments nothing is appended.
    List     sExps = popValues((int) numberOfArguments);
    String separator = "";
    for (int i = 0; i < sExps.size(); i++) {
      separator = (i == 0 ? "" : ",");
      String args = (String) sExps.get(i);      
      referenceBuffer.append(separator);
      referenceBuffer.append(args);
    }
  }

  protected void pushArgumentDetail(Argument  arg,
				    Object  obj)
    throws InsufficientDataForEvaluationException, Exception {

    // Renders the argument's short form followed by obj's text in square brackets.
    buffer.setLength(0);
    buffer.append(arg.toShortString());    
    buffer.append("[");
    buffer.append(obj.toString());
    buffer.append("]");
    pushValue(buffer.toString());
  }

  protected void pushMultiExpressionDetail(Expression exp,
				      int numberOfExp,
				      Value  val) {

    buffer.setLength(0);
    List    sExps = popValues(numberOfExp);
    for (int i = 0; i < sExps.size(); i++) {
      String expi = (String) sExps.get(i);
      buffer.append(expi);
      // Sub-expression strings are separated by commas only for a MultipleValue, never after the
      // last one; for any other value they are joined with nothing between them.
      if ((val instanceof MultipleValue) && (i != sExps.size()-1)) {
	buffer.append(",");
      }
    }
    pushValue(buffer.toString());
  }

  protected void pushConstValueDetail(Primitive prim, Value val) {
    //The second parameter val is not used
    buffer.setLength(0);
    buffer.append(prim.getValue());
    pushValue(buffer.toString());
  }

  protected void pushJavaRefDetail(Reference              ref,
				   Value  val) {

    buffer.setLength(0);
    String refString = ref.toShortString();
    // The short form is cut just after its first "(" so the argument list can be rebuilt from the
    // rendered arguments on the stack: "f(a,b)" keeps "f(", then the popped strings, then ")".
    // Without a "(" the whole short form is kept.
    int openingBracketIndex = refString.indexOf("(");
    String subString1 = (openingBracketIndex != -1) ? refString.substring(0, openingBracketIndex+1) : refString ;
    buffer.append(subString1);
    int argumentCount = ref.getNumberOfArguments();
    appendArguments(buffer, argumentCount);
    // The closing bracket is added when there are arguments or an opening bracket was kept; a
    // reference with no "(" and no arguments stays as its short form.
    if (argumentCount > 0 || openingBracketIndex != -1) {
      buffer.append(")");
    }
    pushValue(buffer.toString());
  }

  protected void pushVarRefDetail(VariableReference                    ref,
				  ReteToken token,
				  Value              val) {

    buffer.setLength(0);
    String refString = ref.toShortString();
    int openingBracketIndex = refString.indexOf("(");
    String subString1 = (openingBracketIndex != -1) ? refString.substring(0, openingBracketIndex+1) : refString ;
    buffer.append(subString1);
    int argumentCount = ref.getNumberOfArguments();
    appendArguments(buffer, argumentCount);
    // Same closing-bracket rule as pushJavaRefDetail.
    if (argumentCount > 0 || openingBracketIndex != -1) {
      buffer.append(")");
    }
    pushValue(buffer.toString());
  }

  protected void pushXmlRefDetail(XmlReference                  ref,
				  Value           val) {

    buffer.setLength(0);
    String refString = ref.toShortString();
    int openingBracketIndex = refString.indexOf("(");
    String subString1 = (openingBracketIndex != -1) ? refString.substring(0, openingBracketIndex+1) : refString ;
    buffer.append(subString1);
    int argumentCount = ref.getNumberOfArguments();
    appendArguments(buffer, argumentCount);
    // Same closing-bracket rule as pushJavaRefDetail.
    if (argumentCount > 0 || openingBracketIndex != -1) {
      buffer.append(")");
    }
    pushValue(buffer.toString());

  }

  protected void pushSimpleExpDetail(SimpleExp exp, Value val) {

    String operator = exp.getOperator();
    // The operand string is popped before the buffer is cleared. A non-blank operator is put in
    // front with a space on each side, so operator "and", operand "a" and value 5 give " and
    // a[5]".
    String expBuffer  = (String) popValue();
    buffer.setLength(0);
    if ((operator != null) && (operator.trim().length() > 0)) {
      buffer.append(" ").append(operator).append(" ");
    }
    buffer.append(expBuffer);
    buffer.append("[");
    buffer.append(val.toString());
    buffer.append("]");

    pushValue(buffer.toString());
  }
    
}
