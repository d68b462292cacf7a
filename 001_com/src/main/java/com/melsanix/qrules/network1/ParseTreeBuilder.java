/*
 * Turns rule-model facts and expressions into parse-tree nodes for evaluation. buildFact maps a
 * simple fact's comparator to an operator node whose children come from buildExpression, and
 * chains AND/OR facts into right-nested binary operator nodes. buildExpression dispatches a
 * SimpleExp by kind to the primitive, reference, variable or XML builder, and hands arithmetic
 * lists to buildExpressionList, which parses them through an infix-to-postfix pass. The left
 * side's type name is passed down as the type argument so that right-side literals and results are
 * typed to match it; null means no type is known.
 */
package com.melsanix.qrules.network1;

import com.melsanix.qrules.rom.AndFact;
import com.melsanix.qrules.rom.Argument;
import com.melsanix.qrules.rom.Expression;
import com.melsanix.qrules.rom.Fact;
import com.melsanix.qrules.rom.OrFact;
import com.melsanix.qrules.rom.Primitive;
import com.melsanix.qrules.rom.Reference;
import com.melsanix.qrules.rom.SimpleExp;
import com.melsanix.qrules.rom.SimpleExpList;
import com.melsanix.qrules.rom.SimpleFact;
import com.melsanix.qrules.rom.Variable;
import com.melsanix.qrules.rom.VariableReference;
import com.melsanix.qrules.rom.XmlReference;
import com.melsanix.qrules.util.DateUtil;

import java.lang.reflect.Member;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;
import java.util.Vector;

public class ParseTreeBuilder {

    private ParseTreeBuilder() {

    }

    /**
     * Returns null for any Expression that is neither a SimpleExp nor a SimpleExpList, and throws
     * RuntimeException for an unknown SimpleExp kind. type may be null, in which case each builder
     * below uses whatever type it can find on its own.
     */
    public static PTNode buildExpression(IEvaluationContext evaluationContext, String type, Expression exp) {
        PTNode retVal = null;
        if (exp instanceof SimpleExp) {
            SimpleExp sExp = (SimpleExp) exp;
            switch (sExp.getType()) {
                case SimpleExp.PRIMITIVE: // primitive
                    Primitive prim = sExp.getPrimitiveValue();
                    if (prim != null) {
                        retVal = buildPrimitive(type, prim);
                    } else {
                        // A missing primitive does not fail the build: a value node holding
                        // Integer 0 is used instead and a warning goes to standard output.
                        System.out.println("ParseTreeBuilder: WARNING: No primitive found in SimpleExp, assuming int 0");
                        ValuePTNode valNode = new ValuePTNode();
                        valNode.setValue(new Value(new Integer(0), 2));
                        retVal = valNode;
                    }
                    break;
                case SimpleExp.REFERENCE: // reference
                    retVal = buildReference(evaluationContext, type, sExp.getReferenceValue());
                    break;
                case SimpleExp.VARIABLE_REFERENCE: // variable reference
                    retVal = buildVariableReference(evaluationContext, type, sExp.getVariableReferenceValue());
                    break;
                case SimpleExp.XML_REFERENCE: // XML reference
                    retVal = buildXmlReference(evaluationContext, type, sExp.getXmlReferenceValue());
                    break;
                default:
                    throw new RuntimeException("Unknown SimpleExp type: " + sExp.getType());
            }
        } else if (exp instanceof SimpleExpList) {
            retVal = buildExpressionList(evaluationContext, type, (SimpleExpList) exp);
        }

        return retVal;
    }


