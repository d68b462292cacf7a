/*
 * Builds readable text for references while ExpressionDetailBuilder evaluates an expression. Each
 * append hook pops the already built text of its arguments from the builder's object stack and
 * joins it onto the reference's short-string prefix. It then pushes the result back, so nested
 * references build up from the innermost outwards. evaluate only delegates to the superclass.
 */
package com.melsanix.qrules.network1;

import com.melsanix.qrules.network.InsufficientDataForEvaluationException;
import com.melsanix.qrules.network1.event1.BvEventsCollector;
import com.melsanix.qrules.rom.Reference;
import com.melsanix.qrules.rom.VariableReference;
import com.melsanix.qrules.rom.XmlReference;

import java.util.List;

public class ReferenceTextPrinter extends ExpressionDetailBuilder {

    /**
     * Scratch buffer shared by the three append hooks. Each hook clears it first and pushes a
     * String copy before returning, so nothing pushed depends on its later contents.
     */
    private StringBuffer textBuffer = new StringBuffer(128);

    public ReferenceTextPrinter(ReteContext context, BvEventsCollector collector) {
        super(context, collector);
    }

    /**
     * Pops numberOfArguments items and appends them comma-separated with no spaces, in the order
     * of the list popObjects returns. Every popped item must be a String or the cast throws.
     */
    protected void appendArguments(StringBuffer referenceBuffer, int numberOfArguments) {
        List sExps = popObjects(numberOfArguments);
        String separator = "";
        for (int i=0; i<sExps.size(); i++) {
            separator = (i == 0)? "" : ",";
            String args = (String)sExps.get(i);
            referenceBuffer.append(separator);
            referenceBuffer.append(args);
        }
    }

    protected void appendReference(Reference ref, Value val) {
        textBuffer.setLength(0);
        String refString = ref.toShortString();
        int openingBracketIndex = refString.indexOf("(");
        // Keeps the text up to and including the first "(", so the argument text from the stack
        // replaces whatever stood between the parentheses. Example: short string "f(x,y)" with
        // popped "a" and "b" gives "f(a,b)". Without a "(", the whole string is kept.
        String subString1 = (openingBracketIndex != -1)? refString.substring(0,openingBracketIndex + 1):refString;
        textBuffer.append(subString1);
        int argumentCount = ref.getNumberOfArguments();
        appendArguments(textBuffer, argumentCount);
        // The closing parenthesis is added only when at least one argument was appended.
        if (argumentCount > 0) {
            textBuffer.append(")");
        }
        pushObject(textBuffer.toString());
    }

    /**
     * Same prefix, argument and push steps as appendReference, applied to a variable reference.
     */
    protected void appendVariableReference(VariableReference varRef, Value val) {
        textBuffer.setLength(0);
        String varRefString = varRef.toShortString();
        int openingBracketIndex = varRefString.indexOf("(");
        String subString1 = (openingBracketIndex != -1)? varRefString.substring(0,openingBracketIndex + 1):varRefString;
        textBuffer.append(subString1);
        int argumentCount = varRef.getNumberOfArguments();
        appendArguments(textBuffer, argumentCount);
        if (argumentCount > 0) {
            textBuffer.append(")");
        }
        pushObject(textBuffer.toString());
    }

    /**
     * Same steps again for an XML reference.
     */
    protected void appendXmlReference(XmlReference xmlRef, Value value) {
        textBuffer.setLength(0);
        String xmlRefString = xmlRef.toShortString();
        int openingBracketIndex = xmlRefString.indexOf("(");
        String subString1 = (openingBracketIndex != -1)? xmlRefString.substring(0,openingBracketIndex + 1):xmlRefString;
        textBuffer.append(subString1);
        int argumentCount = xmlRef.getNumberOfArguments();
        appendArguments(textBuffer, argumentCount);
        if (argumentCount > 0) {
            textBuffer.append(")");
        }
        pushObject(textBuffer.toString());
    }

    public Value evaluate(PTNode node) throws EvaluationException, InsufficientDataForEvaluationException {
        Value val = super.evaluate(node);
        return val;
    }

}