    /**
     * Throws IllegalArgumentException on a null fact or an unknown fact type. Each operator node
     * built here starts with Boolean.FALSE in its value holder.
     */
    public static PTNode buildFact(IEvaluationContext evaluationContext, Fact fact) {

        if (fact == null) {
            throw new IllegalArgumentException("fact cannot be null");
        }
        PTNode retVal = null;
        OperatorPTNode opNode = null;
        ValuePTNode valNode = null;
        Vector factVector = null;

        switch (fact.getType()) {

            case Fact.SIMPLE_FACT: // simple fact
                SimpleFact sFact = (SimpleFact) fact;
                int op = toComparatorOperator(sFact.getComparator());
                opNode = new OperatorPTNode();
                opNode.valueHolder.setDataAndType(Boolean.FALSE, 3);
                opNode.setOperator(op);

                Expression lValue = sFact.getLValue();
                // The left side's type is resolved first; an unknown type becomes a null type
                // name, which lets the builders below pick their own types.
                int intLhsType = NetworkUtil.getExpressionType(evaluationContext, lValue);
                String lhsType = null;
                if (intLhsType != BvValueTypes.UNKNOWN_TYPE) {
                    lhsType = BvValueTypes.getTypeName(intLhsType);
                }
                opNode.setLeftChild(buildExpression(evaluationContext, lhsType, sFact.getLValue()));

                // these operators take a list of values on the right side
                if (op == Operators.BETWEEN
                        || op == Operators.NOT_BETWEEN
                        || op == Operators.IN
                        || op == Operators.NOT_IN) {
                    opNode.setRightChild(buildNodeArray(evaluationContext, lhsType, sFact.getRValue()));
                } else {
                    // The right side is built with the left side's type, so for example a literal
                    // compared with a date-typed left side is parsed as a date by buildPrimitive.
                    opNode.setRightChild(buildExpression(evaluationContext, lhsType, sFact.getRValue()));
                    int intRhsType = NetworkUtil.getNodeType(opNode.rightChild);
                    // operatorSpec is resolved here only when both sides have known types;
                    // otherwise it is left unset.
                    if (intLhsType != BvValueTypes.UNKNOWN_TYPE && intRhsType != BvValueTypes.UNKNOWN_TYPE) {
                        Operator opObj = OperationFactory.createOperator(opNode.operator, intLhsType, intRhsType);
                        opNode.operatorSpec = opObj;
                    }
                }
                retVal = opNode;
                break;
            case Fact.AND_FACT: // and
                factVector = fact.getFactVector();
                if (factVector.size() == 1) {
                    retVal = buildFact(evaluationContext, (Fact) factVector.get(0));
                    break;
                } else if (factVector.size() > 1) {
                    opNode = new OperatorPTNode();
                    opNode.valueHolder.setDataAndType(Boolean.FALSE, 3);
                    opNode.setOperator(21);
                    Fact firstFact = (Fact) factVector.get(0);
                    opNode.setLeftChild(buildFact(evaluationContext, firstFact));

                    AndFact andFact = new AndFact();
                    for (int i = 1; i < factVector.size(); i++) {
                        andFact.addFact((Fact) factVector.get(i));
                    }
                    opNode.setRightChild(buildFact(evaluationContext, andFact));
                    retVal = opNode;
                } else {
                    // An AND with no facts builds a constant TRUE value node.
                    valNode = new ValuePTNode();
                    valNode.setValue(Value.TRUE_VALUE);
                    retVal = valNode;
                }
                break;
            case Fact.OR_FACT: // or
                factVector = fact.getFactVector();
                if (factVector.size() == 1) {
                    retVal = buildFact(evaluationContext, (Fact) factVector.get(0));
                    break;
                } else if (factVector.size() > 1) {
                    opNode = new OperatorPTNode();
                    opNode.valueHolder.setDataAndType(Boolean.FALSE, 3);
                    opNode.setOperator(20);
                    Fact firstFact = (Fact) factVector.get(0);
                    opNode.setLeftChild(buildFact(evaluationContext, firstFact));

                    OrFact orFact = new OrFact();
                    for (int i = 1; i < factVector.size(); i++) {
                        orFact.addFact((Fact) factVector.get(i));
                    }
                    opNode.setRightChild(buildFact(evaluationContext, orFact));
                    retVal = opNode;
                } else {
                    valNode = new ValuePTNode();
                    valNode.setValue(Value.TRUE_VALUE);
                    retVal = valNode;
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown fact type: " + fact.getType());
        }

        return retVal;
    }


    /**
     * Parses an arithmetic SimpleExpList into a tree of +, -, * and / operator nodes. It lays the
     * items out as an infix token list wrapped in one pair of parentheses, converts that to
     * postfix with an operator stack, then folds the postfix back into nodes with the same stack.
     * Returns null for an empty list; unbalanced input throws RuntimeException.
     */
    public static PTNode buildExpressionList(IEvaluationContext evaluationContext, String type, SimpleExpList expList) {
        List list = new ArrayList(10);
        // Copied so the remove(0) calls below do not alter the expression's own list.
        List sExpList = new ArrayList(expList.getList());
        if (sExpList.size() == 0) {
            return null;
        }
        list.add("(");
        // The first item's operator is never read; only the operators of later items join items
        // together.
        list.add(sExpList.remove(0));
        while (sExpList.size() > 0) {
            SimpleExp sExp = (SimpleExp) sExpList.remove(0);
            String operator = sExp.getOperator();
            // A bracket operator closes the current group and opens a new one, with the character
            // at index 1 of the operator as the arithmetic sign between the groups, so everything
            // before it becomes one parenthesized operand.
            if (SimpleExp.isBracketOperator(sExp.getOperator())) {
                list.add(")");
                list.add(operator.substring(1, 2));
                list.add("(");
            } else {
                list.add(operator);
            }
            list.add(sExp);
        }
        list.add(")");

        // convert the infix token list to post fix form
        List postFixExpression = new ArrayList(list.size());
        Stack stack = new Stack();
        // Operators + and - pop everything down to the nearest '(' before being pushed, while *
        // and / pop only other * or /, which gives * and / higher precedence and makes
        // equal-precedence operators left-associative. Example: items a, b with '+', c with '*'
        // give tokens ( a + b * c ) and postfix a b c * +, meaning a + (b * c).
        for (Iterator it = list.iterator(); it.hasNext();) {
            Object obj = it.next();
            if (obj.equals("(")) {
                stack.push(obj);
            } else if (obj.equals(")")) {
                while (true) {
                    if (stack.empty()) {
                        throw new RuntimeException("Not a balanced expression: " + expList);
                    }
                    obj = stack.pop();
                    if (obj.equals("(")) {
                        break;
                    }
                    postFixExpression.add(obj);
                }
            } else if (obj instanceof Expression) {
                postFixExpression.add(obj);
                NetworkUtil.getExpressionType(evaluationContext, (Expression) obj);
            } else if (obj.equals("+") || obj.equals("-")) {
                while (!stack.empty()) {
                    Object top = stack.peek();
                    if (top.equals("(")) {
                        break;
                    }
                    postFixExpression.add(stack.pop());
                }
                stack.push(obj);
            } else if (obj.equals("*") || obj.equals("/")) {
                while (!stack.empty()) {
                    Object top = stack.peek();
                    if (top.equals("(") || top.equals("+") || top.equals("-")) {
                        break;
                    }
                    postFixExpression.add(stack.pop());
                }
                stack.push(obj);
            }
        }
        // Any operators left after the closing parenthesis are flushed; a leftover '(' means the
        // parentheses did not pair up.
        while (true) {
            if (stack.empty()) {
                break;
            }
            Object top = stack.pop();
            if (top.equals("(")) {
                throw new RuntimeException("Not a balanced expression: " + list);
            }
            postFixExpression.add(top);
        }

        // evaluate the post fix form into a tree of nodes
        int exprType = NetworkUtil.getExpressionType(evaluationContext, expList);
        // The stack is empty again here and is reused to fold the postfix form: operands are
        // pushed as nodes, and each operator pops two nodes into a new operator node.
        for (Iterator it = postFixExpression.iterator(); it.hasNext();) {
            Object obj = it.next();
            PTNode aNode = null;
            if (obj instanceof SimpleExp) {
                SimpleExp sExp = (SimpleExp) obj;
                // When the whole list is date-typed, each primitive is read as a relative time and
                // converted to milliseconds in a Long value whose toString returns the original
                // text, so the node prints as written. A conversion failure is rethrown as
                // RuntimeException carrying only the message.
                if (exprType == BvValueTypes.DATE_TYPE) {
                    if (sExp.getType() == SimpleExp.PRIMITIVE) {
                        final String strTime = sExp.getPrimitiveValue().getValue();
                        try {
                            long timeVal = DateUtil.convertRelativeTimeToMillis(strTime);
                            Value value = new Value(new Long(timeVal), 4) {
                                @Override
                                public String toString() {
                                    return strTime;
                                }
                            };
                            ValuePTNode valNode = new ValuePTNode();
                            valNode.setValue(value);
                            aNode = valNode;
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            throw new RuntimeException(ex.getMessage());
                        }
                    } else {
                        aNode = ParseTreeBuilder.buildExpression(evaluationContext, type, sExp);
                    }
                } else {
                    aNode = ParseTreeBuilder.buildExpression(evaluationContext, type, sExp);
                }
                stack.push(aNode);
            } else if (obj instanceof SimpleExpList) {
                aNode = ParseTreeBuilder.buildExpressionList(evaluationContext, type, (SimpleExpList) obj);
                stack.push(aNode);
            } else if (obj instanceof String) {
                String strOperator = (String) obj;
                OperatorPTNode opNode = new OperatorPTNode();
                int operator = Operators.PLUS;
                if (obj.equals("+")) {
                    operator = Operators.PLUS;
                } else if (obj.equals("-")) {
                    operator = Operators.MINUS;
                } else if (obj.equals("*")) {
                    operator = Operators.MULTIPLY;
                } else if (obj.equals("/")) {
                    operator = Operators.DIVIDE;
                } else {
                    throw new RuntimeException("Unknown operator: " + strOperator + " found while processing " +
                            "expression " + expList);
                }
                opNode.setOperator(operator);
                if (stack.empty()) {
                    throw new RuntimeException("Not a balanced post fix expression " + postFixExpression);
                }
                // The right operand is popped first because it was pushed last; for postfix a b -
                // this makes a the left child and b the right, giving a - b.
                PTNode rightNode = (PTNode) stack.pop();
                opNode.setRightChild(rightNode);
                if (stack.empty()) {
                    throw new RuntimeException("Not a balanced post fix expression " + postFixExpression);
                }
                PTNode leftNode = (PTNode) stack.pop();
                opNode.setLeftChild(leftNode);
                // Every operator node gets a fresh holder typed with the whole list's type, not
                // with its children's types.
                opNode.valueHolder = new MutableValue(null, exprType);
                stack.push(opNode);
            }

        }
        if (stack.empty()) {
            throw new RuntimeException("Not a balanced expression: " + expList + ". " +
                    "Post fix form is: " + postFixExpression);
        }
        // Exactly one node must remain; none, or more than one, means the operators and operands
        // did not pair up.
        PTNode retVal = (PTNode) stack.pop();
        if (!stack.empty()) {
            throw new RuntimeException("Not a balanced expression: " + expList + ". " +
                    "Post fix form is: " + postFixExpression);
        }
        return retVal;
    }

    /**
     * Builds the right side of a list comparator as a MultiValuePTNode: a single SimpleExp gives a
     * one-element array, and a SimpleExpList gives one node per item, each built with the given
     * type. Any other expression, null included, throws IllegalArgumentException.
     */
    public static MultiValuePTNode buildNodeArray(IEvaluationContext evaluationContext, String type, Expression exp) {
        PTNode[] valuePTNodes = null;
        if (exp instanceof SimpleExp) {
            valuePTNodes = new PTNode[1];
            valuePTNodes[0] = buildExpression(evaluationContext, type, exp);
        } else if (exp instanceof SimpleExpList)
        {
            List sExpList = ((SimpleExpList) exp).getList();
            valuePTNodes = new PTNode[sExpList.size()];
            // Items are built from last to first, but each is stored at its own index, so the
            // array keeps the list's order.
            for (int i = sExpList.size() - 1; i >= 0; i--) {
                valuePTNodes[i] = buildExpression(evaluationContext, type, (Expression) sExpList.get(i));
            }
        } else {
            throw new IllegalArgumentException("exp should be either SimpleExp or SimpleExpList");
        }
        return new MultiValuePTNode(valuePTNodes);
    }

    /**
     * Maps a comparator label to an operator code by exact, case-sensitive match. Any other label
     * throws RuntimeException, and a null label fails on the first equals call with
     * NullPointerException.
     */
    public static int toComparatorOperator(String comp) {
        int retVal = -1;
        if (comp.equals("Equals")) {
            retVal = Operators.EQUALS;
        } else if (comp.equals("Not Equals")) {
            retVal = Operators.NOT_EQUALS;
        } else if (comp.equals("Greater Than")) {
            retVal = Operators.GREATER_THAN;
        } else if (comp.equals("Greater Than Equals")) {
            retVal = Operators.GREATER_THAN_EQUALS;
        } else if (comp.equals("Less Than")) {
            retVal = Operators.LESS_THAN;
        } else if (comp.equals("Less Than Equals")) {
            retVal = Operators.LESS_THAN_EQUALS;
        } else if (comp.equals("In")) {
            retVal = Operators.IN;
        } else if (comp.equals("Not In")) {
            retVal = Operators.NOT_IN;
        } else if (comp.equals("Like")) {
            retVal = Operators.LIKE;
        } else if (comp.equals("Not Like")) {
            retVal = Operators.NOT_LIKE;
        } else if (comp.equals("Belongs To")) {
            retVal = Operators.BELONGS_TO;
        } else if (comp.equals("Does Not Belong To")) {
            retVal = Operators.DOES_NOT_BELONG_TO;
        } else if (comp.equals("Between")) {
            retVal = Operators.BETWEEN;
        } else {
            throw new RuntimeException("Unsupported Comparator: " + comp);
        }
        return retVal;
    }

    /**
     * Builds a constant node. With a known type name the literal is converted to that type; a date
     * type is parsed with DateUtil, and a parse failure leaves value null. Without a type, or
     * after a failed date parse, NetworkUtil.getPrimitiveAsValue derives the value from the
     * primitive itself.
     */
    private static PTNode buildPrimitive(String type, Primitive prim) {
        ValuePTNode valNode = new ValuePTNode();
        Value value = null;

        if (type != null) {
            int qrType = BvValueTypes.getTypeId(type);
            if (qrType == BvValueTypes.DATE_TYPE) {
                try {
                    Date dt = DateUtil.convertToDate(prim.getValue());
                    value = new Value(dt, qrType);
                } catch (Exception e) {
                    // unparsable date: fall back to the primitive's own value below
                }

            } else {
                String literal = prim.getValue();
                // The literal text "null" becomes an empty value of the target type, and "*" gets
                // its own fixed type code instead of the target type.
                if ("null".equals(literal)) {
                    value = new Value(null, qrType);
                } else if ("*".equals(literal)) {
                    value = new Value("*", 13);
                } else {
                    value = new Value(prim.getValue(), qrType);
                }
            }
            if (value != null) {
                value.adjustObject();
            }
        }
        if (value == null) {
            value = NetworkUtil.getPrimitiveAsValue(prim);
        }
        valNode.setValue(value);
        return valNode;
    }


    /**
     * Builds a node that calls a reflected member named by the reference. When no type was passed
     * and the member resolves, the member's own type code supplies it. Each argument is built with
     * the type declared on that argument, an argument without an expression throws, and an empty
     * argument list is passed on as null.
     */
    private static PTNode buildReference(IEvaluationContext evaluationContext, String type, Reference ref) {

        ReferencePTNode refNode = new ReferencePTNode();

        Member member = NetworkUtil.getReferenceMember(ref.getClassName(),
                ref.getMethodName(),
                ref.isConstructor(),
                ref.getArgumentsList(),
                null);

        if (member != null) {
            refNode.setMember(member);
            if (type == null) {
                int nType = BvValueTypes.memberTypeCode(member);
                type = BvValueTypes.getTypeName(nType);
            }
        }

        // An empty type name is treated like null and leaves the node's value holder untouched.
        if (type != null && type.length() != 0) {
            refNode.value.setDataAndType(null, BvValueTypes.getTypeId(type));
            refNode.value.adjustObject();
        }

        List argumentNodes = new ArrayList(10);
        Iterator it = null;
        it = ref.getArguments();

        while (it.hasNext()) {
            Argument arg = (Argument) it.next();
            Expression argExp = arg.getValue();
            if (argExp == null) {
                throw new RuntimeException("ParseTreeBuilder: ERROR: No expression found in argument: " +
                        arg);
            }
            PTNode argNode = buildExpression(evaluationContext, arg.getType(), argExp);
            argumentNodes.add(argNode);
        }
        if (argumentNodes.size() == 0) {
            argumentNodes = null;
        }
        refNode.setReference(ref, argumentNodes);
        return refNode;
    }

    /**
     * Builds a node bound to a variable looked up by name in the evaluation context. Arguments are
     * built before the lookup, so a bad argument fails before an unknown name does; an unknown
     * name throws IllegalArgumentException. A missing or empty type leaves the node's value holder
     * as it was.
     */
    private static PTNode buildVariableReference(IEvaluationContext evaluationContext, String type, VariableReference varRef) {
        VariablePTNode varNode = new VariablePTNode();

        if (type != null && type.length() > 0) {
            varNode.value.setDataAndType(null, BvValueTypes.getTypeId(type));
        }

        Iterator it = varRef.getArguments();
        List argumentNodes = new ArrayList<PTNode>(10);
        while (it.hasNext()) {
            Argument arg = (Argument) it.next();
            Expression argExp = arg.getValue();
            if (argExp == null) {
                throw new RuntimeException("ParseTreeBuilder: ERROR: No expression found in argument: " +
                        arg);
            }
            PTNode argNode = buildExpression(evaluationContext, arg.getType(), argExp);
            argumentNodes.add(argNode);
        }
        if (argumentNodes.size() == 0) {
            argumentNodes = null;
        }
        final Variable variable = evaluationContext.getVariable(varRef.getVarName());
        if (variable == null) {
            throw new IllegalArgumentException("No variable found with name: " + varRef.getVarName());
        }
        varNode.bind(variable, varRef, argumentNodes);

        return varNode;
    }

    /**
     * Builds a node for an XML function call. The result holder takes the reference's declared
     * return type when no type is asked for or when the two match; when they differ, a new
     * MutableValue of the required type replaces the holder. Arguments follow the same rules as in
     * buildReference, and a failure creating the XML function is rethrown as RuntimeException
     * carrying its message.
     */
    private static PTNode buildXmlReference(IEvaluationContext evaluationContext, String type, XmlReference ref) {
        XmlReferencePTNode refNode = new XmlReferencePTNode();
        int returnType = BvValueTypes.getTypeId(ref.getReturnType());
        if (type == null || type.length() == 0) {
            refNode.resultValue.setDataAndType(null, returnType);
        } else {
            int requiredType = BvValueTypes.getTypeId(type);
            if (requiredType == returnType) {
                refNode.resultValue.setDataAndType(null, returnType);
            } else {
                refNode.resultValue = new MutableValue(null, requiredType);
            }
        }
        refNode.resultValue.adjustObject();

        List argumentNodes = new ArrayList(10);
        Iterator it = null;
        it = ref.getArguments();

        while (it.hasNext()) {
            Argument arg = (Argument) it.next();
            Expression argExp = arg.getValue();
            if (argExp == null) {
                throw new RuntimeException("ParseTreeBuilder: ERROR: No expression found in argument: " +
                        arg);
            }
            PTNode argNode = buildExpression(evaluationContext, arg.getType(), argExp);
            argumentNodes.add(argNode);
        }
        if (argumentNodes.size() == 0) {
            argumentNodes = null;
        }
        refNode.setReference(ref, argumentNodes);
        try {
            XmlFunction2 xmlMethod = XmlActionFactory.createAction(evaluationContext, ref);
            refNode.setXmlFunction(xmlMethod);
        } catch (XMLException ex) {
            ex.printStackTrace();
            throw new RuntimeException(ex.getMessage());
        }
        return refNode;
    }


}
